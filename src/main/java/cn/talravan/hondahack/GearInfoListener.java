/*
 * Vehicle gear callback. It logs every change and stores the gear in the static MyApplication
 * field. When the gear is 2, it hides the rear camera and broadcasts STOP_STARTUP_VIDEO so any
 * startup video is closed.
 */
package cn.talravan.hondahack;

import android.content.Intent;

import cn.talravan.utils.DebugLog;
import app.vehicleinfo.VehicleGearListener;

class GearInfoListener extends VehicleGearListener.VehicleGearListenerStub {
    final MyApplication application;

    GearInfoListener(MyApplication application) {
        this.application = application;
    }

    @Override
    public void onGearChanged(int gear) {
        DebugLog.writeLog("onNotifyGearInformation: " + gear);
        // Hidden before the gear is stored: hideRearCamera does nothing once the gear is 2.
        if (gear == 2) {
            MyService.hideRearCamera();
        }
        MyApplication.gearInformation = gear;
        // This is checked after the store, so the broadcast follows the value just saved.
        if (MyApplication.gearInformation == 2) {
            this.application.sendBroadcast(new Intent("cn.talravan.hondahack.STOP_STARTUP_VIDEO"));
        }
    }
}
