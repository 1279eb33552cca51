/*
 * Runs as a sticky background service that turns head-unit and app broadcasts, steering-key events
 * and location fixes into actions such as audio ducking, alarm sounds, camera view, overlays and
 * root shell commands. onStartCommand builds the shared state lazily: preferences, one receiver
 * for all actions, location polling, a volume worker and a navigation watchdog. A null check
 * guards each one, so repeated start commands reuse what exists. Key events go through
 * handleSteeringKey, which feeds the emergency-key detector and then runs the bound function.
 * Static flags and MyApplication fields carry state that other components also read and write.
 */
package cn.talravan.hondahack;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.TimeZone;
import java.util.Timer;

import cn.talravan.utils.DebugLog;
import cn.talravan.utils.HeadUnitManager;
import cn.talravan.utils.NotificationHelper;
import cn.talravan.utils.SystemUtils;
import cn.talravan.utils.ToastUtils;
import cn.talravan.utils.Version;
import cn.talravan.voiceassistant.VoiceAssistant;
import app.video.VideoConfig;

public class MyService extends Service implements LocationListener {

    /**
     * Process-wide flags that live as long as the process. HMI start sets hmiStarted and clears
     * disclaimerShown and cleaningMemory. The disclaimer broadcasts set those two again, and
     * shutdown sets shuttingDown.
     */
    static boolean hmiStarted = false;
    static boolean shuttingDown = false;
    static boolean disclaimerShown = false;
    static boolean cleaningMemory = false;
    /**
     * Starts true, so the first GPS fix after auto_calibrate_time is enabled sets the clock.
     * onLocationChanged clears it, and because it is static it stays cleared until the process
     * restarts.
     */
    static boolean gpsTimeSyncPending = true;
    /**
     * Gates the three road-information voice broadcasts below; AMAPAUTO_CREATE clears it.
     */
    static boolean voiceGuidanceAllowed = false;

    /**
     * One binder is shared by every client that binds; ServiceStub is given this service.
     */
    IMyService.Stub binder = new ServiceStub(this);
    StartupVideoController startupVideoPlayer;
    OrientationLocker orientationLocker;
    MeterOverlay meterOverlay;
    /**
     * Created during service construction, so it posts to the main thread; postTask and the
     * navigation watchdog use it. Every message it handles is also logged.
     */
    Handler handler = new MessageLogHandler();
    /**
     * Assigned in onStartCommand. The receiver, key handler and location callback all read it, so
     * they depend on a start command having run first.
     */
    SharedPreferences prefs = null;
    ServiceActionReceiver actionReceiver = null;
    /**
     * Only the abandon and restore broadcasts clear these flags; nothing in this class raises the
     * volume back.
     */
    boolean navVolumeDucked = false;
    boolean musicVolumeDucked = false;
    /**
     * Volume worker, started only on matching head units and interrupted in onDestroy.
     */
    Thread workerThread = null;
    LocationManager locationManager = null;
    Runnable amapCheckTask = null;
    boolean gpsFixed = false;
    long lastTime = 0;

    /**
     * Sliding window of the last five key presses, used only by recordKeyPress.
     */
    Queue<KeyPressRecord> recentKeys = new LinkedList<>();
    /**
     * -1.0 means there is no previous fix, so the first location produces no bearing broadcast.
     */
    double lastLatitude = -1.0;
    double lastLongitude = -1.0;

    static class MessageLogHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DebugLog.logMessage(msg.toString());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onTaskRemoved(Intent intent) {
        super.onTaskRemoved(intent);
    }

    @Override
    public void onDestroy() {
        // Cancels the pending watchdog so it cannot run after teardown, interrupts the worker,
        // unregisters the receiver and removes the notification. The fields are set back to null
        // so a later start on this instance would recreate them.
        DebugLog.writeLog("MyService.onDestroy");

        if (amapCheckTask != null) {
            handler.removeCallbacks(amapCheckTask);
            amapCheckTask = null;
        }

        if (workerThread != null) {
            workerThread.interrupt();
            workerThread = null;
        }

        unregisterReceiver(actionReceiver);
        actionReceiver = null;
        NotificationHelper.cancelNotification(this);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.writeLog(String.format("MyService.onStartCommand: %s", intent == null ? "null" : intent.toString()));
        // Preferences are re-read on every start command, and the orientation lock is reapplied
        // from the stored value.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        setForcePortrait(prefs.getBoolean("force_portrait", false));

        if (HeadUnitManager.getInstance().isMitsubishi()) {
            if (workerThread == null) {
                workerThread = new Thread(new VolumeKeeperRunnable(this));
                workerThread.start();
            }
        }
        // The null check keeps a repeated start command from registering a second receiver, which
        // would handle every broadcast twice.
        if (actionReceiver == null) {
            actionReceiver = new ServiceActionReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("cn.talravan.hondahack.PLAY_STARTUP_VIDEO");
            filter.addAction("cn.talravan.hondahack.STOP_STARTUP_VIDEO");
            filter.addAction("cn.talravan.hondahack.UPDATE_ORIENTATION_LOCK");

            // These navigation audio actions and the app's own REQUEST/ABANDON_AUDIO_FOCUS pair
            // share one branch each in onReceive.
            filter.addAction("nav.audio.requestFocus");
            filter.addAction("nav.audio.abandomFocus");

            filter.addAction("cn.talravan.hondahack.REQUEST_AUDIO_FOCUS");
            filter.addAction("cn.talravan.hondahack.ABANDON_AUDIO_FOCUS");

            filter.addAction("cn.talravan.hondahack.DECREASE_VOLUME");
            filter.addAction("cn.talravan.hondahack.RESTORE_VOLUME");
            filter.addAction("cn.talravan.hondahack.NOTIFICATION");
            filter.addAction("cn.talravan.hondahack.HIDE_DISCLAIMER");
            filter.addAction("cn.talravan.hondahack.SHOW_DISCLAIMER");
            filter.addAction("cn.talravan.hondahack.TOAST");

            filter.addAction("cn.talravan.hondahack.SET_SOURCE");
            filter.addAction("cn.talravan.hondahack.SOURCE_CHANGED");
            filter.addAction("cn.talravan.hondahack.CHANGE_SOURCE_TEST");
            filter.addAction("cn.talravan.hondahack.SB_ALARM_D");
            filter.addAction("cn.talravan.hondahack.SB_ALARM_P");
            filter.addAction("cn.talravan.hondahack.HB_RELEASE_A");
            filter.addAction("cn.talravan.hondahack.HB_RELEASE_M");
            filter.addAction("cn.talravan.hondahack.LB_ALARM1");
            filter.addAction("cn.talravan.hondahack.LB_ALARM2");
            filter.addAction("cn.talravan.hondahack.PLAY_START_DISPLAYING_ROAD_INFORMATION_VOICE");
            filter.addAction("cn.talravan.hondahack.PLAY_SPEED_LIMIT_VOICE");
            filter.addAction("cn.talravan.hondahack.PLAY_CAMERA_VOICE");
            filter.addAction("cn.talravan.hondahack.TOGGLE_REAR_CAMERA");
            filter.addAction("cn.talravan.hondahack.VOICE_ASSISTANT");
            filter.addAction("cn.talravan.hondahack.VOICE_ASSISTANT_SIMULATE");
            filter.addAction("cn.talravan.hondahack.VOICE_ASSISTANT_SET_STATE");

            // Power-manager lifecycle actions: START resets the session flags, RESTART stops
            // navigation, and both STOP variants kill the process.
            filter.addAction("com.mitsubishielectric.ada.appservice.powermanager.ACTION_HMI_SERVICE_START");
            filter.addAction("com.mitsubishielectric.ada.appservice.powermanager.ACTION_HMI_SERVICE_RESTART");
            filter.addAction("com.mitsubishielectric.ada.appservice.powermanager.ACTION_HMI_SERVICE_STOP");
            filter.addAction("com.mitsubishielectric.ada.appservice.powermanager.ACTION_HMI_SERVICE_STOP_D");

            filter.addAction("cn.talravan.hondahack.SHOW_METER");
            filter.addAction("cn.talravan.hondahack.HIDE_METER");
            filter.addAction("cn.talravan.hondahack.AMAPAUTO_CREATE");
            filter.addAction("cn.talravan.hondahack.AMAPAUTO_DESTROY");

            filter.addAction("android.location.GPS_FIX_CHANGE");
            registerReceiver(actionReceiver, filter);
        }

        // GpsRetryTask runs on its own Timer thread, first after 2000 ms and then every 5000 ms,
        // and it is handed both this service and the timer.
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            if (locationManager != null) {
                Timer timer = new Timer();
                timer.schedule(new GpsRetryTask(this, timer),2000, 5000);
            }
        }

        // The watchdog is armed only for a Chinese locale, a matching head unit and an installed
        // navigation package. It runs first 10 s later on the main handler, and onDestroy removes
        // it.
        if (UrlBuilder.isChineseLocale() && HeadUnitManager.getInstance().isMitsubishi()) {
            if (SystemUtils.isPackageInstalled(this, "com.autonavi.amapauto")) {
                if (amapCheckTask == null) {
                    amapCheckTask = new AmapServiceWatchdog(this);
                    handler.postDelayed(amapCheckTask, 10000);
                }
            }
        }

        // START_STICKY lets the system recreate the service after it is killed and call this
        // method again with a null intent, which is why the log line above handles null.
        return START_STICKY;
    }

    /**
     * One entry of the key window: the key code and the time it was pressed.
     */
    class KeyPressRecord {
        public int keyCode;
        public Calendar pressTime;

        public KeyPressRecord(int keyCode, Calendar pressTime) {
            this.keyCode = keyCode;
            this.pressTime = pressTime;
        }
    }

    // five presses of key 11 within 5 seconds open the emergency screen
    public void recordKeyPress(int keyCode, Calendar pressTime) {
        // Each press is appended and the queue trimmed to five. Detection fires when the oldest
        // entry is key 11, all five match it, and the newest is less than 5000 ms after the
        // oldest. Example: presses at 0, 900, 1800, 2700 and 4200 ms give 4200 < 5000 and fire. If
        // the fifth comes at 5100 ms nothing fires, but the next press drops the oldest and the
        // check runs again.
        DebugLog.logMessage("check emergency key: " + keyCode + " " + pressTime.toString());
        // While emergency mode is marked as started, the next key-11 press only clears the flag
        // and is not recorded, so it cannot count toward a new detection.
        if (MyApplication.emergencyModeStarted && keyCode == 11) {
            MyApplication.emergencyModeStarted = false;
            return;
        }

        recentKeys.add(new KeyPressRecord(keyCode, pressTime));
        while (recentKeys.size() > 5) {
            recentKeys.remove();
        }

        if (recentKeys.size() == 5) {
            KeyPressRecord firstRecord = recentKeys.element();
            if (firstRecord.keyCode == 11
                    && (pressTime.getTime().getTime() - firstRecord.pressTime.getTime().getTime() < 5000)) {
                boolean allSame = true;
                for (KeyPressRecord r : recentKeys) {
                    if (r.keyCode != firstRecord.keyCode) {
                        allSame = false;
                        break;
                    }
                }
                if (allSame) {
                    DebugLog.logMessage(String.format("pressed 5 times #%d in %d", keyCode, pressTime.getTime().getTime() - firstRecord.pressTime.getTime().getTime()));
                    ToastUtils.showDebugToast(this, String.format("pressed 5 times #%d in %d", keyCode, pressTime.getTime().getTime() - firstRecord.pressTime.getTime().getTime()));
                    // Clearing the window means another detection needs five fresh presses.
                    recentKeys.clear();

                    // Gear values 8 and 2 block the emergency screen and show a toast instead. The
                    // window is already cleared, so the driver must press five times again.
                    if (MyApplication.gearInformation == 8 || MyApplication.gearInformation == 2) {
                        ToastUtils.showToast(this, getString(R.string.no_emergency_mode_in_motion), Toast.LENGTH_SHORT);
                        return;
                    }

                    // The flag is set and the countdown started before the activity launches.
                    // NEW_TASK is required because a service has no task of its own to start an
                    // activity in.
                    MyApplication.emergencyModeStarted = true;
                    EmergencyActivity.startCountdown();
                    Intent intent = new Intent(this, EmergencyActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Queues the task on the main-thread handler; the key handler uses it to act on preferences it
     * has just committed.
     */
    void postTask(Runnable task) {
        handler.post(task);
    }

    /**
     * Opens the configured auto-start target after a delay. It sleeps on the calling thread,
     * sometimes for several sleeps in a row, so it blocks whoever calls it.
     */
    static void autoStartApp() {
        try {
            Context ctx = MyApplication.getContext();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

            String appName = prefs.getString("auto_start_app_name", null);
            String appPackage = prefs.getString("auto_start_app", null);
            // With no package stored there is nothing to start, and no toast or delay happens.
            if (appPackage == null) {
                return;
            }

            ToastUtils.showDebugToast(ctx,
                "auto start app");

            // The delay is stored in seconds. Example: 3 gives 3000 ms and a short toast, 5 gives
            // 5000 ms and a long toast, and 1 gives 1000 ms with no toast, because the tip is
            // skipped below 2000 ms.
            int delayMs = prefs.getInt("auto_start_app_delay", 2) * 1000;
            if (delayMs >= 2000) {
                if (UrlBuilder.isChineseLocale() && prefs.getBoolean("auto_start_app_tip", true)) {
                    ToastUtils.showToast(ctx, ctx.getString(R.string.starting_app) + appName, (delayMs >= 4000) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                }
            }
            Thread.sleep(delayMs);

            // "launcher" is a sentinel value, not a package. It opens the home screen only on the
            // other head-unit family; otherwise it does nothing.
            if (appPackage.equals("launcher")) {
                if (HeadUnitManager.getInstance().isClarion()) {
                    ctx.startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                return;
            }

            // "screen_saver" is a second sentinel. It waits a further 5 s, then shows the screen
            // saver: through showScreenSaver on matching units, or through a root am start of a
            // fixed activity elsewhere.
            if (appPackage.equals("screen_saver")) {
                Thread.sleep(5000);
                ToastUtils.showDebugToast(ctx, "start screen saver");
                Intent intent = new Intent()
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                if (HeadUnitManager.getInstance().isMitsubishi()) {
                    showScreenSaver();
                } else {
                    eu.chainfire.libsuperuser.Shell.SU.run(new String[]{String.format("am start -n %s/%s",
                        "com.clarion.displayaudio.disclaimer", "com.clarion.displayaudio.disclaimer.activity.NoClockActivity")});
                }
                return;
            }

            // Any other value is a package name. If the package has no launch intent, for example
            // because it is uninstalled, nothing starts and no play command is sent.
            Intent app = ctx.getPackageManager().getLaunchIntentForPackage(appPackage);
            if (app != null) {
                ctx.startActivity(app);

                // After launching, this can optionally inject a media-play key through a root
                // input command once the stored delay has passed (default 10 s).
                if (prefs.getBoolean("auto_start_app_send_play_command", false)) {
                    int delay = prefs.getInt("auto_start_app_send_play_command_delay", 10);
                    Thread.sleep(delay * 1000);
                    eu.chainfire.libsuperuser.Shell.SU.run(new String[]{String.format("/system/bin/input keyevent %d", KeyEvent.KEYCODE_MEDIA_PLAY)});
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * simulateButtonDown is set before start() so the new session sees it. When the assistant is
     * already running, stop() is followed by release().
     */
    static void toggleVoiceAssistant(boolean simulateButtonDown) {
        try {
            VoiceAssistant va = VoiceAssistant.getInstance();
            if (!va.isRunning()) {

                va.simulateButtonDown = simulateButtonDown;
                va.start();
            } else {
                va.stop();
                VoiceAssistant.release();
            }
        } catch (Exception ex) {
            DebugLog.writeLog(ex.toString());
        }
    }

    /**
     * Runs only when auto_fix_wifi is on. It disables Wi-Fi now and hands the same WifiManager to
     * a one-shot Timer task scheduled for 5000 ms.
     */
    static void autoFixWifi() {
        try {
            Context ctx = MyApplication.getContext();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            if (prefs.getBoolean("auto_fix_wifi", false)) {
                WifiManager wifi = (WifiManager)ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifi != null) {
                    wifi.setWifiEnabled(false);
                    Timer t = new Timer();
                    // try to enable 5 seconds later
                    t.schedule(new WifiEnableTask(wifi), 5000);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Force-stops the navigation package through a root shell.
     */
    static void forceStopAmap() {
        eu.chainfire.libsuperuser.Shell.SU.run("am force-stop com.autonavi.amapauto");
    }

    /**
     * Builds one force-stop command for each non-empty package in the prevent list and sends them
     * all in a single root call. A null list sends nothing.
     */
    static void preventAutoStarting() {
        Context ctx = MyApplication.getContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        if (prefs.getBoolean("prevent_auto_starting", false)) {
            try {
                ToastUtils.showDebugToast(ctx, "prevent apps from starting");
                String[] preventList = AutorunManagerActivity.getPreventStartingList();
                if (preventList != null) {
                    ArrayList<String> commands = new ArrayList<>();

                    for (String pkg : preventList) {
                        if (pkg.length() > 0) {
                            commands.add("am force-stop " + pkg);
                        }
                    }

                    eu.chainfire.libsuperuser.Shell.SU.run(commands);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * getPackageInfo throws when the package is absent; that exception is swallowed, so the killer
     * thread starts only when the package exists.
     */
    static void startQqMusicCar() {
        Context ctx = MyApplication.getContext();

        try {
            PackageInfo pkg = ctx.getPackageManager().getPackageInfo("com.tencent.qqmusiccar", 0);
            if (pkg != null) {
                new Thread(new QqMusicKillerRunnable(ctx)).start();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Four gates must pass before the version check: custom meter on, road information on, a
     * Chinese locale and a matching head unit.
     */
    static void startRoadInformation() {
        Context ctx = MyApplication.getContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        if (!prefs.getBoolean("enable_custom_meter", false)) {
            return;
        }

        if (!prefs.getBoolean("enable_road_information", false)) {
            return;
        }

        if (!UrlBuilder.isChineseLocale()) {
            return;
        }

        if (!HeadUnitManager.getInstance().isMitsubishi()) {
            return;
        }

        // Version.compareTo against "4.3" decides the start. Under that ordering, "4.2" stays off
        // and "4.3" or later starts SpeedLimitStarter on a new thread.
        String amapVersion = SystemUtils.getPackageVersionName(ctx, "com.autonavi.amapauto");
        if (new Version(amapVersion).compareTo(new Version("4.3")) >= 0) {
            new Thread(new SpeedLimitStarter()).start();
        }
    }

    /**
     * Returns early for gear value 2, and needs both remote services. It selects camera 0, sets
     * the layer and configures it, then selects video source 2, applies an 800x480 layout at the
     * origin at 6 fps, and starts and shows the video in that order.
     */
    static void showRearCamera() {
        try {
            DebugLog.writeLog("showRearCamera(): MyApplication.gearInformation: " + MyApplication.gearInformation);

            if (MyApplication.gearInformation == 2) {
                return;
            }

            if (MyApplication.cameraService != null && MyApplication.videoService != null) {
                int camera_id = 0; // rear
                int layer = 1;
                int fps = 6;
                int splitWidth = 800;
                int splitHeight = 480;

                MyApplication.cameraService.selectCamera(camera_id);
                MyApplication.cameraService.setLayer(layer);
                MyApplication.cameraService.configure(new app.camera.CameraRequest(camera_id), new app.camera.CameraSettings(camera_id));

                VideoConfig videoConfig = new VideoConfig();
                videoConfig.setEnabled(true);
                videoConfig.setFlag(false);
                videoConfig.setFps(fps);
                videoConfig.setSize(splitWidth, splitHeight);
                videoConfig.setPosition(0, 0);

                MyApplication.videoService.selectSource(2);
                MyApplication.videoService.setLayout(videoConfig);


                MyApplication.videoService.startVideo();
                MyApplication.videoService.showVideo(videoConfig);
            }
        } catch (RemoteException ex) {
            DebugLog.writeLog(ex.toString());
        }

    }

    /**
     * Same gear-2 early return and same service check. It builds the same size and fps config,
     * without a position, and asks the video service to hide it.
     */
    static void hideRearCamera() {
        try {
            DebugLog.writeLog("hideRearCamera(): MyApplication.gearInformation: " + MyApplication.gearInformation);

            if (MyApplication.gearInformation == 2) {
                return;
            }

            if (MyApplication.cameraService != null && MyApplication.videoService != null) {
                int fps = 6;
                int splitWidth = 800;
                int splitHeight = 480;

                VideoConfig videoConfig = new VideoConfig();
                videoConfig.setEnabled(true);
                videoConfig.setFlag(false);
                videoConfig.setFps(fps);
                videoConfig.setSize(splitWidth, splitHeight);

                MyApplication.videoService.hideVideo(videoConfig);
            }
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
    }
    /**
     * keyState 1 counts as a long press, and the binding is looked up by key code and press type
     * together.
     */
    @SuppressLint("ApplySharedPref")
    void handleSteeringKey(int keyCode, int keyState) {
        boolean longPress = (keyState == 1);

        // Every press on matching head units is recorded for emergency detection, even while
        // remapping is paused.
        if (HeadUnitManager.getInstance().isMitsubishi()) {
            recordKeyPress(keyCode, Calendar.getInstance());
        }

        if (!MyApplication.remappingPaused) {
            KeyMapper.KeyBinding binding = MyApplication.keyMapper.findBinding(keyCode, longPress);

            if (binding == null) {
                return;
            }

            // Bindings are matched by exact string. The three licensed functions play the click
            // sound before the license check, so a press without the license still clicks and then
            // does nothing.
            if (binding.function.compareTo("special:restart_amapauto") == 0) {
                SystemUtils.stopNavi(this);
            } else if (binding.function.compareTo("special:enable_screen_cast") == 0) {
                SystemUtils.playClickSound(this);

                if (!LicenseManager.isProUnlocked(this, false)) {
                    return;
                }

                // commit() writes synchronously, so both values are stored before the posted task
                // runs. Screen cast also forces the custom meter on before toggling the cast flag.
                prefs.edit().putBoolean("enable_custom_meter", true).commit();

                prefs.edit().putBoolean("enable_screen_cast",
                        !prefs.getBoolean("enable_screen_cast", false)).commit();
                postTask(new ScreenCastTask(this));
            } else if (binding.function.compareTo("special:enable_custom_meter") == 0) {
                SystemUtils.playClickSound(this);

                if (!LicenseManager.isProUnlocked(this, false)) {
                    return;
                }

                // Flips the custom-meter flag, then notifies through the main handler.
                prefs.edit().putBoolean("enable_custom_meter",
                        !prefs.getBoolean("enable_custom_meter", false)).commit();
                postTask(new CustomMeterNotifier(this));
            } else if (binding.function.compareTo("special:play_road_information_voice") == 0) {
                SystemUtils.playClickSound(this);

                if (!LicenseManager.isProUnlocked(this, false)) {
                    return;
                }

                // Forces road information on, then flips the voice flag using a default of true.
                // On a fresh install the first press therefore turns the voice off.
                prefs.edit().putBoolean("enable_road_information", true).commit();

                prefs.edit().putBoolean("play_road_information_voice",
                        !prefs.getBoolean("play_road_information_voice", true)).commit();
                postTask(new MeterSettingsNotifier(this));
            } else if (binding.function.compareTo("special:free_memory") == 0) {
                SystemUtils.playClickSound(this);

                // The same free-memory routine is called in normal mode here and in turbo mode
                // (true) in the next branch.
                SystemUtils.freeMemory(this, false);
            } else if (binding.function.compareTo("special:free_memory_turbo") == 0) {
                SystemUtils.playClickSound(this);

                SystemUtils.freeMemory(this, true);
            } else if (binding.function.compareTo("special:screen_saver") == 0) {
                Intent intent = new Intent().setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                if (HeadUnitManager.getInstance().isMitsubishi()) {
                    showScreenSaver();
                } else {
                    eu.chainfire.libsuperuser.Shell.SU.run(new String[]{String.format("am start -n %s/%s",
                        "com.clarion.displayaudio.disclaimer", "com.clarion.displayaudio.disclaimer.activity.NoClockActivity")});
                }
            } else if (binding.function.compareTo("special:toggle_rear_camera") == 0) {
                toggleRearCamera();
            } else if (binding.function.compareTo("special:toggle_voice_assistant") == 0) {
                toggleVoiceAssistant(false);
            } else if (MyApplication.keyMapper.isMediaKey(binding.function)) {
                return;
            } else {
                // Any other function string is treated as a package name to launch. The click
                // plays only when a launch intent exists.
                Intent app = getPackageManager().getLaunchIntentForPackage(binding.function);
                if (app != null) {
                    SystemUtils.playClickSound(this);
                    startActivity(app);
                }
            }
        }
    }

    /**
     * Runs the launcher's clock activity through a root command on the shared AsyncTask pool, so
     * the caller does not wait; the result is not shown.
     */
    static void showScreenSaver() {
        RootCommandTask task = new RootCommandTask(MyApplication.getContext(), new String[] {
                "am start com.mitsubishielectric.ada.app.dalauncher/.InfoClockOpeningActivity"
        });
        task.setShowResult(false);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * isVideoOn() decides the direction: show when off, hide when on. Both remote services must be
     * present, and any exception is only printed.
     */
    public static void toggleRearCamera() {
        try {
            if (MyApplication.cameraService != null && MyApplication.videoService != null) {
                DebugLog.writeLog("isVideoOn(): " +  MyApplication.videoService.isVideoOn());
                if (!MyApplication.videoService.isVideoOn()) {
                    showRearCamera();
                } else {
                    hideRearCamera();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    @SuppressLint("SimpleDateFormat")
    public void onLocationChanged(Location location) {
        // Any non-null location marks GPS as fixed and broadcasts it as available before the
        // bearing and time handling run.
        if (location != null) {
            gpsFixed = true;

            Intent gpsStatus = new Intent("cn.talravan.hondahack.GPS_STATUS");
            gpsStatus.putExtra("available", true);
            sendBroadcast(gpsStatus);

            double x0 = lastLatitude;
            double y0 = lastLongitude;
            double x1 = location.getLatitude();
            double y1 = location.getLongitude();
            // A bearing is sent only when a previous fix exists. The current fix then becomes the
            // previous one, so each bearing covers the last two fixes.
            if (x0 != -1 && y0 != -1) {
                float bearing = bearingBetween(x0, y0, x1, y1);
                Intent update_bearing = new Intent("cn.talravan.hondahack.UPDATE_BEARING");
                update_bearing.putExtra("bearing", bearing);
                sendBroadcast(update_bearing);
            }
            lastLatitude = x1;
            lastLongitude = y1;

            // sync time with GPS, once only
            if (gpsTimeSyncPending && prefs.getBoolean("auto_calibrate_time", false)) {
                try {
                    String provider = location.getProvider();
                    if (provider != null && provider.equals("gps")) {
                        gpsTimeSyncPending = false;

                        long timestamp = location.getTime();
                        DebugLog.writeLog("time: " + timestamp);
                        TimeZone tz = TimeZone.getDefault();
                        // The raw offset is printed in whole hours; for example, 28800000 ms logs
                        // as +8.
                        DebugLog.writeLog(String.format("time zone: %s (%+d)", tz.getID(), tz.getRawOffset() / 3600000));
                        String command;
                        // On matching units, SimpleDateFormat uses the default time zone, so the
                        // UTC timestamp is written directly as local time. The other branch adds
                        // the raw offset by hand, which leaves out any daylight-saving shift.
                        // Example: 12:00 UTC with a +8 h offset becomes 20:00.
                        if (HeadUnitManager.getInstance().isMitsubishi()) {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd.HHmmss");
                            command = String.format("date -s %s", sdf.format(timestamp));
                        } else {
                            // add the raw time zone offset to get the local time for "date -s"
                            timestamp += tz.getRawOffset();

                            // Read in UTC, so the offset added above is applied once.
                            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                            c.clear(Calendar.ZONE_OFFSET);
                            c.setTimeInMillis(timestamp);
                            command = String.format("date -s %4d%02d%02d.%02d%02d%02d",
                                    c.get(Calendar.YEAR),
                                    c.get(Calendar.MONTH) + 1, // month index begins at zero
                                    c.get(Calendar.DAY_OF_MONTH),
                                    c.get(Calendar.HOUR_OF_DAY),
                                    c.get(Calendar.MINUTE),
                                    c.get(Calendar.SECOND));
                        }

                        DebugLog.writeLog(command);
                        // The root command runs on the AsyncTask thread pool, so the callback
                        // returns at once and no result is shown.
                        RootCommandTask task = new RootCommandTask(this, new String[]{
                                command
                        });
                        task.setShowResult(false);
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } catch (Exception e) {
                    DebugLog.writeLog(e.toString());
                }
            }
        }
    }

    /**
     * Computes the initial great-circle bearing in degrees, in the range -180 to 180, with 0 as
     * north and 90 as east. Example: from (0,0) to (1,0), dy is 0, giving atan2(0, sin 1°) = 0.
     * From (0,0) to (0,1), it is atan2(sin 1°, 0) = 90.
     */
    float bearingBetween(double startLatitude, double startLongitude, double endLatitude, double endLongitude) {
        double x0, x1, dy;

        x0 = Math.toRadians(startLatitude);
        x1 = Math.toRadians(endLatitude);
        dy = Math.toRadians(endLongitude - startLongitude);
        double bearing = Math.atan2(Math.sin(dy) * Math.cos(x1),
                Math.cos(x0) * Math.sin(x1) - Math.sin(x0) * Math.cos(x1) * Math.cos(dy));
        return (float) Math.toDegrees(bearing);
    }

    /**
     * LocationListener requires these provider callbacks; provider changes are not acted on here.
     */
    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * The controller is created on first use and kept until stopStartupVideo. HMI start passes
     * null as the video.
     */
    public void playStartupVideo(String video) {
        if (startupVideoPlayer == null) {
            startupVideoPlayer = new StartupVideoController(this);
        }
        startupVideoPlayer.show(video);
    }

    /**
     * A locker is created only when locking is first needed. Unlocking before any lock returns
     * without creating one.
     */
    public void setForcePortrait(boolean forcePortrait) {
        if (orientationLocker == null) {
            if (!forcePortrait) {
                return;
            }

            orientationLocker = new OrientationLocker(this);
        }

        if (forcePortrait) {
            orientationLocker.lock();
        } else {
            orientationLocker.unlock();
        }
    }

    /**
     * Hides the controller and drops it, so the next play builds a new one.
     */
    public void stopStartupVideo() {
        if (startupVideoPlayer != null) {
            startupVideoPlayer.hide();
            startupVideoPlayer = null;
        }
    }

    /**
     * A single instance is registered, so its fields persist across broadcasts. Without a handler
     * argument, onReceive runs on the main thread.
     */
    class ServiceActionReceiver extends BroadcastReceiver {

        final MyService service = MyService.this;

        /**
         * Holds at most one pending 30 s audio-focus timeout; each new request replaces it.
         */
        Timer navVolumeTimer;
        /**
         * Shared by the driver and passenger seat-belt alarms, so they throttle each other.
         */
        long lastSeatBeltAlarm = 0;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            DebugLog.writeLog(action);
            if (action.equals("cn.talravan.hondahack.PLAY_STARTUP_VIDEO")) {
                String file = intent.getStringExtra("file");
                playStartupVideo(file);
            } else if (action.equals("cn.talravan.hondahack.STOP_STARTUP_VIDEO")) {
                stopStartupVideo();
            } else if (action.equals("cn.talravan.hondahack.UPDATE_ORIENTATION_LOCK")) {
                boolean forcePortrait = intent.getBooleanExtra("force_portrait", false);
                setForcePortrait(forcePortrait);
            } else if (action.equals("com.mitsubishielectric.ada.appservice.powermanager.ACTION_HMI_SERVICE_START")) {
                // A new HMI session resets the disclaimer and memory flags and starts the
                // music-package killer. It plays the default startup video if that is enabled.
                hmiStarted = true;
                disclaimerShown = false;
                cleaningMemory = false;
                startQqMusicCar();
                if (prefs.getBoolean("enable_startup_video", false)) {
                    playStartupVideo(null);
                }

            } else if (action.equals("com.mitsubishielectric.ada.appservice.powermanager.ACTION_HMI_SERVICE_RESTART")) {
                new Thread(new StopNaviTask(this)).start();
            } else if (action.equals("com.mitsubishielectric.ada.appservice.powermanager.ACTION_HMI_SERVICE_STOP") ||
                    action.equals("com.mitsubishielectric.ada.appservice.powermanager.ACTION_HMI_SERVICE_STOP_D")) {
                // ServiceRunnable runs inline, so its work finishes before the process kills
                // itself.
                shuttingDown = true;
                new ServiceRunnable(this).run();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            } else if (action.equals("cn.talravan.hondahack.SHOW_DISCLAIMER")) {
                // Only records that the disclaimer is showing.
                disclaimerShown = true;
                return;
            } else if (action.equals("cn.talravan.hondahack.HIDE_DISCLAIMER")) {
                // Hiding the disclaimer starts memory cleaning, then checks free storage against
                // the threshold before starting the delayed init.
                cleaningMemory = true;

                // check free space
                int threshold = 0;
                try {
                    int def = context.getResources().getInteger(R.integer.clean_internal_sd_threshold_default);
                    // The stored value is scaled by ten; for example, 20 gives a threshold of 200.
                    // If reading it fails, the threshold stays 0, so the cleaner opens only when
                    // getSdcardFreeMb() returns 0 or less.
                    threshold = prefs.getInt("clean_internal_sd_threshold2", def) * 10;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // When the cleaner activity opens, this broadcast does not start
                // DelayedServiceInit.
                if (OptimizeActivity.getSdcardFreeMb() <= threshold) {
                    Intent showCleaner = new Intent(context, CleanInternalSdActivity.class);
                    showCleaner.putExtra("threshold", threshold);
                    showCleaner.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    startActivity(showCleaner);
                    return;
                }
                new Thread(new DelayedServiceInit(this)).start();
            } else if (action.equals("cn.talravan.hondahack.REQUEST_AUDIO_FOCUS") || action.equals("nav.audio.requestFocus")) {
                if (!prefs.getBoolean("enable_nav_volume_control", false)) {
                    return;
                }

                if (prefs.getBoolean("fake_source_type_for_all_sources", false)) {
                    return;
                }

                // Cancelling any earlier timer leaves only the newest 30 s PauseTimeoutTask
                // pending.
                if (navVolumeTimer != null) {
                    navVolumeTimer.cancel();
                    navVolumeTimer = null;
                }

                navVolumeTimer = new Timer();
                navVolumeTimer.schedule(new PauseTimeoutTask(this, context), 30000);

                navVolumeDucked = true;
                AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
                float volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int volume_decrease = prefs.getInt("music_volume_decrease", 6);

                // At most the whole range, so a decrease beyond it or a fixed volume still ends.
                for (int step = 0; step < maxVolume && am.getStreamVolume(AudioManager.STREAM_MUSIC) > maxVolume - volume_decrease; step++) {
                    am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
                }
            } else if (action.equals("cn.talravan.hondahack.ABANDON_AUDIO_FOCUS") || action.equals("nav.audio.abandomFocus")) {
                if (!prefs.getBoolean("enable_nav_volume_control", false)) {
                    return;
                }

                if (prefs.getBoolean("fake_source_type_for_all_sources", false)) {
                    return;
                }

                // Abandoning focus only cancels the timeout and clears the flag; the volume is not
                // raised here.
                if (navVolumeTimer != null) {
                    navVolumeTimer.cancel();
                    navVolumeTimer = null;
                }
                navVolumeDucked = false;
            } else if (action.equals("cn.talravan.hondahack.DECREASE_VOLUME")) {
                // Camera ducking uses its own enable key and its own decrease amount,
                // music_volume_decrease2, with no timeout.
                if (!prefs.getBoolean("enable_camera_volume_control", false)) {
                    return;
                }

                musicVolumeDucked = true;
                AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
                float volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int volume_decrease = prefs.getInt("music_volume_decrease2", 6);
                // At most the whole range, so a decrease beyond it or a fixed volume still ends.
                for (int step = 0; step < maxVolume && am.getStreamVolume(AudioManager.STREAM_MUSIC) > maxVolume - volume_decrease; step++) {
                    am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
                }
            } else if (action.equals("cn.talravan.hondahack.RESTORE_VOLUME")) {
                musicVolumeDucked = false;
            } else if (action.equals("cn.talravan.hondahack.NOTIFICATION")) {
                try {
                    ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                    // Looks through up to 10 running tasks for one whose top activity belongs to
                    // this app and moves it to the front. If there is none, MainActivity starts in
                    // a new task.
                    List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(10);

                    if (taskList != null && taskList.size() > 0) {
                        int size = taskList.size();
                        for (int i = 0; i < size; i++) {
                            if (taskList.get(i).topActivity.getPackageName().equals("cn.talravan.hondahack")) {
                                am.moveTaskToFront(taskList.get(i).id, 0);
                                return;
                            }
                        }
                    }

                    startActivity(new Intent(context, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (Exception ex) {
                    DebugLog.writeLog(ex.toString());
                }
            } else if (action.equals("cn.talravan.hondahack.SET_SOURCE")) {
                int source = intent.getIntExtra("source", 0);
                // The listed source values are ignored, so audioSource keeps its earlier value. A
                // missing extra stores 0.
                switch (source) {
                    case 4:
                    case 12:
                    case 49:
                    case 53:
                    case 54:
                    case 59:
                        break;
                    default:
                        MyApplication.audioSource = source;
                        DebugLog.writeLog("set source: " + MyApplication.audioSource);
                }
            } else if (action.equals("cn.talravan.hondahack.SOURCE_CHANGED")) {
                int source = intent.getIntExtra("source", 0);
                switch (source) {
                    case 4:
                    case 12:
                    case 49:
                    case 53:
                    case 54:
                    case 59:
                        break;
                    default:
                        MyApplication.audioSource = source;
                        DebugLog.writeLog("source changed: " + MyApplication.audioSource);
                }
            } else if (action.equals("cn.talravan.hondahack.CHANGE_SOURCE_TEST")) {
                int source = intent.getIntExtra("source", 0);
                // The test action broadcasts any source without filtering.
                MyApplication.broadcastSource(source);
            } else if (action.equals("cn.talravan.hondahack.SB_ALARM_D")) {
                if (!prefs.getBoolean("play_seat_belt_alarm", false)) {
                    return;
                }

                // Example: a driver alarm at 0 s and a passenger alarm at 10 s, so the second is
                // dropped; one at 16 s plays.
                if (SystemClock.elapsedRealtime() - lastSeatBeltAlarm < 15000) {
                    // play the seat belt alarm at most once every 15 seconds
                    return;
                }
                lastSeatBeltAlarm = SystemClock.elapsedRealtime();

                SystemUtils.playRawResource(context, R.raw.sb_alarm_d);
            } else if (action.equals("cn.talravan.hondahack.SB_ALARM_P")) {
                if (!prefs.getBoolean("play_seat_belt_alarm", false)) {
                    return;
                }

                if (SystemClock.elapsedRealtime() - lastSeatBeltAlarm < 15000) {
                    // play the seat belt alarm at most once every 15 seconds
                    return;
                }
                lastSeatBeltAlarm = SystemClock.elapsedRealtime();

                SystemUtils.playRawResource(context, R.raw.sb_alarm_p);
            } else if (action.equals("cn.talravan.hondahack.HB_RELEASE_A")) {
                if (!prefs.getBoolean("play_hand_brake_alarm", false)) {
                    return;
                }

                // The hand-brake and low-voltage alarms have no throttle and play on every
                // broadcast while enabled.
                SystemUtils.playRawResource(context, R.raw.hb_release_a);
            } else if (action.equals("cn.talravan.hondahack.HB_RELEASE_M")) {
                if (!prefs.getBoolean("play_hand_brake_alarm", false)) {
                    return;
                }

                SystemUtils.playRawResource(context, R.raw.hb_release_m);
            } else if (action.equals("cn.talravan.hondahack.LB_ALARM1")) {
                if (!prefs.getBoolean("play_low_voltage_alarm", false)) {
                    return;
                }

                SystemUtils.playRawResource(context, R.raw.lb_alarm1);
            } else if (action.equals("cn.talravan.hondahack.LB_ALARM2")) {
                if (!prefs.getBoolean("play_low_voltage_alarm", false)) {
                    return;
                }

                SystemUtils.playRawResource(context, R.raw.lb_alarm2);
            } else if (action.equals("cn.talravan.hondahack.PLAY_START_DISPLAYING_ROAD_INFORMATION_VOICE")) {
                // Road-information voices need both voiceGuidanceAllowed and the voice preference,
                // which defaults to on.
                if (!voiceGuidanceAllowed) {
                    return;
                }

                if (!prefs.getBoolean("play_road_information_voice", true)) {
                    return;
                }

                SystemUtils.playRawResource(context, R.raw.start_displaying_road_information);
            } else if (action.equals("cn.talravan.hondahack.PLAY_SPEED_LIMIT_VOICE")) {
                if (!voiceGuidanceAllowed) {
                    return;
                }

                if (!prefs.getBoolean("play_road_information_voice", true)) {
                    return;
                }

                SystemUtils.playRawResource(context, R.raw.speed_limit_exceeded);
            } else if (action.equals("cn.talravan.hondahack.PLAY_CAMERA_VOICE")) {
                if (!voiceGuidanceAllowed) {
                    return;
                }

                if (!prefs.getBoolean("play_road_information_voice", true)) {
                    return;
                }

                int resId = 0;
                int dist = intent.getIntExtra("dist", 0);
                int limit = intent.getIntExtra("speed", 0);

                // Only three distance bands have clips: 50–99, 100–199 and 500–599. Any positive
                // speed picks the speed-camera clip. Example: dist 120 with speed 60 plays the 100
                // m speed clip, while dist 300 plays nothing.
                if (dist >= 50 && dist < 100) {
                    if (limit > 0) {
                        resId = R.raw.speed_camera_50_m;
                    } else {
                        resId = R.raw.other_camera_50_m;
                    }
                } else if (dist >= 100 && dist < 200) {
                    if (limit > 0) {
                        resId = R.raw.speed_camera_100_m;
                    } else {
                        resId = R.raw.other_camera_100_m;
                    }
                } else if (dist >= 500 && dist < 600) {
                    if (limit > 0) {
                        resId = R.raw.speed_camera_500_m;
                    } else {
                        resId = R.raw.other_camera_500_m;
                    }
                }

                if (resId != 0) {
                    SystemUtils.playRawResource(context, resId);
                }
            } else if (action.equals("cn.talravan.hondahack.TOGGLE_REAR_CAMERA")) {
                toggleRearCamera();
            } else if (action.equals("cn.talravan.hondahack.VOICE_ASSISTANT")) {
                toggleVoiceAssistant(false);
            } else if (action.equals("cn.talravan.hondahack.VOICE_ASSISTANT_SIMULATE")) {
                toggleVoiceAssistant(true);
            } else if (action.equals("cn.talravan.hondahack.VOICE_ASSISTANT_SET_STATE")) {
                // The state extra defaults to 0 when it is missing.
                int enabled = intent.getIntExtra("state", 0);
                VoiceAssistant.getInstance().setState(enabled);
            } else if (action.equals("cn.talravan.hondahack.SHOW_METER")) {
                // The overlay is created on first show with the receiver's context. Hiding keeps
                // the instance for reuse.
                if (meterOverlay == null) {
                    meterOverlay = new MeterOverlay(context);
                }
                meterOverlay.show();
            } else if (action.equals("cn.talravan.hondahack.HIDE_METER")) {
                if (meterOverlay != null) {
                    meterOverlay.hide();
                }
            } else if (action.equals("cn.talravan.hondahack.AMAPAUTO_CREATE")) {
                voiceGuidanceAllowed = false;
            } else if (action.equals("cn.talravan.hondahack.AMAPAUTO_DESTROY")) {
                // Navigation shutdown is handled by ServiceRestartTask on a new thread.
                new Thread(new ServiceRestartTask(this)).start();
            } else if (action.equals("android.location.GPS_FIX_CHANGE")) {
                // The system fix flag overrides the one set in onLocationChanged and is sent on to
                // listeners as GPS availability.
                gpsFixed = intent.getBooleanExtra("enabled", false);
                DebugLog.writeLog("gpsFixed: " + gpsFixed);

                Intent gpsStatus = new Intent("cn.talravan.hondahack.GPS_STATUS");
                gpsStatus.putExtra("available", gpsFixed);
                sendBroadcast(gpsStatus);
            }
        }
    }
}
