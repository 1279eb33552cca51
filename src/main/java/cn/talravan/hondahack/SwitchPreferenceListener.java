/*
 * Passes the new checked state of a switch preference to the settings activity's setAppDisabled
 * for the com.android.music package. The change is always accepted, and nothing is called when the
 * value is unchanged.
 */
package cn.talravan.hondahack;

import android.preference.Preference;
import android.preference.SwitchPreference;

class SwitchPreferenceListener implements Preference.OnPreferenceChangeListener {
    final SettingsActivity settings;

    SwitchPreferenceListener(SettingsActivity settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean checked = (boolean) newValue;
        if (checked == ((SwitchPreference) preference).isChecked())
            return true;

        String packageName = "com.android.music";
        settings.setAppDisabled(packageName, checked);

        return true;
    }
}
