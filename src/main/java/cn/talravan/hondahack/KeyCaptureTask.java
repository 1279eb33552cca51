/*
 * Runnable reposted on the remap activity's handler that ends a key capture in one of two ways,
 * and clears MyApplication.remappingPaused in both.
 */
package cn.talravan.hondahack;

/**
 * Polls, every 200 ms while the capture dialog is open, for the key the logcat reader saw. A key
 * closes the dialog and moves on to the function choice; closing the dialog ends the capture.
 */
class KeyCaptureTask implements Runnable {
    final RemapKeysActivity activity;

    KeyCaptureTask(RemapKeysActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Checked first, so a dismissed dialog stops the polling even if a key arrived at the same
        // moment.
        if (!this.activity.captureDialog.isShowing()) {
            MyApplication.remappingPaused = false;
        } else if (MyApplication.lastKey >= 0) {
            MyApplication.remappingPaused = false;
            this.activity.captureDialog.dismiss();
            this.activity.showFunctionDialog(MyApplication.lastKey, MyApplication.lastKeyLongPress);
        } else {
            this.activity.handler.postDelayed(this, 200);
        }
    }
}
