/*
 * Exercises MyApplication and MyService against the head-unit services that HeadUnitStandIns
 * installs. Each test starts from an application whose onCreate ran again after the install, so
 * its bindings and listeners reach those objects. Tests drive them by firing gear and battery
 * events, sending broadcasts or calling the bound AIDL interface. Results are read from
 * MyApplication's static fields, the call lists and flags recorded on the HeadUnitStandIns
 * objects, the broadcasts seen by the shadow application, and the debug log file. tearDown
 * destroys any started service and calls ServiceTest.resetStatics so the next test begins from the
 * same state.
 */
package cn.talravan.hondahack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.Arrays;

import cn.talravan.utils.DebugLog;
import host.HeadUnitStandIns;

/** The head unit's services through their stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class HeadUnitTest {
    /**
     * The Robolectric application cast to the app's class, so its listener fields can be compared
     * with what the vehicle-info object recorded.
     */
    final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    /**
     * Set only by startService and left null in tests that never start MyService, which is why
     * tearDown checks it before destroying.
     */
    ServiceController<MyService> controller;

    @Before
    public void start() {
        // The stand-ins must be in place when the app binds, so the start is run again.
        HeadUnitStandIns.install(app);
        app.onCreate();
        // Draining the main looper delivers the pending bind callbacks, which fill the
        // MyApplication service fields the tests check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null)
            controller.destroy();
        ServiceTest.resetStatics();
    }

    MyService startService() {
        // Creates the service and calls onStartCommand with flags 0 and start id 1. The controller
        // is kept so tearDown can destroy the service.
        controller = Robolectric.buildService(MyService.class).create().startCommand(0, 1);
        return controller.get();
    }

    @Test
    public void startBindsTheFourServicesAndRegistersListeners() {
        assertNotNull(MyApplication.sourceService);
        assertNotNull(MyApplication.vehicleInfoService);
        assertNotNull(MyApplication.cameraService);
        assertNotNull(MyApplication.videoService);
        // Equality with a one-element list means each listener was registered exactly once on
        // these objects, despite onCreate running twice.
        assertEquals(Arrays.asList(app.gearListener), HeadUnitStandIns.vehicleInfo.gearListeners);
        assertEquals(Arrays.asList(app.batteryListener), HeadUnitStandIns.vehicleInfo.batteryListeners);
    }

    @Test
    public void reverseGearStoresGearStopsVideoAndHidesCamera() throws Exception {
        HeadUnitStandIns.video.on = true;
        // Firing gear 2 must store the gear in MyApplication.gearInformation, broadcast
        // STOP_STARTUP_VIDEO and hide the video that was marked as on.
        HeadUnitStandIns.vehicleInfo.fireGear(2);
        assertEquals(2, MyApplication.gearInformation);
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "cn.talravan.hondahack.STOP_STARTUP_VIDEO".equals(i.getAction())));
        assertTrue(HeadUnitStandIns.video.calls.contains("hideVideo(config)"));
        assertFalse(HeadUnitStandIns.video.on);
    }

    @Test
    public void toggleRearCameraShowsHidesAndWaitsOutReverse() throws Exception {
        MyService service = startService();
        MyApplication.gearInformation = 0;
        app.sendBroadcast(new Intent("cn.talravan.hondahack.TOGGLE_REAR_CAMERA"));
        shadowOf(Looper.getMainLooper()).idle();
        // With gear 0 the toggle broadcast shows the rear camera. The camera object must see
        // exactly selectCamera(0), setLayer(1), configure(0, 0) in that order. The video object
        // must see two isVideoOn checks before source 2 is selected, the layout set, and the video
        // started and shown.
        assertEquals(Arrays.asList("selectCamera(0)", "setLayer(1)", "configure(0, 0)"), HeadUnitStandIns.camera.calls);
        assertEquals(Arrays.asList("isVideoOn()", "isVideoOn()", "selectSource(2)", "setLayout(config)", "startVideo()", "showVideo(config)"), HeadUnitStandIns.video.calls);
        assertTrue(HeadUnitStandIns.video.on);

        // After key 6 is mapped to special:toggle_rear_camera, the AIDL configure(6, 1) call on
        // the bound service must reach the same toggle, which now turns the video off.
        MyApplication.keyMapper.assign(0, 6, "special:toggle_rear_camera", true);
        IMyService.Stub.asInterface(service.onBind(null)).configure(6, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(HeadUnitStandIns.video.on);

        // With gear 2 the toggle must not show the camera. Clearing the call list first makes the
        // showVideo check cover only this broadcast.
        MyApplication.gearInformation = 2;
        HeadUnitStandIns.video.calls.clear();
        app.sendBroadcast(new Intent("cn.talravan.hondahack.TOGGLE_REAR_CAMERA"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(HeadUnitStandIns.video.on);
        assertFalse(HeadUnitStandIns.video.calls.contains("showVideo(config)"));
    }

    @Test
    public void sourceActiveAsksTheAudioServiceThenFallsBack() {
        // While sourceService is bound, the answer follows the audio service and not
        // MyApplication.audioSource. It is true with the service reporting IPOD even though
        // audioSource is FM, and false once the service reports FM.
        HeadUnitStandIns.audioSource.source = MyApplication.AUDIOSOURCE_IPOD;
        MyApplication.audioSource = MyApplication.AUDIOSOURCE_FM;
        assertTrue(MyApplication.isSourceActive());
        HeadUnitStandIns.audioSource.source = MyApplication.AUDIOSOURCE_FM;
        assertFalse(MyApplication.isSourceActive());

        // Disconnecting every ApServiceConnection must clear both sourceService and videoService.
        // isSourceActive then falls back to MyApplication.audioSource: false for FM, true for
        // IPOD.
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections())
            if (connection instanceof ApServiceConnection)
                connection.onServiceDisconnected(null);
        assertEquals(null, MyApplication.sourceService);
        assertEquals(null, MyApplication.videoService);
        assertFalse(MyApplication.isSourceActive());
        MyApplication.audioSource = MyApplication.AUDIOSOURCE_IPOD;
        assertTrue(MyApplication.isSourceActive());
    }

    @Test
    public void lowBatteryPlaysTheAlarmWhenSwitchedOn() throws Exception {
        // Robolectric's MediaPlayer needs media info for each data source it plays. This provider
        // gives every source a 100 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Debug logging is on so that playMedia calls reach the log file that the assertions read.
        DebugLog.debugEnabled = true;
        startService();
        File log = new File(app.getFilesDir(), "log");
        // A reading of 11900 while play_low_voltage_alarm is unset must play no lb_alarm1. A
        // reading of 11000 after the preference is committed must log playMedia for lb_alarm2.
        HeadUnitStandIns.vehicleInfo.fireBattery(11900, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ServiceTest.read(log).contains("raw/lb_alarm1"));

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("play_low_voltage_alarm", true).commit();
        HeadUnitStandIns.vehicleInfo.fireBattery(11000, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ServiceTest.read(log).contains("playMedia: cn.talravan.hondahack:raw/lb_alarm2"));
    }
}
