/*
 * Switch listener: the direction of the change decides whether the map app's offline prefs are
 * imported or the copy is deleted.
 */
package cn.talravan.hondahack;

import android.preference.Preference;

import cn.talravan.utils.AmapOfflineHelper;

/**
 * On: copies the map app's offline prefs (AmapPathCallback turns the switch back off on failure).
 * Off: deletes the copy.
 */
class AmapSwitchListener implements Preference.OnPreferenceChangeListener {
    final SettingsActivity settings;

    AmapSwitchListener(SettingsActivity settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if ((boolean) newValue) {
            AmapOfflineHelper.importAmapPrefs(settings);
        } else {
            AmapOfflineHelper.deleteOfflineCopy(settings);
        }
        // Returning true always accepts the new value, so a later failure has to reset the switch
        // itself.
        return true;
    }
}
