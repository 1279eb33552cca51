/*
 * Maps each battery reading to an alarm level of 0, 1 or 2 and remembers the level between calls,
 * so a broadcast goes out only when the level rises.
 */
package cn.talravan.hondahack;

import android.content.Intent;

import app.vehicleinfo.VehicleBatteryListener;
import cn.talravan.utils.DebugLog;

/**
 * The battery listener registered with the vehicle-info service. The tree states neither the unit
 * of the reading nor the alarm levels: the reading is taken as millivolts, LB_ALARM1 is the first
 * warning (under 12.0 V) and LB_ALARM2 the second (under 11.5 V). Each is sent once as the voltage
 * falls to its level and again only after the voltage has risen above it.
 */
class VoltageWatcher extends VehicleBatteryListener.VehicleBatteryListenerStub {
    static final long LOW_VOLTAGE1 = 12000;
    static final long LOW_VOLTAGE2 = 11500;

    final MyApplication application;
    /**
     * Level from the previous reading; it starts at 0, so the first low reading raises an alarm.
     */
    int alarmLevel = 0;

    VoltageWatcher(MyApplication application) {
        this.application = application;
    }

    @Override
    public void onBatteryVspPulse(long battery, int status) {
        DebugLog.writeLog("onBatteryVspPulse: " + battery + ", " + status);
        // Example: 11800 gives level 1, 11400 gives level 2, and exactly 12000 gives level 0
        // because the comparisons are strict.
        int level = battery < LOW_VOLTAGE2 ? 2 : (battery < LOW_VOLTAGE1 ? 1 : 0);
        // A jump straight from 0 to 2 sends only LB_ALARM2. A rise back to 1 sends nothing but
        // lowers alarmLevel, so a later fall to 2 sends LB_ALARM2 again.
        if (level > alarmLevel) {
            application.sendBroadcast(new Intent(level == 1 ? "cn.talravan.hondahack.LB_ALARM1" : "cn.talravan.hondahack.LB_ALARM2"));
        }
        alarmLevel = level;
    }
}
