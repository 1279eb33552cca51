/*
 * Handles the result of a root command. On success with no output lines, it records the version
 * name of the com.autonavi.amapauto package under amap_version. It then accepts the offline data
 * path only if one loads from preferences and starts with "/mnt/", setting the reporter's success
 * message and returning true. Any other outcome turns off auto_kill_amap2, shows an error prompt
 * and returns false.
 */
package cn.talravan.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.talravan.hondahack.R;
import cn.talravan.hondahack.RootCommandTask;

import java.util.List;

final class AmapPathCallback implements RootCommandTask.ResultCallback {
    final Context context;

    final RootCommandTask reporter;

    AmapPathCallback(Context context, RootCommandTask reporter) {
        this.context = context;
        this.reporter = reporter;
    }

    @Override
    public boolean onResult(boolean success, List<String> output) {
        // Success needs an empty list: null output or any output line goes to the error path.
        if (success && output != null && output.size() == 0) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
            // Store the installed AMap version.
            prefs.edit().putString("amap_version", SystemUtils.getPackageVersionName(this.context,
                    "com.autonavi.amapauto")).commit();
            if (AmapOfflineHelper.loadDataPathFromPrefs(this.context)) {
                String dataPath = AmapOfflineHelper.dataPath;
                // A null path, or one outside /mnt/, fails even though loading from preferences
                // succeeded.
                if (dataPath != null && dataPath.startsWith("/mnt/")) {
                    this.reporter.setSuccessMessage(this.context.getString(
                            R.string.amap_offline_data_path, AmapOfflineHelper.dataPath));
                    return true;
                }
            }
        }
        PreferenceManager.getDefaultSharedPreferences(this.context).edit().
                putBoolean("auto_kill_amap2", false).apply();
        DialogHelper.showPromptRes(this.context, R.string.amap_offline_data_path_error);
        return false;
    }
}
