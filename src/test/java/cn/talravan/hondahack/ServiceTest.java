/*
 * Robolectric tests of MyApplication and MyService: start-up, key remapping through the IMyService
 * binder or from logcat lines, alarms and voice prompts, and music ducking for navigation audio
 * focus. They also cover the service's broadcast handling, disclaimer-time start-up work, HMI
 * events, bearing and clock setting from location, and the background watchers. Effects are read
 * from Robolectric shadows, the app's debug log and target/su.log, where commands run through su
 * are recorded. Much of the state is static, and watcher threads outlive a test, so tearDown
 * destroys the service, turns the watchers' preferences off and resets every static by hand.
 */
package cn.talravan.hondahack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import cn.talravan.utils.AmapOfflineHelper;
import cn.talravan.utils.DebugLog;
import cn.talravan.utils.HeadUnitManager;
import cn.talravan.utils.HeadUnitType;

/** The application and its background service. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    /**
     * su.log is deleted before each test; logcat.txt, which the logcat test writes as input for
     * the monitor, is deleted after each test.
     */
    static final File SU_LOG = new File("target/su.log");
    static final File LOGCAT = new File("target/logcat.txt");
    final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Kept so tearDown can destroy the service; it is null when no service was started or when a
     * test destroyed it itself.
     */
    ServiceController<MyService> controller;

    @Before
    public void setUp() {
        SU_LOG.delete();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null)
            controller.destroy();
        LOGCAT.delete();
        // the watchers started here keep running: leave them nothing to act on
        prefs.edit().putBoolean("force_portrait", false).putBoolean("auto_kill_amap2", false)
                .putBoolean("enable_key_remapping", false).commit();
        // The watcher test points dataPath at the cache, and it is cleared here.
        AmapOfflineHelper.dataPath = null;
        resetStatics();
    }

    /**
     * Restores every static a test may change to its starting value. The HeadUnitManager singleton
     * field "instance" is cleared through reflection, dropping the object whose headUnitType two
     * tests set to CLARION.
     */
    static void resetStatics() throws Exception {
        MyApplication.gearInformation = -1;
        MyApplication.carService = null;
        MyApplication.sourceService = null;
        MyApplication.vehicleInfoService = null;
        MyApplication.cameraService = null;
        MyApplication.videoService = null;
        MyApplication.emergencyModeStarted = false;
        MyApplication.audioSource = MyApplication.AUDIOSOURCE_IPOD;
        MyService.gpsTimeSyncPending = true;
        MyService.hmiStarted = false;
        MyService.voiceGuidanceAllowed = false;
        DebugLog.debugEnabled = false;
        Field instance = HeadUnitManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    MyService startService() {
        // Calls create, then startCommand with flags 0 and start id 1; the controller is stored
        // for tearDown.
        controller = Robolectric.buildService(MyService.class).create().startCommand(0, 1);
        return controller.get();
    }

    /** Runs the main looper until the condition holds (background threads post to it). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 800 rounds of idling the main looper and sleeping 10 ms, about 8 s of real time,
        // then a plain assertTrue, so a timeout fails without detail.
        for (int i = 0; i < 800 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Reads with the platform charset; a missing file gives an empty string, so await keeps
     * polling until the file appears.
     */
    static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Splitting on the quoted literal with limit -1 keeps trailing empty pieces, so the number of
     * pieces minus one is the number of occurrences. For example, "a date -s x date -s" splits
     * into "a ", " x " and "", giving 2.
     */
    static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    void send(Intent intent) {
        app.sendBroadcast(intent);
        // Runs only the tasks already due; delayed work needs await or real sleeps.
        shadowOf(Looper.getMainLooper()).idle();
    }

    Intent lastBroadcast(String action) {
        // Searches newest first, so the latest broadcast with the action wins; returns null if
        // none was sent.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--)
            if (action.equals(sent.get(i).getAction()))
                return sent.get(i);
        return null;
    }

    /** Installs a third-party app with a launcher activity. */
    static void installApp(Context context, String pkg, String version) throws Exception {
        // Registers the package with its sourceDir and a Main activity under a MAIN/LAUNCHER
        // filter, so the app can find and start a launcher activity for it.
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    @Test
    public void startPostsNotificationStartsServiceLoadsKeysAndMirrorsPrefs() {
        // The stored binding "7|com.example.nav|true" is expected to load so that findBinding(7,
        // true) yields com.example.nav.
        prefs.edit().putString("key_function_0", "7|com.example.nav|true").putBoolean("enable_compass", false)
                .putInt("meter_padding_top", 12).commit();
        // Cleared so the next started service seen is the one onCreate starts.
        shadowOf(app).clearStartedServices();
        app.onCreate();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification("MyApplication", 1));
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The application binds with itself as the connection.
        assertTrue(shadowOf(app).getBoundServiceConnections().contains(app));
        assertEquals("com.example.nav", MyApplication.keyMapper.findBinding(7, true).function);

        // The "public" file mirrors the default preferences. Values that were set are copied,
        // unset ones get defaults (key remapping on, cast quality "8", a vehicle information
        // list), and later commits are copied too.
        SharedPreferences pub = app.getSharedPreferences("public", Context.MODE_PRIVATE);
        assertFalse(pub.getBoolean("enable_compass", true));
        assertTrue(pub.getBoolean("enable_key_remapping", false));
        assertEquals(12, pub.getInt("meter_padding_top", 0));
        assertEquals("8", pub.getString("screen_cast_quality", null));
        assertNotNull(pub.getStringSet("vehicle_information_list", null));
        prefs.edit().putBoolean("track_up_mode", true).commit();
        assertTrue(pub.getBoolean("track_up_mode", false));
    }

    @Test
    public void boundKeysDeliveredByConfigureRunTheirFunction() throws Exception {
        installApp(app, "com.example.app", "1.0");
        // A running process for com.example.app gives the free-memory function something to
        // force-stop.
        ActivityManager.RunningAppProcessInfo proc = new ActivityManager.RunningAppProcessInfo(
                "com.example.app", 4321, new String[]{"com.example.app"});
        proc.importance = 400;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(proc));
        MyService service = startService();
        // Keys 7, 8 and 9 are bound, in slots 0 to 2, to launching the app, freeing memory and
        // skipping to the next media item.
        MyApplication.keyMapper.assign(0, 7, "com.example.app", false);
        MyApplication.keyMapper.assign(1, 8, "special:free_memory", false);
        MyApplication.keyMapper.assign(2, 9, "special:media_next", false);
        IMyService stub = IMyService.Stub.asInterface(service.onBind(null));

        // configure(9) starts no activity and writes no "input keyevent" to the su log;
        // configure(7) starts only com.example.app.
        stub.configure(9, 0);
        stub.configure(7, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.example.app", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        assertNull(shadowOf(app).getNextStartedActivity());

        stub.configure(8, 0);
        // Freeing memory force-stops the running process through su on a background thread, hence
        // the wait.
        await(() -> read(SU_LOG).contains("am force-stop com.example.app"));
        assertFalse(read(SU_LOG).contains("input keyevent"));
    }

    /** The logcat monitor: key lines and the audio mode line. */
    @Test
    public void clarionLogcatKeyLinesAreMatched() throws Exception {
        // Reflection sets the singleton's head unit type to CLARION for this test; resetStatics
        // undoes it.
        Field type = HeadUnitManager.class.getDeclaredField("headUnitType");
        type.setAccessible(true);
        type.set(HeadUnitManager.getInstance(), HeadUnitType.CLARION);
        prefs.edit().putBoolean("enable_key_remapping", true).putBoolean("enable_switch_key_remapping", true).commit();
        installApp(app, "com.example.app", "1.0");
        MyService service = startService();
        // Binding to MyService now returns this service's binder, so the binding made in onCreate
        // reaches the running service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MyService.class),
                new ComponentName(app, MyService.class), service.onBind(null));
        MyApplication.keyMapper.assign(0, 7, "com.example.app", false);

        // All lines carry one timestamp, 2 s ahead of now, in logcat's "MM-dd HH:mm:ss.SSS" form.
        String t = new SimpleDateFormat("MM-dd HH:mm:ss.SSS").format(new Date(System.currentTimeMillis() + 2000));
        String key = " I/StrgSwApService(  99): start interrupt key=KeyEvent { action=%s, keyCode=KEYCODE_MEDIA_NEXT,"
                + " scanCode=%d, metaState=0, flags=0x8, repeatCount=0, eventTime=20, downTime=10, deviceId=1 }";
        // Expected results: the down and up of scan code 203 give "input keyevent 87"
        // (KEYCODE_MEDIA_NEXT) through su. The up with scan code 7 launches com.example.app, which
        // is bound to key 7. The audio mode line sets audioSource to 30 and saves it as
        // audio_source.
        Files.write(LOGCAT.toPath(), Arrays.asList(
                t + String.format(key, "ACTION_DOWN", 203),
                t + String.format(key, "ACTION_UP", 203),
                t + String.format(key, "ACTION_UP", 7),
                t + " D/SA-SPAM-AppModeService(  99): mAudioModeService.getCurrentMode is 30"));
        // A second onCreate picks up the CLARION type, the preferences and the binder set above.
        app.onCreate();

        await(() -> read(SU_LOG).contains("/system/bin/input keyevent 87"));
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("com.example.app", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        await(() -> MyApplication.audioSource == 30);
        assertEquals(30, prefs.getInt("audio_source", 0));
    }

    @Test
    public void fiveKey11PressesOpenEmergencyExceptInGear() throws Exception {
        IMyService stub = IMyService.Stub.asInterface(startService().onBind(null));
        // In gear 2, five presses of key 11 start nothing.
        MyApplication.gearInformation = 2;
        for (int i = 0; i < 5; i++)
            stub.configure(11, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        MyApplication.gearInformation = 0;
        // In gear 0, four presses of 11 broken by a 12 start nothing; five in a row open
        // EmergencyActivity.
        for (int i = 0; i < 4; i++)
            stub.configure(11, 0);
        stub.configure(12, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        for (int i = 0; i < 5; i++)
            stub.configure(11, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(EmergencyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void alarmsAndVoicePromptsPlayOnlyWhenSwitchedOn() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Uptime is moved 20 s ahead, past the 15 s spacing of seat belt alarms.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
        DebugLog.debugEnabled = true;
        startService();
        // These two arrive before the alarm switches and voice guidance are on, and must play
        // nothing.
        send(new Intent("cn.talravan.hondahack.SB_ALARM_D"));
        send(new Intent("cn.talravan.hondahack.PLAY_CAMERA_VOICE").putExtra("dist", 120).putExtra("speed", 60));
        prefs.edit().putBoolean("play_seat_belt_alarm", true).putBoolean("play_hand_brake_alarm", true).commit();
        MyService.voiceGuidanceAllowed = true;
        send(new Intent("cn.talravan.hondahack.SB_ALARM_D"));
        send(new Intent("cn.talravan.hondahack.SB_ALARM_P"));
        send(new Intent("cn.talravan.hondahack.HB_RELEASE_M"));
        // With both on, one sb_alarm_d plays and the passenger alarm sent right after it is
        // skipped. One hb_release_m plays, and dist 120 selects the 100 m camera clip.
        send(new Intent("cn.talravan.hondahack.PLAY_CAMERA_VOICE").putExtra("dist", 120).putExtra("speed", 60));

        String log = read(new File(app.getFilesDir(), "log"));
        assertEquals(1, count(log, "raw/sb_alarm_d"));
        assertEquals(0, count(log, "raw/sb_alarm_p"));
        assertEquals(1, count(log, "raw/hb_release_m"));
        assertEquals(1, count(log, "raw/speed_camera_100_m"));
    }

    @Test
    public void navFocusLowersMusicUntilAbandonOrTimeout() throws Exception {
        // With music at its maximum, a navigation focus request lowers it by music_volume_decrease
        // (4 steps here) and sets navVolumeDucked.
        prefs.edit().putBoolean("enable_nav_volume_control", true).putInt("music_volume_decrease", 4).commit();
        MyService service = startService();
        AudioManager am = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        Thread.sleep(700);

        send(new Intent("nav.audio.requestFocus"));
        assertTrue(service.navVolumeDucked);
        assertEquals(max - 4, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        Thread.sleep(700);
        // Abandoning focus clears the flag at once, while the volume is restored asynchronously,
        // hence await.
        send(new Intent("nav.audio.abandomFocus"));
        assertFalse(service.navVolumeDucked);
        await(() -> am.getStreamVolume(AudioManager.STREAM_MUSIC) == max);

        // REQUEST_AUDIO_FOCUS lowers the volume the same way, and running PauseTimeoutTask
        // directly, without waiting, undoes it.
        send(new Intent("cn.talravan.hondahack.REQUEST_AUDIO_FOCUS"));
        assertEquals(max - 4, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        Thread.sleep(700);
        new PauseTimeoutTask(service.actionReceiver, app).run();
        assertFalse(service.navVolumeDucked);
        await(() -> am.getStreamVolume(AudioManager.STREAM_MUSIC) == max);

        // a decrease beyond the whole range goes as low as the volume goes (1 on this host), and ends
        prefs.edit().putInt("music_volume_decrease", max + 5).commit();
        send(new Intent("nav.audio.requestFocus"));
        assertEquals(1, am.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void sourceNotificationVideoOrientationAndGpsBroadcasts() throws Exception {
        MyService service = startService();
        // SET_SOURCE 4 leaves the source at AUDIOSOURCE_IPOD, and 30 sets it; SOURCE_CHANGED 49
        // then leaves it at 30, while 31 is taken.
        send(new Intent("cn.talravan.hondahack.SET_SOURCE").putExtra("source", 4));
        assertEquals(MyApplication.AUDIOSOURCE_IPOD, MyApplication.audioSource);
        send(new Intent("cn.talravan.hondahack.SET_SOURCE").putExtra("source", 30));
        send(new Intent("cn.talravan.hondahack.SOURCE_CHANGED").putExtra("source", 49));
        assertEquals(30, MyApplication.audioSource);
        send(new Intent("cn.talravan.hondahack.SOURCE_CHANGED").putExtra("source", 31));
        assertEquals(31, MyApplication.audioSource);

        // A NOTIFICATION broadcast opens MainActivity.
        send(new Intent("cn.talravan.hondahack.NOTIFICATION"));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        File video = new File(app.getCacheDir(), "startup.mp4");
        // With enable_startup_video on, PLAY_STARTUP_VIDEO shows the player's dialog for the
        // one-byte file; STOP_STARTUP_VIDEO drops the player.
        Files.write(video.toPath(), new byte[]{1});
        prefs.edit().putBoolean("enable_startup_video", true).commit();
        send(new Intent("cn.talravan.hondahack.PLAY_STARTUP_VIDEO").putExtra("file", video.getPath()));
        assertTrue(service.startupVideoPlayer.dialog.isShowing());
        send(new Intent("cn.talravan.hondahack.STOP_STARTUP_VIDEO"));
        assertNull(service.startupVideoPlayer);

        // Forcing portrait adds a view whose layout params carry the portrait orientation;
        // releasing the lock removes the view.
        send(new Intent("cn.talravan.hondahack.UPDATE_ORIENTATION_LOCK").putExtra("force_portrait", true));
        WindowManager.LayoutParams lock = (WindowManager.LayoutParams) service.orientationLocker.view.getLayoutParams();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, lock.screenOrientation);
        send(new Intent("cn.talravan.hondahack.UPDATE_ORIENTATION_LOCK").putExtra("force_portrait", false));
        assertNull(service.orientationLocker.view);

        // A GPS fix sets gpsFixed and is passed on as GPS_STATUS with available true.
        send(new Intent("android.location.GPS_FIX_CHANGE").putExtra("enabled", true));
        assertTrue(service.gpsFixed);
        assertTrue(lastBroadcast("cn.talravan.hondahack.GPS_STATUS").getBooleanExtra("available", false));

        // stopping the service clears the app's notification
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification("MyApplication", 1));
        controller.destroy();
        // Nulled so tearDown does not destroy the service a second time.
        controller = null;
        assertNull(shadowOf(nm).getNotification("MyApplication", 1));
    }

    @Test
    public void hideDisclaimerOpensCleanerOrRunsDelayedInit() throws Exception {
        startService();
        // With no storage stats registered, hiding the disclaimer opens CleanInternalSdActivity
        // with the default threshold resource multiplied by ten.
        send(new Intent("cn.talravan.hondahack.HIDE_DISCLAIMER"));
        Intent cleaner = shadowOf(app).getNextStartedActivity();
        assertEquals(CleanInternalSdActivity.class.getName(), cleaner.getComponent().getClassName());
        assertEquals(app.getResources().getInteger(R.integer.clean_internal_sd_threshold_default) * 10,
                cleaner.getIntExtra("threshold", 0));

        // Once /mnt/sdcard reports 1000000 free and available blocks, the same broadcast runs the
        // delayed start-up work instead. The map app and the listed blocked package are
        // force-stopped, and the auto-start app opens with zero delay. With auto_fix_wifi on, wifi
        // ends up off.
        ShadowStatFs.registerStats("/mnt/sdcard", 1000000, 1000000, 1000000);
        installApp(app, "com.example.app", "1.0");
        prefs.edit().putBoolean("prevent_auto_starting", true).putString("prevent_starting_list", "com.example.blocked")
                .putBoolean("auto_fix_wifi", true).putString("auto_start_app", "com.example.app")
                .putInt("auto_start_app_delay", 0).commit();
        send(new Intent("cn.talravan.hondahack.HIDE_DISCLAIMER"));
        await(() -> read(SU_LOG).contains("am force-stop com.autonavi.amapauto"));
        await(() -> read(SU_LOG).contains("am force-stop com.example.blocked"));
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("com.example.app", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        assertFalse(((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
    }

    @Test
    public void hmiStartStopsQqMusicAndRestartStopsNavigation() throws Exception {
        installApp(app, "com.tencent.qqmusiccar", "1.0");
        // The HMI start marks the service started and force-stops the installed music package. An
        // HMI restart starts the map app's UsbFillActivity through su and sends STOP_NAVI.
        IMyService stub = IMyService.Stub.asInterface(startService().onBind(null));
        send(new Intent("com.mitsubishielectric.ada.appservice.powermanager.ACTION_HMI_SERVICE_START"));
        assertTrue(stub.isStarted());
        await(() -> read(SU_LOG).contains("am force-stop com.tencent.qqmusiccar"));

        send(new Intent("com.mitsubishielectric.ada.appservice.powermanager.ACTION_HMI_SERVICE_RESTART"));
        await(() -> read(SU_LOG).contains("am start -n com.autonavi.amapauto/com.autonavi.auto.remote.fill.UsbFillActivity"));
        assertNotNull(lastBroadcast("cn.talravan.hondahack.STOP_NAVI"));
    }

    @Test
    public void locationBroadcastsBearingAndSetsClockOnce() throws Exception {
        prefs.edit().putBoolean("auto_calibrate_time", true).commit();
        MyService service = startService();
        LocationManager lm = (LocationManager) service.getSystemService(Context.LOCATION_SERVICE);
        // Location updates are registered asynchronously, so the test waits until the service is a
        // listener.
        await(() -> shadowOf(lm).getLocationUpdateListeners().contains(service));

        // b lies 0.01 degree east of a on the same latitude, so the bearing broadcast is 90.
        Location a = new Location("gps");
        a.setLongitude(10);
        a.setTime(1700000000000L);
        Location b = new Location("gps");
        b.setLongitude(10.01);
        service.onLocationChanged(a);
        service.onLocationChanged(b);
        assertEquals(90f, lastBroadcast("cn.talravan.hondahack.UPDATE_BEARING").getFloatExtra("bearing", 0), 0.01f);

        // The clock is set once, from a's fix time in the local zone. After 300 ms more there is
        // still only one "date -s", even though b also arrived.
        String date = "date -s " + new SimpleDateFormat("yyyyMMdd.HHmmss").format(1700000000000L);
        await(() -> read(SU_LOG).contains(date));
        Thread.sleep(300);
        assertEquals(1, count(read(SU_LOG), "date -s"));

        // a Clarion unit is set to the local time of the zone, once
        TimeZone zone = TimeZone.getDefault();
        try {
            // The zone is switched and the pending flag re-armed, so the CLARION unit sets the
            // clock again from a's time in this zone; finally restores the default zone.
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
            Field type = HeadUnitManager.class.getDeclaredField("headUnitType");
            type.setAccessible(true);
            type.set(HeadUnitManager.getInstance(), HeadUnitType.CLARION);
            MyService.gpsTimeSyncPending = true;
            service.onLocationChanged(a);
            await(() -> read(SU_LOG).contains("date -s 20231115.061320"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void backgroundWatchersReactToTopActivityAndMapConfig() throws Exception {
        // the disclaimer watcher: a permission prompt on top lifts the portrait lock
        prefs.edit().putBoolean("force_portrait", true).commit();
        // The watcher sees the prompt activity as the top task and broadcasts the orientation lock
        // with force_portrait false.
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("eu.chainfire.supersu", "eu.chainfire.supersu.PromptActivity");
        shadowOf(am).setTasks(Collections.singletonList(task));
        await(() -> lastBroadcast("cn.talravan.hondahack.UPDATE_ORIENTATION_LOCK") != null);
        assertFalse(lastBroadcast("cn.talravan.hondahack.UPDATE_ORIENTATION_LOCK").getBooleanExtra("force_portrait", true));

        // the map-app watcher: the running map app loses its offline config, then gets it back
        installApp(app, "com.autonavi.amapauto", "3.0");
        // dataPath points the map config check at the cache. With the installed version matching
        // amap_version and the process running, the notification reads media_unmounted while
        // amapauto9/GNaviConfig.xml is absent, and media_mounted once it is created.
        File data = new File(app.getCacheDir(), "amap");
        AmapOfflineHelper.dataPath = data.getPath();
        shadowOf(am).setProcesses(Collections.singletonList(new ActivityManager.RunningAppProcessInfo(
                "com.autonavi.amapauto", 99, new String[]{"com.autonavi.amapauto"})));
        prefs.edit().putString("amap_version", "3.0").putBoolean("auto_kill_amap2", true).commit();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> app.getString(R.string.media_unmounted).equals(notificationText(nm)));
        File config = new File(data, "amapauto9/GNaviConfig.xml");
        config.getParentFile().mkdirs();
        config.createNewFile();
        await(() -> app.getString(R.string.media_mounted).equals(notificationText(nm)));
    }

    /**
     * Returns null when the notification or its EXTRA_TEXT is missing.
     */
    static String notificationText(NotificationManager nm) {
        Notification n = shadowOf(nm).getNotification("MyApplication", 1);
        CharSequence text = n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT);
        return text == null ? null : text.toString();
    }
}
