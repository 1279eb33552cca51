/*
 * Calls the controller's hide from the Timer's own thread, not the main thread, when the scheduled
 * time arrives.
 */
package cn.talravan.hondahack;

import java.util.TimerTask;

/**
 * Ends the startup video when its maximum play time is over.
 */
class MaxPlayTimeTask extends TimerTask {
    final StartupVideoController controller;

    MaxPlayTimeTask(StartupVideoController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        this.controller.hide();
    }
}
