/*
 * On confirmation, starts a new thread with this same object as its body, so the file work stays
 * off the UI thread. run keeps only local state, so repeated clicks can run side by side without
 * sharing results.
 */
package cn.talravan.hondahack;

import android.content.DialogInterface;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;

import cn.talravan.utils.ToastUtils;

/**
 * Confirmed: frees internal storage by deleting every app's cache folder under Android/data and
 * the contents of LOST.DIR on a background thread. The tree does not say what else may go.
 */
class CleanSdCardClickListener implements DialogInterface.OnClickListener, Runnable {
    final OptimizeActivity activity;

    CleanSdCardClickListener(OptimizeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new Thread(this).start();
    }

    @Override
    public void run() {
        File sdcard = Environment.getExternalStorageDirectory();
        boolean success = true;
        String[] apps = new File(sdcard, "Android/data").list();
        // A missing or unreadable Android/data gives null and is skipped; an app folder without a
        // cache subfolder is passed over.
        if (apps != null) {
            for (String app : apps) {
                File cache = new File(sdcard, "Android/data/" + app + "/cache");
                if (cache.exists()) {
                    success &= OptimizeActivity.deleteRecursively(cache);
                }
            }
        }
        File lostDir = new File(sdcard, "LOST.DIR");
        String[] lost = lostDir.list();
        if (lost != null) {
            for (String name : lost) {
                // LOST.DIR itself is kept and only its entries are deleted. With &=, one failed
                // deletion marks the whole run as failed, but the remaining entries are still
                // tried.
                success &= OptimizeActivity.deleteRecursively(new File(lostDir, name));
            }
        }
        ToastUtils.showToast(activity, activity.getString(success ? R.string.operation_succeeded : R.string.operation_failed), Toast.LENGTH_SHORT);
    }
}
