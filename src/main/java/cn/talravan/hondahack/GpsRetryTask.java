/*
 * Each timer run tries the request once. Success cancels the owning timer; a failure, such as a
 * missing provider or permission, is logged and retried on the next run.
 */
package cn.talravan.hondahack;

import android.location.LocationManager;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;

import cn.talravan.utils.DebugLog;

/**
 * Asks for GPS updates to the service on the main looper until the request is accepted, then
 * cancels its timer.
 */
class GpsRetryTask extends TimerTask {
    final MyService service;
    final Timer timer;

    GpsRetryTask(MyService service, Timer timer) {
        this.service = service;
        this.timer = timer;
    }

    @Override
    public void run() {
        try {
            // A 1000 ms minimum interval and a 0 m minimum distance deliver every fix; the main
            // looper is given because the timer thread has none.
            service.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, service, Looper.getMainLooper());
            DebugLog.writeLog("requestLocationUpdates: ok");
            timer.cancel();
        } catch (Exception ex) {
            DebugLog.writeLog(ex.toString());
        }
    }
}
