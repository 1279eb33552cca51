/*
 * Kills this process as soon as the attached dialog is dismissed, whatever closed it, so nothing
 * of the old process state is kept.
 */
package cn.talravan.hondahack;

import android.content.DialogInterface;

/**
 * Ends the process once the restart prompt is closed, so the app starts again with the log
 * permission it was just granted.
 */
class ExitOnDismissListener implements DialogInterface.OnDismissListener {
    final LogPermissionCallback callback;

    ExitOnDismissListener(LogPermissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // killProcess on its own pid normally ends the process at once; System.exit runs only if
        // it does not.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
