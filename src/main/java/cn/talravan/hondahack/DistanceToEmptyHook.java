/*
 * Xposed hook that runs after the hooked method and publishes its first int argument through the
 * DISTANCE_TO_EMPTY SharedFileLock.
 */
package cn.talravan.hondahack;

import de.robv.android.xposed.XC_MethodHook;

class DistanceToEmptyHook extends XC_MethodHook {
    final HondaHackModule owner;
    SharedFileLock distanceCounter;

    DistanceToEmptyHook(HondaHackModule owner) {
        this.owner = owner;

        distanceCounter = new SharedFileLock("DISTANCE_TO_EMPTY");
    }

    protected void afterHookedMethod(MethodHookParam param) {
        int value = (int) param.args[0];

        // Only values from 0 to 1999 are written. For example 2000 or -1 leaves the previously
        // written value in place.
        if (value < 0 || value >= 2000)
            return;

        distanceCounter.writeInt(value);
    }
}
