/*
 * Refreshes StartupActivity's auto-start summary when either auto-start key changes. A single pick
 * can change both keys, so the refresh may run twice.
 */
package cn.talravan.hondahack;

import android.content.SharedPreferences;

class AutoStartPrefListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    final StartupActivity activity;

    AutoStartPrefListener(StartupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if ("auto_start_app".equals(key) || "auto_start_app_name".equals(key)) {
            activity.updateAutoStartSummary();
        }
    }
}
