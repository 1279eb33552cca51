/*
 * Holds the screen in portrait for as long as one overlay view exists. lock adds a zero-sized
 * window that takes neither focus nor touches and asks for portrait, and unlock removes it. The
 * view field is the only state, and null means unlocked, so repeated calls to either method do
 * nothing.
 */
package cn.talravan.hondahack;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;

/**
 * Forces portrait with an invisible system overlay window whose screenOrientation is portrait.
 */
class OrientationLocker {
    final MyService service;
    View view;

    OrientationLocker(MyService service) {
        this.service = service;
    }

    void lock() {
        // Already locked, and a second view would be left behind, since unlock removes only the
        // one it holds.
        if (view != null)
            return;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                0, 0,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSPARENT);
        // The orientation the window requests is what forces the screen; its 0 by 0 size keeps it
        // out of sight.
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        view = new View(service);
        ((WindowManager) service.getSystemService(Context.WINDOW_SERVICE)).addView(view, params);
    }

    void unlock() {
        if (view == null)
            return;
        ((WindowManager) service.getSystemService(Context.WINDOW_SERVICE)).removeView(view);
        // Cleared so that a later lock adds a fresh view.
        view = null;
    }
}
