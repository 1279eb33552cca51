/*
 * Receives frames from the vehicle's FCAN listener and writes each frame number, bundle and
 * validity flag to the debug log; nothing else is done with the data.
 */
package cn.talravan.hondahack;

import android.os.Bundle;

import app.vehicleinfo.VehicleFcanListener;
import cn.talravan.utils.DebugLog;

// The vehicle-info client has no register call for this listener, so it only logs.
class SpeedMeterCallback extends VehicleFcanListener.VehicleFcanListenerStub {
    final MyApplication application;

    SpeedMeterCallback(MyApplication application) {
        this.application = application;
    }

    @Override
    public void onFcanData(int frame, Bundle fcanBundle, int fcanValid) {
        DebugLog.writeLog("onFcanData: " + frame + ", " + fcanBundle + ", " + fcanValid);
    }
}
