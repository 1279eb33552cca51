/*
 * Change listener that StartupActivity uses to veto turning a switch on.
 */
package cn.talravan.hondahack;

import android.preference.Preference;

/**
 * A Pro switch turns on only when Pro is unlocked (LicenseManager tells the user otherwise).
 */
class ProSwitchChangeListener implements Preference.OnPreferenceChangeListener {
    final StartupActivity activity;

    ProSwitchChangeListener(StartupActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Turning off is always accepted. Turning on returns the license check's answer, and a
        // false answer leaves the switch as it was.
        return !(boolean) newValue || LicenseManager.isProUnlocked(activity, false);
    }
}
