/*
 * Each run compares the map process's state with what the previous run saw, then posts itself
 * again on the service handler, so the loop goes on until the callback is removed.
 */
package cn.talravan.hondahack;

import cn.talravan.utils.SystemUtils;

/**
 * Watches the map app's process every 5 s on the service's handler. The tree states only when this
 * runs (10 s after start, on Chinese-locale Mitsubishi units with the map app installed) and that
 * onDestroy removes it; like ServiceRestartTask after AMAPAUTO_DESTROY, it starts the road
 * information service again whenever the map app's process has come back. The period is not
 * stated either.
 */
class AmapServiceWatchdog implements Runnable {
    final MyService service;
    boolean amapRunning = false;

    AmapServiceWatchdog(MyService service) {
        this.service = service;
    }

    @Override
    public void run() {
        boolean running = SystemUtils.isProcessRunning(service, "com.autonavi.amapauto");
        // Fires only on a change from not running to running; because amapRunning starts false, a
        // first run that already finds the process also starts the service.
        if (running && !amapRunning) {
            MyService.startRoadInformation();
        }
        amapRunning = running;
        service.handler.postDelayed(this, 5000);
    }
}
