/*
 * Runnable that reads enable_screen_cast from the service's prefs, with false as the default, and
 * sends two broadcasts in a fixed order.
 */
package cn.talravan.hondahack;

import android.content.Intent;

// Tells the meter to start or stop the screen cast after the switch changed, then to re-read its settings.
class ScreenCastTask implements Runnable {
    final MyService service;

    ScreenCastTask(MyService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // Read when the task runs, not when it is made, so a delayed post sees the latest stored
        // value.
        boolean enabled = service.prefs.getBoolean("enable_screen_cast", false);
        service.sendBroadcast(new Intent(enabled ? "cn.talravan.hondahack.START_CAST" : "cn.talravan.hondahack.STOP_CAST"));
        service.sendBroadcast(new Intent("cn.talravan.hondahack.METER_SETTINGS_CHANGED"));
    }
}
