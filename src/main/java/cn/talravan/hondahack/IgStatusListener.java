/*
 * Binder stub for ignition-info changes from the vehicle-info service; each change writes the raw
 * integer to the app log through DebugLog.writeLog, with no mapping of its values.
 */
package cn.talravan.hondahack;

import app.vehicleinfo.VehicleIgListener;
import cn.talravan.utils.DebugLog;

// The vehicle-info client has no register call for this listener, so it only logs.
class IgStatusListener extends VehicleIgListener.VehicleIgListenerStub {
    final MyApplication application;

    IgStatusListener(MyApplication application) {
        this.application = application;
    }

    @Override
    public void onIgInfoChanged(int ignition) {
        DebugLog.writeLog("onIgInfoChanged: " + ignition);
    }
}
