/*
 * Checks the root copy of the map app's prefs. Success with a null output list also counts as
 * failure, and so does any output line, even when the command succeeded.
 */
package cn.talravan.utils;

import cn.talravan.hondahack.RootCommandTask;

import java.util.List;

/**
 * Passes only when the command succeeded with an empty output list. Otherwise it returns false and
 * the message goes to the no-op logMessage.
 */
final class AmapPrefsExportCallback implements RootCommandTask.ResultCallback {
    @Override
    public boolean onResult(boolean success, List<String> output) {
        if (success && output != null && output.size() == 0)
            return true;
        else {
            DebugLog.logMessage("AmapPrefs.restorePrefs failed.");
            return false;
        }
    }
}
