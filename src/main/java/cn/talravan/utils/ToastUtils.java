/*
 * Shows custom toasts by posting a ToastRunnable to the libsuperuser Application's thread.
 * showDebugToast shows a short toast only while the enable_debug preference is on. showToast
 * returns quietly on a null context.
 */
package cn.talravan.utils;

import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.Toast;

import eu.chainfire.libsuperuser.Application;

public final class ToastUtils {

    public static void showDebugToast(Context context, String message) {
        if (PreferenceManager.getDefaultSharedPreferences(context).
                getBoolean("enable_debug", false))
            showToast(context, message, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String message, int duration) {
        if (context == null)
            return;
        // Other contexts are swapped for their application context. If that is not a Application
        // either, nothing is shown.
        if (!(context instanceof Application))
            context = context.getApplicationContext();
        if (context instanceof Application)
            ((Application) context).runInApplicationThread(new ToastRunnable(context, message, duration));
    }
}
