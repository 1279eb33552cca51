/*
 * Xposed hook that reads an int array from the hooked method's result. It publishes the second
 * element divided by 100 through the SET_SPEED SharedFileLock, and writes only when that value
 * changes.
 */
package cn.talravan.hondahack;

import de.robv.android.xposed.XC_MethodHook;

class SpeedHook extends XC_MethodHook {
    final HondaHackModule owner;
    SharedFileLock speedCounter;
    /**
     * Starts at -1, so the first valid reading always differs and is written.
     */
    long lastSpeed = -1;

    SpeedHook(HondaHackModule owner) {
        this.owner = owner;
        speedCounter = new SharedFileLock("SET_SPEED");
    }

    protected void afterHookedMethod(MethodHookParam param) {
        try {
            int[] speed = (int[]) param.getResult();

            if (speed == null || speed[0] == -1)
                return;

            // Integer division truncates, so 6599 gives 65.
            long newSpeed = speed[1] / 100;
            if (newSpeed >= 0 && lastSpeed != newSpeed) {
                lastSpeed = newSpeed;
                speedCounter.writeInt((int) newSpeed);
            }
        } catch (Exception e) {
            // Any exception, such as a result that is not an int array, is logged and not
            // rethrown.
            HondaHackModule.logException(e);
        }
    }
}
