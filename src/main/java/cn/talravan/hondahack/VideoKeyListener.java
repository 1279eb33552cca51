/*
 * Dialog key listener for the startup video. Every key event, down or up and of any key, calls
 * StartupVideoController.hide, so hide can run twice for one press.
 */
package cn.talravan.hondahack;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Any key ends the startup video; the key is consumed.
 */
class VideoKeyListener implements DialogInterface.OnKeyListener {
    final StartupVideoController controller;

    VideoKeyListener(StartupVideoController controller) {
        this.controller = controller;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        this.controller.hide();
        // Returning true keeps the key from the dialog's default handling, such as Back closing
        // it.
        return true;
    }
}
