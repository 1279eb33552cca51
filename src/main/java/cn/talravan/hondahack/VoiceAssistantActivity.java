/*
 * Preference screen built from pref_voice_assistant. The home button closes it, and tapping the
 * voice_assistant_test entry calls MyService.toggleVoiceAssistant(false).
 */
package cn.talravan.hondahack;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.MenuItem;
import android.view.View;

@SuppressWarnings("deprecation")
public class VoiceAssistantActivity extends PreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.pref_voice_assistant);

        View listView = (View) getListView().getParent();
        // setPadding takes pixels, so this is 16 px on the left, not 16 dp.
        listView.setPadding(16, 0, 0, 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        //if test button is clicked
        if (preference.getKey() != null && preference.getKey().equals("voice_assistant_test")) {
            MyService.toggleVoiceAssistant(false);
        }

        // Every click, including the test entry, still goes to the default handling.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }
}
