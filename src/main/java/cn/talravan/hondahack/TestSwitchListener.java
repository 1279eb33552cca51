/*
 * Turning the test switch on is never applied directly. The listener opens SettingsActivity's
 * password dialog with the preference key and returns false, which rejects the change for now.
 * Turning the switch off returns true, and the new value is stored.
 */
package cn.talravan.hondahack;

import android.preference.Preference;

/**
 * Test mode is turned on only through the password dialog; turning it off is free.
 */
class TestSwitchListener implements Preference.OnPreferenceChangeListener {
    final SettingsActivity settings;

    TestSwitchListener(SettingsActivity settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if ((boolean) newValue) {
            settings.showPasswordDialog(preference.getKey());
            return false;
        }
        return true;
    }
}
