package cn.talravan.hondahack;

import android.content.Intent;

import cn.talravan.utils.DebugLog;
import app.vehicleinfo.VehicleGearListener;

class GearInfoListener extends VehicleGearListener.VehicleGearListenerStub {
    final MyApplication application;

    GearInfoListener(MyApplication application2) {
        this.application = application2;
    }

    @Override
    public void onGearChanged(int gear) {
        DebugLog.writeLog("onNotifyGearInformation: " + gear);
        MyApplication.cachedSource = gear;
        if (MyApplication.cachedSource == 2) {
            this.application.sendBroadcast(new Intent("cn.talravan.hondahack.STOP_STARTUP_VIDEO"));
        }
        if (MyApplication.cachedSource == 2) {
            MyService.hideRearCamera2();
        }
    }
}
