/*
 * Closes the clean-SD activity whenever its dialog is dismissed, whichever button or action caused
 * the dismissal.
 */
package cn.talravan.hondahack;

import android.content.DialogInterface;

class FinishOnDismissListener implements DialogInterface.OnDismissListener {
    final CleanInternalSdActivity activity;

    FinishOnDismissListener(CleanInternalSdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.activity.finish();
    }
}
