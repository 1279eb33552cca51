/*
 * TimerTask that fades the startup video's root view out by 0.02 alpha per tick. It posts each
 * alpha change, and then the teardown, to the main-thread handler, because it runs on a Timer
 * thread.
 */
package cn.talravan.hondahack;

import android.os.Handler;
import android.view.View;

import java.util.TimerTask;

class FadeOutTask extends TimerTask {
    float alpha = 1.0f;
    final StartupVideoController controller;
    final boolean fadeOut;
    final Handler handler;
    final View rootView;

    FadeOutTask(StartupVideoController controller, boolean fadeOut, Handler handler, View rootView) {
        this.controller = controller;
        this.fadeOut = fadeOut;
        this.handler = handler;
        this.rootView = rootView;
    }

    @Override
    public void run() {
        // With fading off, the first tick tears down at once. Otherwise alpha goes from 1.0 toward
        // 0 in about 50 ticks of 10 ms, which is roughly half a second.
        if (this.alpha <= 0.0f || !this.fadeOut) {
            this.handler.post(new StopVideoRunnable(this));
            // Cancelling keeps this task from firing again once the teardown has been posted.
            cancel();
            StartupVideoController.restoreAudioSource(this.controller.savedAudioSource);
            return;
        }
        this.alpha -= 0.02f;
        this.handler.post(new FadeAlphaRunnable(this));
    }
}
