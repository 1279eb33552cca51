/*
 * Stand-in for libsuperuser's Application (eu.chainfire.libsuperuser), which no registry serves:
 * an Application that runs code on its main thread.
 */
package eu.chainfire.libsuperuser;

import android.os.Handler;
import android.os.Looper;

public class Application extends android.app.Application {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public void runInApplicationThread(Runnable runnable) {
        handler.post(runnable);
    }
}
