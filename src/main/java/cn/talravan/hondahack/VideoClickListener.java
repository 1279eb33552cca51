/*
 * Ends the startup video by calling StartupVideoController.hide on any click; the listener holds
 * no state of its own.
 */
package cn.talravan.hondahack;

import android.view.View;

/**
 * A tap on the startup video ends it.
 */
class VideoClickListener implements View.OnClickListener {
    final StartupVideoController controller;

    VideoClickListener(StartupVideoController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        this.controller.hide();
    }
}
