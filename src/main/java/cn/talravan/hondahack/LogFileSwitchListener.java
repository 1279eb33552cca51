/*
 * Preference listener for the log-file switch that sets DebugLog.debugEnabled to the new value and
 * returns true, so the new value is saved.
 */
package cn.talravan.hondahack;

import android.preference.Preference;

import cn.talravan.utils.DebugLog;

/**
 * Marks in the log file where logging starts and stops.
 */
class LogFileSwitchListener implements Preference.OnPreferenceChangeListener {
    final SettingsActivity settings;

    LogFileSwitchListener(SettingsActivity settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean enabled = (boolean) newValue;
        if (enabled) {
            // Switching on before writeLog lets the enable line itself be written. When switching
            // off, the flag is still on during the write, so the disable line is recorded too.
            DebugLog.debugEnabled = true;
        }
        DebugLog.writeLog("enable_log_file: " + enabled);
        DebugLog.debugEnabled = enabled;
        return true;
    }
}
