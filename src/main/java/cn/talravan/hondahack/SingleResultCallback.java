/*
 * Result check for the root command that enables or disables the music app. Whatever the outcome,
 * the settings screen first rereads the package state, and the call counts as a success only for
 * exactly one output line.
 */
package cn.talravan.hondahack;

import java.util.List;

/**
 * "pm enable|disable" answers with one line; the switch then shows the real state.
 */
class SingleResultCallback implements RootCommandTask.ResultCallback {
    final SettingsActivity settings;

    SingleResultCallback(SettingsActivity settings) {
        this.settings = settings;
    }

    @Override
    public boolean onResult(boolean success, List<String> output) {
        settings.updateAppEnabledState("com.android.music");
        return success && output != null && output.size() == 1;
    }
}
