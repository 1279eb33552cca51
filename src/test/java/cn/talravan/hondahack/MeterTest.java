/*
 * Robolectric tests of the cluster meter from end to end. HondaHackModule is loaded the way the
 * hook framework would load it into two processes, and hooked vehicle-info and cluster methods are
 * fired through XposedHelpers.callHookedMethod. App broadcasts drive navigation, casting and
 * settings, and each test then reads back MeterView text, colours and visibility. setUp empties
 * the shared-files directory and resets the static fields of MeterView, MyService and
 * HondaHackModule, because they survive from one test to the next in the sandbox. Helpers advance
 * the paused main looper in virtual time, so delayed updates land before the asserts. Played clips
 * are read back from the debug log, which DebugLog.debugEnabled switches on.
 */
package cn.talravan.hondahack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import cn.talravan.utils.DebugLog;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

/** The Xposed hooks feed the cluster meter; the meter overlay, navigation and camera voice. */
@RunWith(RobolectricTestRunner.class)
public class MeterTest {
    /**
     * Passed as the first argument of every callHookedMethod call to choose either a vehicle-info
     * hook or a cluster hook.
     */
    static final String VI = HondaHackModule.VEHICLE_INFO_SERVICE;
    static final String CL = HondaHackModule.CLUSTER_SERVICE;
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Set by loadModule to the instance loaded for the cluster package, so a test can set and read
     * its hooked flag around stopNaviDisplay.
     */
    HondaHackModule clusterModule;

    @Before
    public void setUp() throws Exception {
        // Deleting and recreating the directory named by the hondahack.shared_files property gives
        // each test an empty one; if the property is unset, new File(null) throws
        // NullPointerException and every test fails in setUp.
        File shared = new File(System.getProperty("hondahack.shared_files"));
        FileUtils.deleteDirectory(shared);
        shared.mkdirs();
        // Static state of earlier tests in this sandbox.
        XposedHelpers.clearHooks();
        HondaHackModule.prefs = null;
        MeterView.initialized = false;
        MeterView.meterType = MeterView.MeterType.NONE;
        MeterView.naviStarted = false;
        MeterView.tripStartOdometer = -1;
        MyService.voiceGuidanceAllowed = false;
        DebugLog.debugEnabled = true;
        // Every media source gets a 100 ms duration and no preparation delay, so the shadow player
        // can prepare and play any clip the service asks for.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    @After
    public void tearDown() {
        // Debug logging and voice guidance are switched off again so the static state set here
        // does not carry into other tests.
        DebugLog.debugEnabled = false;
        MyService.voiceGuidanceAllowed = false;
    }

    /**
     * Advances the main looper's clock by ms and runs every task that falls due in that window, so
     * postDelayed work fires without real waiting.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Each broadcast is followed by one virtual second, which lets receivers and short delayed
     * updates finish before the next step.
     */
    void send(Intent intent) {
        app.sendBroadcast(intent);
        idle(1000);
    }

    /**
     * Only the navigation type and the camera distance vary; camera type 1 and camera speed 60
     * stay fixed, so a series of these intents reads as one camera being approached.
     */
    static Intent amap(int type, int cameraDist) {
        return new Intent("cn.talravan.hondahack.UPDATE_NAVI_AMAP").putExtra("type", type)
                .putExtra("cameraType", 1).putExtra("cameraDist", cameraDist).putExtra("cameraSpeed", 60);
    }

    /** The module as the framework loads it into the vehicle-info and the cluster processes; the cluster's meter. */
    MeterView loadModule() throws Throwable {
        // One LoadPackageParam is reused. Its package name is set to the vehicle-info package for
        // a first module instance, then to the cluster package for a second instance, which is the
        // one kept in clusterModule.
        XC_LoadPackage.LoadPackageParam param = new XC_LoadPackage.LoadPackageParam();
        param.packageName = HondaHackModule.VEHICLE_INFO;
        new HondaHackModule().handleLoadPackage(param);
        param.packageName = HondaHackModule.CLUSTER;
        clusterModule = new HondaHackModule();
        clusterModule.handleLoadPackage(param);
        idle(100);
        // The meter is taken to be the last view added to the shadow window manager, so this
        // relies on the cluster load adding its MeterView after any other window.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        return (MeterView) views.get(views.size() - 1);
    }

    MyService startService() {
        return Robolectric.buildService(MyService.class).create().startCommand(0, 1).get();
    }

    /**
     * car_model is committed before the overlay is built, and idle(100) lets the meter lay out
     * before the caller inspects it.
     */
    MeterView showOverlay(String carModel) {
        prefs.edit().putString("car_model", carModel).commit();
        MeterOverlay overlay = new MeterOverlay(app);
        overlay.show();
        idle(100);
        return overlay.meterView;
    }

    /** Clips MyService asked to play, from the app's debug log. */
    List<String> clips() throws Exception {
        // Each log line holding "playMedia: " is reduced to the word after "raw/"; for example
        // "... playMedia: .../raw/sb_alarm_d ..." gives "sb_alarm_d". Order is kept, and a missing
        // log gives an empty list.
        List<String> clips = new ArrayList<>();
        File log = new File(app.getFilesDir(), "log");
        if (log.exists()) {
            for (String line : FileUtils.readLines(log, "UTF-8")) {
                if (line.contains("playMedia: ")) clips.add(line.replaceAll(".*raw/(\\w+).*", "$1"));
            }
        }
        return clips;
    }

    /**
     * Searches every broadcast sent so far in the test, including the ones the test sent itself.
     */
    List<Intent> sent(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) found.add(i);
        }
        return found;
    }

    @Test
    public void hooksWriteVehicleDataAndTheClusterMeterShowsIt() throws Throwable {
        prefs.edit().putString("car_model", "avancier").putBoolean("enable_custom_meter", true)
                .putStringSet("vehicle_information_list", new HashSet<>(Arrays.asList("trip_a_distance", "distance_to_empty", "coolant_temp")))
                .commit();
        MeterView meter = loadModule();
        assertTrue(meter.isAttachedToWindow());
        // The limit of 60 is set before any speed arrives, so the next speed can be judged against
        // it.
        send(new Intent("cn.talravan.hondahack.UPDATE_NAVI_AMAP").putExtra("type", 2).putExtra("limitedSpeed", 60));

        // The hooked getSpeed is called with a null target and the argument array {0, 6550}; with
        // the limit of 60 in place, the meter is expected to read 65 in red.
        XposedHelpers.callHookedMethod(VI, "getSpeed", null, new int[] {0, 6550});
        idle(500);
        assertEquals("65", meter.speedFullView.getText().toString());
        assertEquals(Color.RED, meter.speedFullView.getCurrentTextColor());

        XposedHelpers.callHookedMethod(VI, "onTripADistance", null, null, 1234, (byte) 1);
        XposedHelpers.callHookedMethod(VI, "onDistanceToEmpty", null, null, 350);
        XposedHelpers.callHookedMethod(VI, "onEngCoolantTemp", null, null, 130);
        // The trip, range and coolant values are checked only after ten virtual seconds; the raw
        // trip value 1234 is expected to show as 123.4 mi.
        idle(10000);
        assertEquals("123.4 mi", meter.tripADistanceView.getText().toString());
        assertEquals("350 mi", meter.distanceToEmptyView.getText().toString());
        assertEquals("194 °F", meter.coolantTempView.getText().toString());
    }

    @Test
    public void alarmDisplayModeAndNavDashboardHooks() throws Throwable {
        prefs.edit().putBoolean("play_seat_belt_alarm", true).putBoolean("play_hand_brake_alarm", true)
                .putBoolean("nav_in_dashboard", true).commit();
        startService();
        loadModule();
        idle(15000); // MyService plays a seat belt alarm at most every 15 s of uptime

        XposedHelpers.callHookedMethod(VI, "onSbAlarmD", null, null, (byte) 1);
        // Spacing the driver and passenger alarms 15 s apart lets both clips play.
        idle(15000);
        XposedHelpers.callHookedMethod(VI, "onSbAlarmP", null, null, (byte) 1);
        idle(1000);
        // Hand-brake calls with 0 and then 1 are expected to produce a single hb_release_m clip.
        XposedHelpers.callHookedMethod(VI, "onHbReleaseM", null, null, (byte) 0);
        XposedHelpers.callHookedMethod(VI, "onHbReleaseM", null, null, (byte) 1);
        idle(1000);
        assertEquals(Arrays.asList("sb_alarm_d", "sb_alarm_p", "hb_release_m"), clips());

        // The argument array is passed in directly so the test can see the hook rewrite its second
        // element from 4 to 3.
        Object[] args = {0, 4};
        XposedHelpers.callHookedMethod(CL, "setDisplayMode", null, null, args);
        assertEquals(3, args[1]);

        // With nav_in_dashboard on, the hooked getNaviDisplayMode returns 1; after the preference
        // is switched off it returns 0.
        assertEquals(1, XposedHelpers.callHookedMethod(CL, "getNaviDisplayMode", null, 0));
        // stopNaviDisplay with hooked set is expected to send exactly one STOP_NAVI broadcast and
        // clear the flag.
        clusterModule.hooked = true;
        XposedHelpers.callHookedMethod(CL, "stopNaviDisplay", null, null);
        assertEquals(1, sent("cn.talravan.hondahack.STOP_NAVI").size());
        assertFalse(clusterModule.hooked);

        // The hooked process reads the change from the app's "public" file.
        prefs.edit().putBoolean("nav_in_dashboard", false).commit();
        assertEquals(0, XposedHelpers.callHookedMethod(CL, "getNaviDisplayMode", null, 0));
    }

    @Test
    public void showMeterOpensTheCarModelsMeterAndClickOrHideMeterHidesIt() {
        prefs.edit().putString("car_model", "crv").commit();
        MyService service = startService();
        send(new Intent("cn.talravan.hondahack.SHOW_METER"));
        MeterView meter = service.meterOverlay.meterView;
        assertTrue(meter.isAttachedToWindow());
        assertEquals(MeterView.MeterType.CRV, MeterView.meterType);
        assertEquals(640, meter.getMeterWidth());
        // Laid out once, then relaid out for the model: a CR-V shows no speed of its own.
        assertFalse(meter.layoutReady);
        assertEquals(View.INVISIBLE, meter.speedFullLayout.getVisibility());

        // A click on the meter hides it: the overlay drops its meterView reference and the view
        // leaves the window.
        meter.performClick();
        idle(100);
        assertNull(service.meterOverlay.meterView);
        assertFalse(meter.isAttachedToWindow());

        send(new Intent("cn.talravan.hondahack.SHOW_METER"));
        meter = service.meterOverlay.meterView;
        send(new Intent("cn.talravan.hondahack.HIDE_METER"));
        assertFalse(meter.isAttachedToWindow());

        // A model without a meter: the overlay opens empty.
        prefs.edit().putString("car_model", "accord").commit();
        send(new Intent("cn.talravan.hondahack.SHOW_METER"));
        assertEquals(MeterView.MeterType.NONE, MeterView.meterType);
        assertNull(service.meterOverlay.meterView.vehicleDataLayout);
    }

    @Test
    public void naviCompassScreenCastAndSettings() {
        MeterView meter = showOverlay("avancier");

        // A type 0 update with a turn icon starts navigation and fills the turn icon, segment
        // distance and next road views.
        send(new Intent("cn.talravan.hondahack.UPDATE_NAVI_AMAP").putExtra("type", 0).putExtra("icon", 2)
                .putExtra("segRemainDis", 350).putExtra("nextRoadName", "Main St"));
        assertTrue(MeterView.naviStarted);
        assertEquals(View.VISIBLE, meter.turnIconView.getVisibility());
        assertNotNull(meter.turnIconView.getDrawable());
        assertEquals("350 m", meter.segDistView.getText().toString());
        assertEquals("Main St", meter.nextRoadView.getText().toString());
        // The remaining route comes with the Waze update; Amap's carries none.
        send(new Intent("cn.talravan.hondahack.UPDATE_NAVI_WAZE").putExtra("bottomTime", "12 min").putExtra("bottomDist", "8 km"));
        // The remaining time and distance are joined by two no-break spaces.
        assertEquals("12 min\u00a0\u00a08 km", meter.routeRemainView.getText().toString());

        send(new Intent("cn.talravan.hondahack.UPDATE_BEARING").putExtra("bearing", 90f));
        assertEquals(90f, meter.compassHandle.getRotation(), 0.01f);

        // Stopping navigation brings the speed layout back and hides the turn icon.
        send(new Intent("cn.talravan.hondahack.STOP_NAVI"));
        assertFalse(MeterView.naviStarted);
        assertEquals(View.VISIBLE, meter.speedFullLayout.getVisibility());
        assertEquals(View.INVISIBLE, meter.turnIconView.getVisibility());

        // Casting follows the enable_screen_cast setting only once METER_SETTINGS_CHANGED has been
        // sent. While casting, the cast layout replaces the navigation layout, and STOP_CAST
        // restores it.
        prefs.edit().putBoolean("enable_screen_cast", true).commit();
        send(new Intent("cn.talravan.hondahack.METER_SETTINGS_CHANGED"));
        send(new Intent("cn.talravan.hondahack.START_CAST"));
        assertTrue(meter.casting);
        assertEquals(View.VISIBLE, meter.screenCastLayout.getVisibility());
        assertEquals(View.INVISIBLE, meter.naviLayout.getVisibility());

        prefs.edit().putBoolean("enable_screen_cast", false).commit();
        send(new Intent("cn.talravan.hondahack.METER_SETTINGS_CHANGED"));
        send(new Intent("cn.talravan.hondahack.STOP_CAST"));
        assertFalse(meter.casting);
        assertEquals(View.VISIBLE, meter.naviLayout.getVisibility());
    }

    @Test
    public void speedCameraAheadPlaysCameraVoice() throws Exception {
        prefs.edit().putString("car_model", "avancier").putBoolean("enable_road_information", true)
                .putBoolean("play_road_information_voice", true).commit();
        startService();
        new SpeedLimitStarter().run(); // starts Amap's speed limit service, then allows voice guidance
        send(new Intent("cn.talravan.hondahack.SHOW_METER"));

        // The first update, with distance -1, sends no PLAY_CAMERA_VOICE. The distances 550, 150
        // and 70 each send one, and their clips are the 500 m, 100 m and 50 m prompts after the
        // start clip.
        send(amap(2, -1));
        for (int dist : new int[] {550, 150, 70}) {
            send(amap(2, dist));
        }
        List<Intent> voices = sent("cn.talravan.hondahack.PLAY_CAMERA_VOICE");
        assertEquals(3, voices.size());
        assertEquals(70, voices.get(2).getIntExtra("dist", 0));
        assertEquals(Arrays.asList("start_displaying_road_information",
                "speed_camera_500_m", "speed_camera_100_m", "speed_camera_50_m"), clips());
    }

    @Test
    public void speedBroadcastIsShown() {
        MeterView meter = showOverlay("avancier");
        // A SET_SPEED broadcast reaches the speed view without any hook.
        send(new Intent("cn.talravan.hondahack.SET_SPEED").putExtra("speed", 42));
        assertEquals("42", meter.speedFullView.getText().toString());
    }

    @Test
    public void meterSwitchedOffComesBackOn() {
        showOverlay("avancier");
        // While the custom meter is switched off, START_NAVI leaves navigation stopped. Switching
        // it back on takes a second METER_SETTINGS_CHANGED before START_NAVI works.
        prefs.edit().putBoolean("enable_custom_meter", false).commit();
        send(new Intent("cn.talravan.hondahack.METER_SETTINGS_CHANGED"));
        send(new Intent("cn.talravan.hondahack.START_NAVI"));
        assertFalse(MeterView.naviStarted);

        prefs.edit().putBoolean("enable_custom_meter", true).commit();
        send(new Intent("cn.talravan.hondahack.METER_SETTINGS_CHANGED"));
        send(new Intent("cn.talravan.hondahack.START_NAVI"));
        assertTrue(MeterView.naviStarted);
    }

    @Test
    public void gpsStatusWithoutMeterLayoutIsHarmless() {
        // The accord model gets no meter type and, as in the SHOW_METER test, no vehicle data
        // layout; a GPS_STATUS broadcast must still leave the overlay attached.
        MeterView meter = showOverlay("accord");
        assertEquals(MeterView.MeterType.NONE, MeterView.meterType);
        send(new Intent("cn.talravan.hondahack.GPS_STATUS").putExtra("available", true));
        assertTrue(meter.isAttachedToWindow());
    }
}
