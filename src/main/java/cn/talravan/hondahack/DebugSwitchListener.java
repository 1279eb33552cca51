/*
 * Toasts a confirmation when the debug switch is turned on and says nothing when it is turned off.
 */
package cn.talravan.hondahack;

import android.preference.Preference;
import android.widget.Toast;

import cn.talravan.utils.ToastUtils;

/**
 * Debug toasts read "enable_debug" when shown; turning it on confirms with a first toast.
 */
class DebugSwitchListener implements Preference.OnPreferenceChangeListener {
    final SettingsActivity settings;

    DebugSwitchListener(SettingsActivity settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if ((boolean) newValue) {
            ToastUtils.showToast(settings, settings.getString(R.string.debug_toasts_on), Toast.LENGTH_SHORT);
        }
        // Returning true always lets the preference store the new value.
        return true;
    }
}
