/*
 * Upgrade button handler that downloads the given URL with a DownloadFileTask on the thread pool,
 * using the update task's context. It ignores the dialog and the button index.
 */
package cn.talravan.hondahack;

import android.content.DialogInterface;
import android.os.AsyncTask;

class UpgradeClickListener implements DialogInterface.OnClickListener {
    final UpdateCheckTask task;
    final String apkUrl;

    UpgradeClickListener(UpdateCheckTask task, String apkUrl) {
        this.task = task;
        this.apkUrl = apkUrl;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DownloadFileTask downloadFileTask = new DownloadFileTask();
        downloadFileTask.setContext(this.task.context);
        downloadFileTask.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, this.apkUrl);
    }
}
