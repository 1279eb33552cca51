/*
 * Binder stub for the vehicle-info service's ignition callback. onIgnitionChanged writes the raw
 * value to the app log and changes no state, so the integer is left for whoever reads the log.
 */
package cn.talravan.hondahack;

import app.vehicleinfo.VehicleIgnitionListener;
import cn.talravan.utils.DebugLog;

// The vehicle-info client has no register call for this listener, so it only logs.
class IgnitionStateListener extends VehicleIgnitionListener.VehicleIgnitionListenerStub {
    final MyApplication application;

    IgnitionStateListener(MyApplication application) {
        this.application = application;
    }

    @Override
    public void onIgnitionChanged(int ignition) {
        DebugLog.writeLog("onIgnitionChanged: " + ignition);
    }
}
