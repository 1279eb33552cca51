/*
 * Xposed hook that publishes the hooked method's trip distance and unit arguments through the
 * TRIP_A_DISTANCE and TRIP_A_UNIT SharedFileLocks.
 */
package cn.talravan.hondahack;

import de.robv.android.xposed.XC_MethodHook;

class TripDistanceHook extends XC_MethodHook {
    final HondaHackModule owner;
    SharedFileLock tripADistance;
    SharedFileLock tripAUnit;

    TripDistanceHook(HondaHackModule owner) {
        this.owner = owner;
        tripADistance = new SharedFileLock("TRIP_A_DISTANCE");
        tripAUnit = new SharedFileLock("TRIP_A_UNIT");
    }

    protected void afterHookedMethod(MethodHookParam param) {
        int tripDistance = (int) param.args[0];
        byte unit = (byte) param.args[1];

        // For negative distances and for 131071, neither distance nor unit is written, so both
        // stored values stay as they were.
        if (tripDistance < 0 || tripDistance == 131071)
            return;

        tripADistance.writeInt(tripDistance);
        tripAUnit.writeInt(unit);
    }
}
