/*
 * Static entry points that start each mount task on its own new thread and return at once, so
 * callers never wait on the shell. It also reads one preference gate for the sdcard write fix.
 */
package cn.talravan.utils;

import android.content.Context;
import android.preference.PreferenceManager;

public final class MountHelper {

    public static void startInitMountRw() {
        new Thread(new InitMountRwTask()).start();
    }

    public static void startMountRw2(final String path) {
        // Any path containing navi is skipped and no task is started.
        if (path.contains("navi")) {
            return;
        }
        new Thread(new MountRw2Task(path)).start();
    }

    public static boolean isFixSdcardWritePermissionEnabled(Context context) {
        // The preference is read for only one head-unit type; every other type gets false without
        // a lookup.
        if (HeadUnitManager.getInstance().isClarion()) {
            return PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("fix_sdcard_write_permission_clarion", false);
        }
        return false;
    }

    public static void startUnmount(final String path) {
        new Thread(new UnmountTask(path)).start();
    }
}
