/*
 * Deletes every entry inside the internal and external cache folders, keeps the folders
 * themselves, and toasts whether every deletion succeeded.
 */
package cn.talravan.hondahack;

import android.content.Context;
import android.widget.Toast;

import java.io.File;

import cn.talravan.utils.ToastUtils;

/**
 * Empties this app's cache folders (internal and external).
 */
class ClearCacheRunnable implements Runnable {
    final Context context;

    ClearCacheRunnable(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        boolean success = true;
        for (File dir : new File[] {context.getCacheDir(), context.getExternalCacheDir()}) {
            // getExternalCacheDir returns null when external storage isn't available, and list
            // returns null for an unreadable folder; both cases are skipped.
            String[] names = dir == null ? null : dir.list();
            if (names == null) {
                continue;
            }
            for (String name : names) {
                success &= OptimizeActivity.deleteRecursively(new File(dir, name));
            }
        }
        ToastUtils.showToast(context, context.getString(success ? R.string.operation_succeeded : R.string.operation_failed), Toast.LENGTH_SHORT);
    }
}
