/*
 * Shared-preference listener that passes every changed key to MyApplication.syncPreference. When
 * the key is enable_log_file, it first refreshes DebugLog.debugEnabled, defaulting to off.
 */
package cn.talravan.hondahack;

import android.content.SharedPreferences;

import cn.talravan.utils.DebugLog;

class PrefChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    final MyApplication application;

    PrefChangeListener(MyApplication application) {
        this.application = application;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (key.equals("enable_log_file")) {
            DebugLog.debugEnabled = prefs.getBoolean("enable_log_file", false);
        }
        MyApplication.syncPreference(MyApplication.appContext, prefs, key);
    }
}
