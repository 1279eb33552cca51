package cn.talravan.hondahack;

import android.os.AsyncTask;
import android.preference.Preference;
import android.preference.SwitchPreference;

class LogPermissionPrefListener implements Preference.OnPreferenceChangeListener {
    final RemapKeysActivity activity;

    LogPermissionPrefListener(RemapKeysActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean isChecked = ((Boolean) newValue).booleanValue();
        if (isChecked == ((SwitchPreference) preference).isChecked()) {
            return true;
        }
        if (isChecked && this.activity.getPackageManager().checkPermission("android.permission.READ_LOGS", this.activity.getPackageName()) != 0) {
            String[] commands = {String.format("pm grant %s android.permission.READ_LOGS", new Object[]{this.activity.getPackageName()})};
            RootCommandTask ele = new RootCommandTask(this.activity, commands);
            ele.setShowProgress(true);
            ele.setCallback(new LogPermissionCallback(this));
            ele.setSuccessMessage(null);
            ele.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
        this.activity.setRemapCategoryEnabled(Boolean.valueOf(isChecked));
        return true;
    }
}
