/*
 * Change listener on a SettingsActivity switch that broadcasts the new value in the force_portrait
 * extra and always accepts the change.
 */
package cn.talravan.hondahack;

import android.content.Intent;
import android.preference.Preference;

/**
 * Tells MyService to lock or free the screen orientation at once.
 */
class RemoteSwitchListener implements Preference.OnPreferenceChangeListener {
    final SettingsActivity settings;

    RemoteSwitchListener(SettingsActivity settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Sent before the preference is stored, since returning true is what lets it be saved, so
        // the extra, not the stored value, carries the new state.
        Intent intent = new Intent("cn.talravan.hondahack.UPDATE_ORIENTATION_LOCK");
        intent.putExtra("force_portrait", (boolean) newValue);
        settings.sendBroadcast(intent);
        return true;
    }
}
