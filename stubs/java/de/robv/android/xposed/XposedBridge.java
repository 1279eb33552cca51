/*
 * Stand-in for the Xposed framework's XposedBridge (a host, not rebuilt here): log only, to the
 * Android log under the tag "Xposed" as the framework does.
 */
package de.robv.android.xposed;

import android.util.Log;

public final class XposedBridge {
    private XposedBridge() {
    }

    public static void log(String text) {
        Log.i("Xposed", text);
    }

    public static void log(Throwable t) {
        Log.e("Xposed", Log.getStackTraceString(t));
    }
}
