/*
 * Owns at most one MeterView window, tracked in meterView. show adds a window only when none
 * exists and hide removes it only when one does, so repeated calls change nothing.
 */
package cn.talravan.hondahack;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.WindowManager;

/**
 * The meter in an overlay window of the app (SHOW_METER / HIDE_METER); a click hides it.
 */
class MeterOverlay {
    final Context context;
    MeterView meterView;

    MeterOverlay(Context context) {
        this.context = context;
    }

    void show() {
        if (meterView != null) return;

        MeterView.init(context, false);
        meterView = new MeterView(context);
        meterView.setOnClickListener(new ActionClickListener(this));

        // TYPE_SYSTEM_ALERT floats above other apps. Only not-focusable is set, so the meter
        // receives the taps its click listener needs, while keys go to the window below.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(meterView, params);
    }

    void hide() {
        if (meterView == null) return;

        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(meterView);
        // Cleared so that a later show builds a fresh view and window.
        meterView = null;
    }
}
