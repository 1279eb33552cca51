/*
 * On each connect, reads the binder's descriptor, wraps the binder in the matching interface and
 * stores it in a static field of MyApplication, where the rest of the app looks for it. A
 * disconnect sets that field back to null, so any of the four services can be null at any time. A
 * descriptor that matches none of the four is logged and ignored.
 */
package cn.talravan.hondahack;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.camera.CameraApService;
import app.lanreren.AvApService;
import app.vehicleinfo.VehicleInfoManagerService;
import app.video.VideoService;
import cn.talravan.utils.DebugLog;

/**
 * Connection for one of the four head-unit services that MyApplication binds by action name. The
 * binder's interface descriptor equals that action name and tells which service connected.
 */
class ApServiceConnection implements ServiceConnection {
    final MyApplication application;
    /**
     * Set on connect and read on disconnect, which receives no binder. Each binding therefore
     * needs its own instance; a shared one would only clear the service that connected last.
     */
    String descriptor;

    ApServiceConnection(MyApplication application) {
        this.application = application;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        try {
            // Throws RemoteException if the remote process is gone; the catch logs it and nothing
            // is stored.
            descriptor = binder.getInterfaceDescriptor();
            DebugLog.writeLog("onServiceConnected: " + descriptor);
            if ("com.mitsubishielectric.ada.appservice.avapservice.IAvApService".equals(descriptor)) {
                MyApplication.sourceService = AvApService.AvApServiceStub.asInterface(binder);
            } else if ("com.mitsubishielectric.ada.appservice.vehicleinfomanager.IVehicleInfoManagerApService".equals(descriptor)) {
                MyApplication.vehicleInfoService = VehicleInfoManagerService.VehicleInfoManagerServiceStub.asInterface(binder);
                // Listeners are registered as soon as the proxy is stored. If a registration
                // throws, the proxy stays set and the remaining registration is skipped.
                MyApplication.vehicleInfoService.registerGearListener(application.gearListener);
                MyApplication.vehicleInfoService.registerBatteryListener(application.batteryListener);
            } else if ("com.mitsubishielectric.ada.appservice.camera.ICameraAPService".equals(descriptor)) {
                MyApplication.cameraService = CameraApService.CameraApServiceStub.asInterface(binder);
            } else if ("com.mitsubishielectric.ada.appservice.videomanager.IVideoManagerApService".equals(descriptor)) {
                MyApplication.videoService = VideoService.Stub.asInterface(binder);
            }
        } catch (Exception ex) {
            DebugLog.writeLog(ex.toString());
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // If no connect ever set descriptor, it is null here and no field is cleared.
        DebugLog.writeLog("onServiceDisconnected: " + descriptor);
        if ("com.mitsubishielectric.ada.appservice.avapservice.IAvApService".equals(descriptor)) {
            MyApplication.sourceService = null;
        } else if ("com.mitsubishielectric.ada.appservice.vehicleinfomanager.IVehicleInfoManagerApService".equals(descriptor)) {
            MyApplication.vehicleInfoService = null;
        } else if ("com.mitsubishielectric.ada.appservice.camera.ICameraAPService".equals(descriptor)) {
            MyApplication.cameraService = null;
        } else if ("com.mitsubishielectric.ada.appservice.videomanager.IVideoManagerApService".equals(descriptor)) {
            MyApplication.videoService = null;
        }
    }
}
