/*
 * Treats any key press or touch on this layout as a cancel, calling the service's removeIndicator
 * and notifyCancel first.
 */
package cn.talravan.voiceassistant;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

class TouchInterceptLayout extends FrameLayout {
    final VoiceAssistantService service;
    TouchInterceptLayout(VoiceAssistantService service, Context context) {
        super(context);
        this.service = service;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        service.removeIndicator();
        service.notifyCancel();
        // Returning true consumes every key event, so child views never receive one.
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        service.removeIndicator();
        service.notifyCancel();
        return super.onInterceptTouchEvent(event);
    }
}
