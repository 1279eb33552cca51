/*
 * Clears the fullscreen system UI flags that show() set on the video view. hide() posts it to the
 * main thread before the fade starts.
 */
package cn.talravan.hondahack;

import android.view.View;

class HideVideoRunnable implements Runnable {
    final StartupVideoController controller;

    HideVideoRunnable(StartupVideoController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        this.controller.videoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }
}
