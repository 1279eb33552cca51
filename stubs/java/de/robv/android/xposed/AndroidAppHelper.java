/*
 * Stand-in for the Xposed framework's AndroidAppHelper (a host, not rebuilt here): the current
 * process's Application, as the framework gives it.
 */
package de.robv.android.xposed;

import android.app.ActivityThread;
import android.app.Application;

public final class AndroidAppHelper {
    private AndroidAppHelper() {
    }

    public static Application currentApplication() {
        return ActivityThread.currentApplication();
    }
}
