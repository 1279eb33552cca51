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

    FadeOutTask(StartupVideoController controller2, boolean fadeOut2, Handler handler2, View rootView2) {
        this.controller = controller2;
        this.fadeOut = fadeOut2;
        this.handler = handler2;
        this.rootView = rootView2;
    }

    @Override
    public void run() {
        if (this.alpha <= 0.0f || !this.fadeOut) {
            this.handler.post(new StopVideoRunnable(this));
            cancel();
            StartupVideoController.restoreAudioSource(this.controller.savedAudioSource);
            return;
        }
        this.alpha -= 0.02f;
        this.handler.post(new FadeAlphaRunnable(this));
    }
}
