/*
 * Handles the custom-key switch. Turning it on while READ_LOGS is missing starts a root task, with
 * a progress dialog, that grants the permission to this package. The remap category is enabled or
 * disabled right away to match the new value.
 */
package cn.talravan.hondahack;

import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.Preference;
import android.preference.SwitchPreference;

class LogPermissionPrefListener implements Preference.OnPreferenceChangeListener {
    final RemapKeysActivity activity;

    LogPermissionPrefListener(RemapKeysActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean isChecked = (Boolean) newValue;
        if (isChecked == ((SwitchPreference) preference).isChecked()) {
            return true;
        }
        // Root is needed only for the off-to-on change while the permission is missing. Turning
        // the switch off never touches the permission.
        if (isChecked && this.activity.getPackageManager().checkPermission("android.permission.READ_LOGS", this.activity.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
            String[] commands = {String.format("pm grant %s android.permission.READ_LOGS", this.activity.getPackageName())};
            RootCommandTask task = new RootCommandTask(this.activity, commands);
            task.setShowProgress(true);
            task.setCallback(new LogPermissionCallback(this));
            task.setSuccessMessage(null);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        // This runs without waiting for the grant, which finishes later on the thread pool.
        this.activity.setRemapCategoryEnabled(Boolean.valueOf(isChecked));
        // Always returns true, so the switch keeps its new value even if the grant fails.
        return true;
    }
}
