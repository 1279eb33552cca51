/*
 * Runs as the app's Application object. At start it starts and binds MyService, loads key bindings
 * into keyMapper and launches long-running background pollers. One poller watches the foreground
 * activity once a second to auto-confirm a disclaimer screen and to toggle orientation lock and
 * volume around dialogs and camera screens. Another kills the amapPackage process while its
 * offline map config is missing. On isClarion() units a logcat reader turns steering-key log lines
 * into media key events or service calls and tracks the audio source. State shared with other
 * classes and these threads sits in static fields, so onCreate must run before any static helper.
 */
package cn.talravan.hondahack;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import app.lanreren.AvApService;
import app.camera.CameraApService;
import app.vehicleinfo.VehicleBatteryListener;
import app.vehicleinfo.VehicleFcanListener;
import app.vehicleinfo.VehicleGearListener;
import app.vehicleinfo.VehicleIgListener;
import app.vehicleinfo.VehicleIgnitionListener;
import app.vehicleinfo.VehicleInfoManagerService;
import app.video.VideoService;
import cn.talravan.utils.AmapOfflineHelper;
import cn.talravan.utils.DebugLog;
import cn.talravan.utils.HeadUnitManager;
import cn.talravan.utils.MountHelper;
import cn.talravan.utils.NotificationHelper;
import cn.talravan.utils.SystemUtils;
import cn.talravan.utils.ToastUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Also serves as the ServiceConnection for MyService: onServiceConnected stores the proxy in
 * static carService and onServiceDisconnected sets it back to null, so getCarService() returns
 * null before the bind completes, after the service dies, or when onCreate skipped the bind.
 */
public final class MyApplication extends eu.chainfire.libsuperuser.Application implements ServiceConnection {

    private static final String logTag="MyApplication";
    static IMyService carService;
    /**
     * Set first thing in onCreate; getContext, sendKeyEvent, isSourceActive and broadcastSource
     * all read it, so calling them before Application.onCreate sees a null context.
     */
    static Context appContext;
    /**
     * While this is null, getLastSource returns 255, and isSourceActive's getStatus call throws,
     * which its catch turns into the cached audioSource comparison.
     */
    static AvApService sourceService;
    public static VehicleInfoManagerService vehicleInfoService;
    public static CameraApService cameraService;
    public static VideoService videoService;

    /**
     * Raw source ids compared against audioSource and against sourceService.getStatus();
     * isMitsubishi() units test for AUDIOSOURCE_IPOD, other units for AUDIOSOURCE_FM.
     */
    static final int AUDIOSOURCE_IPOD = 0x2B;
    static final int AUDIOSOURCE_FM = 0x2D;

    /**
     * Starts as AUDIOSOURCE_IPOD; on isClarion() units onCreate replaces it with the stored
     * "audio_source" pref (default AUDIOSOURCE_FM), and LogcatMonitor then overwrites and persists
     * it whenever a mode log line arrives.
     */
    public static int audioSource=AUDIOSOURCE_IPOD;
    public static KeyMapper keyMapper;
    /**
     * Written by the logcat reader thread; RemapKeysActivity resets lastKey to -1 before it
     * waits for a key. lastKeyLongPress stays true from a repeat-1
     * ACTION_DOWN until the next repeat-0 ACTION_DOWN, so the ACTION_UP that ends a long press is
     * ignored.
     */
    public static int lastKey=-1;
    public static Boolean lastKeyLongPress = false;
    /**
     * When true, LogcatMonitor still records lastKey and lastKeyLongPress but sends no key event
     * and makes no configure call.
     */
    public static Boolean remappingPaused = false;
    public static Boolean emergencyModeStarted = false;

    VehicleGearListener gearListener=new GearInfoListener(this);
    VehicleBatteryListener batteryListener=new VoltageWatcher(this);
    VehicleFcanListener fcanListener=new SpeedMeterCallback(this);
    VehicleIgListener igListener=new IgStatusListener(this);
    VehicleIgnitionListener ignitionListener=new IgnitionStateListener(this);

    /**
     * Held in a field because SharedPreferences keeps its change listeners only weakly; a local
     * listener could be collected and stop firing. The same reference is needed to unregister in
     * onTerminate.
     */
    SharedPreferences.OnSharedPreferenceChangeListener prefChangeListener = new PrefChangeListener(this);

    /**
     * Runs on THREAD_POOL_EXECUTOR and never finishes, so it holds one pool thread for the life of
     * the process.
     */
    class DisclaimerWatcher extends AsyncTask<Void, Void, Void> {

        Context context;

        public DisclaimerWatcher(Context context) {
            this.context = context;
        }

        /**
         * Asks ActivityManager for the single most recent task and returns its top activity's
         * class name; returns "none" when the list is null or empty or when any exception is
         * thrown, so callers can compare with equals without a null check.
         */
        String getTopActivity() {
            String topActivityName="none";
            try {
                ActivityManager am = (ActivityManager) context
                        .getSystemService(ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> taskInfos = am
                        .getRunningTasks(1);
                if (taskInfos !=null && taskInfos.size() >0) {

                    ComponentName topActivity =

                            taskInfos.get(0).topActivity;
                    topActivityName=topActivity.getClassName();
                }
            }
            catch(Exception ex)
            {
                DebugLog.writeLog(ex.toString());
            }
            return topActivityName;
        }

        /**
         * Does nothing unless the "auto_confirm_agreement" pref is on. Otherwise opens a root
         * shell, injects one tap at (x, y), waits for the shell to end, then broadcasts
         * HIDE_DISCLAIMER. If su cannot be run or the wait fails, the exception is printed and no
         * broadcast is sent.
         */
        private void tapScreen(int x, int y)
        {
            if(!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("auto_confirm_agreement", false)) return;
            ToastUtils.showDebugToast(context, "auto confirm");
            try {
                Process process = Runtime.getRuntime().exec("su");
                DataOutputStream os = new DataOutputStream(process.getOutputStream());
                os.writeBytes(String.format("/system/bin/input tap %d %d\n", x, y));
                // The trailing exit ends the su shell so process.waitFor() returns once the tap
                // command has run.
                os.writeBytes("exit\n");
                os.flush();
                os.close();
                process.waitFor();

                Intent intent = new Intent("cn.talravan.hondahack.HIDE_DISCLAIMER");
                MyApplication.getContext().sendBroadcast(intent);
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Endless poll of the foreground activity, roughly every 2 s (one sleep at the top of each
         * pass and one at the bottom). lastActivity, showingDialog and pressedVolumeDown hold
         * state between passes, so each broadcast fires on an edge, not on every pass.
         */
        protected Void watchDisclaimer(Void... params) {
            String disclaimerActivityName = "com.clarion.displayaudio.disclaimer.activity.DisclaimerActivity";
            String lastActivity = null;
            Boolean showingDialog = false;
            Boolean pressedVolumeDown = false;

            if(MountHelper.isFixSdcardWritePermissionEnabled(context)) MountHelper.startInitMountRw();

            // Changes which activity class counts as the disclaimer; the name is compared for
            // equality, not containment, in the branch below.
            if(HeadUnitManager.getInstance().isMitsubishi())
            {
                disclaimerActivityName = "com.mitsubishielectric.ada.app.dalauncher.OpeningDivideActivity";
            }

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Label targeted by continue outer inside the disclaimer handling, which skips the
            // bottom sleep and goes straight back to polling.
            outer:
            while(true) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                String name = getTopActivity();

                // Logs and toasts only on a change, so an activity that stays on top produces one
                // message, not one a second.
                if(!name.equals(lastActivity))
                {
                    DebugLog.logMessage(name);
                    ToastUtils.showDebugToast(context, name);
                    lastActivity = name;
                }

                // While a root prompt or the package installer is on top, portrait lock is lifted:
                // a false broadcast on entering and a true broadcast on leaving, both only when
                // "force_portrait" is set. showingDialog makes each fire once per appearance.
                if("eu.chainfire.supersu.PromptActivity".equals(name) || "com.android.packageinstaller.PackageInstallerActivity".equals(name))
                {
                    if(!showingDialog)
                    {
                        showingDialog = true;
                        if (prefs.getBoolean("force_portrait", false)) {
                            Intent intent = new Intent("cn.talravan.hondahack.UPDATE_ORIENTATION_LOCK");
                            intent.putExtra("force_portrait", false);
                            sendBroadcast(intent);
                        }
                    }
                } else {
                    if (showingDialog) {
                        if (prefs.getBoolean("force_portrait", false)) {
                            Intent intent = new Intent("cn.talravan.hondahack.UPDATE_ORIENTATION_LOCK");
                            intent.putExtra("force_portrait", true);
                            sendBroadcast(intent);
                        }
                        showingDialog = false;
                    }
                }

                // Edge-triggered volume handling on isMitsubishi() units: DECREASE_VOLUME once
                // when either camera activity comes to the top, RESTORE_VOLUME once when neither
                // is. Matching uses contains, so any class name containing either string counts.
                if (HeadUnitManager.getInstance().isMitsubishi() && prefs.getBoolean("enable_camera_volume_control", false)) {
                    if (!pressedVolumeDown) {
                        if (name.contains("com.mitsubishielectric.ada.app.camera.activity.RearWideCameraDisplayActivity") || name.contains("com.mitsubishielectric.ada.app.camera.activity.MvcDisplayActivity")) {
                            pressedVolumeDown = true;
                            Intent intent = new Intent("cn.talravan.hondahack.DECREASE_VOLUME");
                            sendBroadcast(intent);
                        }
                    } else {
                        if (!name.contains("com.mitsubishielectric.ada.app.camera.activity.RearWideCameraDisplayActivity") && !name.contains("com.mitsubishielectric.ada.app.camera.activity.MvcDisplayActivity")) {
                            pressedVolumeDown = false;
                            Intent intent = new Intent("cn.talravan.hondahack.RESTORE_VOLUME");
                            sendBroadcast(intent);
                        }
                    }
                }

                // Announces the disclaimer, then waits "auto_confirm_agreement_delay" seconds
                // before tapping; with the default of 2 the sleep is 2 * 1000 = 2000 ms. The pref
                // must be stored as an int for getInt.
                if(HeadUnitManager.getInstance().isClarion() && disclaimerActivityName.equals(name))
                {
                    ToastUtils.showDebugToast(context, "found agreement activity");
                    Intent intent = new Intent("cn.talravan.hondahack.SHOW_DISCLAIMER");
                    getContext().sendBroadcast(intent);
                    try {
                        Thread.sleep(PreferenceManager.getDefaultSharedPreferences(context).getInt("auto_confirm_agreement_delay", 2) * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Repeats tap then wait until the disclaimer leaves the top. Because tapScreen
                    // returns early while "auto_confirm_agreement" is off, this loop then just
                    // polls until the user dismisses the screen, keeping this thread here
                    // meanwhile.
                    while(true) {
                        if(disclaimerActivityName.equals(getTopActivity())){
                            // Fixed screen coordinates handed to input tap; a different screen
                            // layout needs different numbers here.
                            tapScreen(400, 340);
                        }
                        boolean disclaimerGone = false;
                        int x = 0;
                        // Polls once a second for up to 5 s. disclaimerGone becomes true as soon as the
                        // disclaimer is no longer on top.
                        for (x = 0; x < 5; x++) {
                            try {
                                Thread.sleep(1000);
                                if(!disclaimerActivityName.equals(getTopActivity()))
                                {
                                    disclaimerGone = true;
                                    break;
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        // After the disclaimer goes, an opening or camera activity on top sends
                        // control back to polling without an auto start. Otherwise it waits, one
                        // second at a time, while a camera activity is on top, then calls
                        // MyService.autoStartApp and breaks out to the bottom sleep.
                        if (disclaimerGone) {
                            String activity = getTopActivity();
                            if("com.mitsubishielectric.ada.app.dalauncher.OpeningActivity".equals(activity))
                            {
                                continue outer;
                            }
                            if(activity.contains("com.mitsubishielectric.ada.app.camera.activity")) {
                                continue outer;
                            }
                            while (true) {
                                activity = getTopActivity();
                                if (activity.contains("com.mitsubishielectric.ada.app.camera.activity")) {
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    break;
                                }
                            }
                            if(HeadUnitManager.getInstance().isClarion()) MyService.autoStartApp();
                            break;
                        }
                    }
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            return watchDisclaimer(params);
        }
    }

    /**
     * Every 2 s, when "auto_kill_amap2" is on, amapPackage is installed below version 4 and
     * AmapOfflineHelper.dataPath is an absolute path, checks for the offline map config. While it
     * is missing, a running process is killed and the launcher brought forward; when it returns,
     * one "media mounted" notice is posted.
     */
    class AmapKiller extends AsyncTask<Void, Void, Void>{
        Context context;
        final String amapPackage="com.autonavi.amapauto";

        public AmapKiller(Context context) {
            this.context = context;
        }

        protected Void watchAmap(Void... params) {
            SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(getContext());
            // set once the amap process was killed because its offline data was unavailable
            boolean mediaUnmounted = false;

            // One-time check at start. Because of the && order, loadDataPathFromPrefs runs
            // whenever the app is installed and older than version 4, even with the pref off; the
            // toast appears only if that load reports false and the pref is on.
            if(AmapOfflineHelper.isAmapInstalled(context) && !AmapOfflineHelper.isAmapVersion4OrLater(context) && !AmapOfflineHelper.loadDataPathFromPrefs(context) && prefs.getBoolean("auto_kill_amap2", false)) {
                ToastUtils.showDebugToast(context, context.getString(R.string.amap_offline_data_path_error));
            }

            while(true) {
                try {
                    if(prefs.getBoolean("auto_kill_amap2", false) && AmapOfflineHelper.isAmapInstalled(context) && !AmapOfflineHelper.isAmapVersion4OrLater(context) && AmapOfflineHelper.dataPath != null && AmapOfflineHelper.dataPath.startsWith("/")) {
                        if(!AmapOfflineHelper.hasOfflineMapConfig(context))
                        {
                            DebugLog.logMessage("amap offline data path not available.");
                            // On a version mismatch it only notifies and retries in 2 s, without
                            // killing the process or exporting prefs.
                            if(!AmapOfflineHelper.isAmapVersionMatched(context)){
                                NotificationHelper.showNotification(context, logTag, getString(R.string.amap_version_changed));
                                Thread.sleep(2000);
                                continue;
                            }
                            if(SystemUtils.isProcessRunning(context, amapPackage)) {
                                NotificationHelper.showNotification(context, logTag, getString(R.string.media_unmounted));

                                ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
                                am.killBackgroundProcesses(amapPackage);

                                try {
                                    List<ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(1);
                                    if (taskInfos != null && taskInfos.size() > 0) {
                                        ComponentName topActivity = taskInfos.get(0).topActivity;
                                        // If the task on top still belongs to amapPackage after
                                        // the kill request, the home screen is started so the user
                                        // leaves it.
                                        if(topActivity.getPackageName().compareToIgnoreCase(amapPackage) == 0)
                                        {
                                            Intent i = new Intent(Intent.ACTION_MAIN);
                                            i.addCategory(Intent.CATEGORY_HOME);
                                            // FLAG_ACTIVITY_NEW_TASK is required because
                                            // startActivity is called from the Application
                                            // context, not from an Activity.
                                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(i);
                                        }
                                    }
                                }catch(Exception ex){
                                    DebugLog.writeLog(ex.toString());
                                }
                                // Set only when a running process was handled, so the "media
                                // mounted" notice below follows only such a kill, not every config
                                // change.
                                mediaUnmounted = true;
                            }
                            // Runs on every 2 s pass while the config is missing, whether or not
                            // anything was killed.
                            AmapOfflineHelper.exportAmapPrefs(context);
                            Thread.sleep(2000);
                            continue;
                        }
                        if(mediaUnmounted) {
                            mediaUnmounted = false;
                            NotificationHelper.showNotification(context, logTag, getString(R.string.media_mounted));
                        }
                    }
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            return watchAmap(params);
        }
    }

    class LogcatMonitor extends AsyncTask<Void, Void, Void> {
        Context context;
        public LogcatMonitor(Context context) {

            this.context = context;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());

        /**
         * Tries "YYYY-MM-DD hh:mm:ss" first, then "MM-DD hh:mm:ss", the form logcat -v time
         * prints, taking the year from startTime. Example: "03-15 08:30:05" yields startTime's
         * year, March 15, 08:30:05. Returns null when neither pattern matches.
         */
        Calendar parseLogTime(Calendar startTime, String timeStr)
        {
            Pattern pattern = Pattern.compile("([0-9]+)-([0-9]+)-([0-9]+) ([0-9]+):([0-9]+):([0-9]+)");
            Pattern pattern2 = Pattern.compile("([0-9]+)-([0-9]+) ([0-9]+):([0-9]+):([0-9]+)");
            int year = 0;
            int month = 0;
            int day = 0;
            int hour = 0;
            int minute = 0;
            int second = 0;
            Boolean matched = false;

            try {
                Matcher matcher = pattern.matcher(timeStr);
                if (matcher.find()) {
                    matched = true;
                    year = Integer.parseInt(matcher.group(1));
                    month = Integer.parseInt(matcher.group(2));
                    day = Integer.parseInt(matcher.group(3));
                    hour = Integer.parseInt(matcher.group(4));
                    minute = Integer.parseInt(matcher.group(5));
                    second = Integer.parseInt(matcher.group(6));
                } else {
                    matcher = pattern2.matcher(timeStr);
                    if (matcher.find()) {
                        matched = true;
                        year = startTime.get(Calendar.YEAR);
                        month = Integer.parseInt(matcher.group(1));
                        day = Integer.parseInt(matcher.group(2));
                        hour = Integer.parseInt(matcher.group(3));
                        minute = Integer.parseInt(matcher.group(4));
                        second = Integer.parseInt(matcher.group(5));
                    }
                }
            }
            catch(NumberFormatException ex) {
                ex.printStackTrace();
            }
            if (!matched) return null;
            // set() does not touch MILLISECOND, so the result keeps the current clock's
            // milliseconds; only whole seconds come from the log line.
            Calendar result = Calendar.getInstance();
            result.set(year, month - 1, day, hour, minute, second);
            return result;
        }

        Queue<Object> pendingEvents = new LinkedList<Object>();

        /**
         * Outer loop: clear the log buffer, start logcat, read lines until the stream ends or
         * fails, destroy the process, wait 1 s, start again. programStartTime is taken fresh on
         * each start, and lines stamped at or before it are ignored, so a restart does not replay
         * old key presses.
         */
        protected Void readLogcat(Void... params) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
            Pattern focusPattern = Pattern.compile("([0-9\\- :]+).+type[ ]*=[ ]*([0-9]+), status[ ]*=[ ]*([0|2])");
            Pattern sourcePattern=Pattern.compile("([0-9\\- :]+).+getCurrentSource[ ]*:[ ]*([0-9]+)");
            Pattern keyPattern=Pattern.compile("([0-9\\- :]+).+sendBroadcast:.*ACTION_MEDIA_BUTTON.+KeyEvent.+action=ACTION_UP.+keyCode=KEYCODE_MEDIA.+scanCode=([0-9]+)");
            // Capture groups: 1 timestamp, 2 ACTION_DOWN or ACTION_UP, 3 scanCode (used as keyCode
            // below), 4 repeatCount.
            Pattern interruptKeyPattern = Pattern.compile("([0-9\\- :]+).+start interrupt key=KeyEvent.+action=(ACTION_DOWN|ACTION_UP).+keyCode=.+scanCode=([0-9]+).+repeatCount=([0-9]+).+eventTime=([0-9]+).+downTime=([0-9]+)");
            Pattern modePattern = Pattern.compile("([0-9\\- :]+).+PandoraController.+getCurrentMode:([0-9]+)");
            Pattern modePattern2 = Pattern.compile("([0-9\\- :]+).+mAudioModeService\\.getCurrentMode[ \t]+is[ \t]+([0-9]+)");

            // -v time puts an "MM-DD hh:mm:ss.mmm" prefix on each line, which parseLogTime's
            // second pattern reads; "*:S" silences every tag not listed, so only these tags at
            // their stated levels reach the reader.
            String cmd="logcat -v time StrgSwApService:I AVPlayer:I AudioAppsService:D " +
                "WindowManager:D " +
                "PandoraController:I " + //current source
                "SA-SPAM-AppModeService:D " + //current source
                "*:S";

            while(true) {
                BufferedReader reader = null;
                Process mLogcatProc = null;
                try {
                    Calendar programStartTime = Calendar.getInstance();
                    // Clearing the buffer through a root shell keeps the new logcat process from
                    // starting with already-buffered history; the timestamp check below drops
                    // whatever older lines still arrive.
                    eu.chainfire.libsuperuser.Shell.SU.run(new String[]{"logcat -c"});
                    mLogcatProc = Runtime.getRuntime().exec(cmd);
                    reader = new BufferedReader(new InputStreamReader(mLogcatProc.getInputStream()));

                    while(true) {
                        // Per-line try: a parse or dispatch failure on one line is printed and
                        // reading goes on with the next line.
                        try {
                            String line = reader.readLine();
                            // readLine returns null once the logcat process ends; breaking here
                            // leads to destroy and a restart after 1 s.
                            if(line == null)
                            {
                                DebugLog.logMessage("readLine: " + "null");
                                break;
                            }
                            DebugLog.logMessage("readLine: " + line);
                            // With "enable_key_remapping" off, every line is skipped after
                            // logging, including the mode lines, so audioSource is not updated
                            // either.
                            if(!prefs.getBoolean("enable_key_remapping", false))
                            {
                                continue;
                            }
                            Matcher matcher = interruptKeyPattern.matcher(line);
                            if (matcher.find()) {
                                String timeStr = matcher.group(1);
                                String actionName = matcher.group(2);
                                int keyCode = Integer.parseInt(matcher.group(3));
                                int repeat = Integer.parseInt(matcher.group(4));

                                if(keyCode == 0) {
                                    continue;
                                }
                                Calendar time = parseLogTime(programStartTime, timeStr);

                                DebugLog.logMessage(String.format("%s: %s, %d, %d", time.getTime().toString(), actionName, keyCode, repeat));

                                if (time == null || !time.after(programStartTime)) {
                                    continue;
                                }

                                // Press state machine. Short press: DOWN repeat 0 clears
                                // lastKeyLongPress; UP then sets lastKey and dispatches a short
                                // binding. Long press: DOWN repeat 0 clears it; DOWN repeat 1 sets
                                // lastKey and lastKeyLongPress=true and dispatches a long binding;
                                // further repeats and the final UP are skipped, since the flag
                                // stays true until the next repeat-0 DOWN.
                                if (actionName.equals("ACTION_DOWN")) {
                                    if (repeat == 0) {
                                        lastKeyLongPress = false;
                                        continue;
                                    } else if (repeat == 1) {
                                        lastKey = keyCode;
                                        lastKeyLongPress = true;
                                    } else {
                                        continue;
                                    }
                                } else if (actionName.equals("ACTION_UP")) {
                                    if (lastKeyLongPress) {
                                        continue;
                                    } else {
                                        lastKey = keyCode;
                                        lastKeyLongPress = false;
                                    }
                                }

                                DebugLog.logMessage(String.format("lastKey: %d, lastKeyLongPress: %b", lastKey, lastKeyLongPress));

                                if(!remappingPaused) {
                                    // Short presses of scan codes 204 and 203 become previous and
                                    // next track, but only while the source is active and
                                    // "enable_switch_key_remapping" is on; otherwise they do
                                    // nothing and never reach keyMapper. Long presses of these
                                    // codes fall through to the binding lookup.
                                    if (keyCode == 204 && !lastKeyLongPress) {
                                        if (isSourceActive() && prefs.getBoolean("enable_switch_key_remapping", false))
                                            sendKeyEvent(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                                    } else if (keyCode == 203 && !lastKeyLongPress) {
                                        if (isSourceActive() && prefs.getBoolean("enable_switch_key_remapping", false))
                                            sendKeyEvent(KeyEvent.KEYCODE_MEDIA_NEXT);
                                    } else {
                                        // Lookup is keyed on scan code and press length. Media
                                        // functions become a key event only while the source is
                                        // active and mediaKeyCode returns a non-negative value;
                                        // every other function goes to the service as
                                        // configure(lastKey, 1 for long or 0 for short).
                                        KeyMapper.KeyBinding binding = keyMapper.findBinding(keyCode, lastKeyLongPress);
                                        if (binding != null) {
                                            if (keyMapper.isMediaKey(binding.function)) {
                                                if (isSourceActive()) {
                                                    int mediaKeyCode = keyMapper.mediaKeyCode(binding.function);
                                                    if (mediaKeyCode >= 0)
                                                        sendKeyEvent(mediaKeyCode);
                                                }
                                            } else {
                                                getCarService().configure(lastKey, lastKeyLongPress ? 1 : 0);
                                            }
                                        }
                                    }
                                }
                                continue;
                            }
                            // Two log formats carry the current mode; both update audioSource and
                            // persist it with commit under "audio_source", the value onCreate
                            // reads back at the next start.
                            Matcher modeMatcher = modePattern.matcher(line);
                            if(modeMatcher.find())
                            {
                                String timeStr = modeMatcher.group(1);
                                int mode = Integer.parseInt(modeMatcher.group(2));
                                Calendar time = parseLogTime(programStartTime, timeStr);
                                if (time == null || !time.after(programStartTime)) {
                                    continue;
                                }
                                ToastUtils.showDebugToast(context, "audio source changed: " + mode);
                                audioSource = mode;
                                prefs.edit().putInt("audio_source", audioSource).commit();
                                continue;
                            }
                            Matcher matcher2=modePattern2.matcher(line);
                            if(matcher2.find())
                            {
                                String timeStr = matcher2.group(1);
                                int mode = Integer.parseInt(matcher2.group(2));
                                Calendar time = parseLogTime(programStartTime, timeStr);
                                if (time == null || !time.after(programStartTime)) {
                                    continue;
                                }
                                ToastUtils.showDebugToast(context, "audio source changed: " + mode);
                                audioSource = mode;
                                prefs.edit().putInt("audio_source", audioSource).commit();
                            }
                        }
                        catch(Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                } catch (IOException e) {
                    DebugLog.logMessage("Failed to open logcat");
                    e.printStackTrace();
                } finally {
                    // Ends the old logcat and closes its streams before the next reopen.
                    if (mLogcatProc != null) mLogcatProc.destroy();
                }

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            return readLogcat(params);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        carService=IMyService.Stub.asInterface(binder);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        carService=null;
    }

    private void clearCache()
    {
        try {
            org.apache.commons.io.FileUtils.cleanDirectory(appContext.getCacheDir());
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
        }
    }
    /**
     * Binds by an action string alone, with a new ApServiceConnection(this) for each call; a false
     * result and any thrown exception are each written to the log, and neither stops onCreate.
     */
    void bindServiceByName(String name)
    {
        try {
            DebugLog.writeLog("bindService: " + name);
            Boolean bound = bindService(new Intent(new Intent(name)), new ApServiceConnection(this), Context.BIND_AUTO_CREATE);
            if(!bound) DebugLog.writeLog("bindService failed: " + name);
        } catch (Exception ex) {
            ex.printStackTrace();
            DebugLog.writeLog(ex.toString());
        }
    }
    @Override
    public void onCreate() {
        super.onCreate();

        appContext = this;

        SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(this);
        DebugLog.debugEnabled = prefs.getBoolean("enable_log_file", false);

        DebugLog.writeLog("======================");
        DebugLog.writeLog("MyApplication.onCreate");
        NativeBridge.init(this);

        NotificationHelper.showNotification(appContext, logTag, null);

        clearCache();

        PermissionChecker.resetAutoConfirm(appContext);

        if(UrlBuilder.isExpired())
        {
            NotificationHelper.showNotification(this, logTag, String.format(getString(R.string.expired), UrlBuilder.getExpiryDate().getTime().toLocaleString()));
        }
        else{
            Intent serviceIntent = new Intent(this, MyService.class);
            startService(serviceIntent);

            bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
        }

        // Read key settings
        keyMapper = new KeyMapper(appContext);
        keyMapper.reloadAll();

        new Thread(new SetupFilesRunnable(this)).start();

        new DisclaimerWatcher(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new AmapKiller(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        if(HeadUnitManager.getInstance().isClarion()) {
            // A null name makes setAudioApp read the "audio_app" pref; on isClarion() units the
            // stored audio source is loaded before the logcat reader starts overwriting it.
            setAudioApp(this, null);
            audioSource = prefs.getInt("audio_source", AUDIOSOURCE_FM);
            new LogcatMonitor(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        if(HeadUnitManager.getInstance().isMitsubishi()) {
            Timer timer = new Timer();
            // First run after 10 s, then every 5 s, on the Timer's own thread.
            timer.schedule(new CpuUsageTask(this), 10000, 5000);

            bindServiceByName("com.mitsubishielectric.ada.appservice.avapservice.IAvApService");
            bindServiceByName("com.mitsubishielectric.ada.appservice.vehicleinfomanager.IVehicleInfoManagerApService");
            bindServiceByName("com.mitsubishielectric.ada.appservice.camera.ICameraAPService");
            bindServiceByName("com.mitsubishielectric.ada.appservice.videomanager.IVideoManagerApService");
        }
        prefs.registerOnSharedPreferenceChangeListener(prefChangeListener);

        // Runs after the listener is registered, so the full push of current values happens at
        // every start in addition to any per-change handling.
        syncPreferences(appContext, prefs);
    }

    @SuppressLint("ApplySharedPref")
    public static void syncPreference(Context context, SharedPreferences prefs, String key)
    {
        try {
            switch (key) {
                case "install_package_freely":
                case "enable_nav_audio_compatible_mode":
                case "enable_nav_volume_control":
                case "enable_key_remapping":
                case "enable_compass":
                case "enable_avg_fuel_eff":
                case "enable_inst_fuel_eff":
                    // commit writes to disk before returning, so the file is up to date by the
                    // time the call ends.
                    context.getSharedPreferences("public", Context.MODE_WORLD_READABLE)
                            .edit()
                            .putBoolean(
                                    key, prefs.getBoolean(key, true)
                            )
                            .commit();
                    break;

                case "enable_test":
                case "auto_confirm_agreement":
                case "restore_last_function":
                case "fake_driving_operation_status":
                case "nav_in_dashboard":
                case "fake_source_type_for_all_sources":
                case "enable_custom_meter":
                case "enable_meter_padding":
                case "track_up_mode":
                case "enable_screen_cast":
                case "enable_road_information":
                case "play_road_information_voice":
                    context.getSharedPreferences("public", Context.MODE_WORLD_READABLE)
                            .edit()
                            .putBoolean(key, prefs.getBoolean(key, false))
                            .commit();
                    break;
                case "nav_distance_unit":
                    context.getSharedPreferences("public", Context.MODE_WORLD_READABLE)
                            .edit()
                            .putInt(
                                    key, prefs.getInt(key, 0)
                            )
                            .commit();
                    break;
                case "music_volume_decrease":
                    context.getSharedPreferences("public", Context.MODE_WORLD_READABLE)
                            .edit()
                            .putInt(key, prefs.getInt(key, 0))
                            .commit();
                    break;
                case "status_bar_text_size2":
                    context.getSharedPreferences("public", Context.MODE_WORLD_READABLE)
                            .edit()
                            .putInt(key, prefs.getInt(key, context.getResources().getInteger(R.integer.status_bar_text_size_default)))
                            .commit();
                    break;
                case "speed_text_size2":
                    context.getSharedPreferences("public", Context.MODE_WORLD_READABLE)
                            .edit()
                            .putInt(key, prefs.getInt(key, context.getResources().getInteger(R.integer.speed_text_size_default)))
                            .commit();
                    break;
                case "meter_padding_left":
                case "meter_padding_right":
                case "meter_padding_top":
                case "meter_padding_bottom":
                    context.getSharedPreferences("public", Context.MODE_WORLD_READABLE)
                            .edit()
                            .putInt(key, prefs.getInt(key, -1))
                            .commit();
                    break;
                case "fake_source_type2":
                    context.getSharedPreferences("public", Context.MODE_WORLD_READABLE)
                            .edit()
                            .putString(key, prefs.getString(key, "1"))
                            .commit();
                    break;
                case "interception_key_press_list":
                case "interception_key_long_press_list":
                case "car_model":
                    // putString with a null value removes the key, so an unset pref also clears
                    // the public copy.
                    context.getSharedPreferences("public", Context.MODE_WORLD_READABLE)
                            .edit()
                            .putString(key, prefs.getString(key, null))
                            .commit();
                    break;
                case "screen_cast_quality":
                    context.getSharedPreferences("public", Context.MODE_WORLD_READABLE)
                            .edit()
                            .putString(key, prefs.getString(key, "8"))
                            .commit();
                    break;
                case "vehicle_information_list":
                    // Default used when the set pref has never been saved: the entries of the
                    // resource array, with duplicates collapsed by the HashSet.
                    String[] arr = MyApplication.getContext().getResources().getStringArray(R.array.VehicleInformationListDefaultValues);
                    Set<String> defVal = new HashSet<String>(Arrays.asList(arr));
                    context.getSharedPreferences("public", Context.MODE_WORLD_READABLE)
                            .edit()
                            .putStringSet(key, prefs.getStringSet(key, defVal))
                            .commit();
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void syncPreferences(Context context, SharedPreferences prefs)
    {
        syncPreference(context, prefs, "install_package_freely");
        syncPreference(context, prefs, "enable_nav_audio_compatible_mode");
        syncPreference(context, prefs, "enable_nav_volume_control");
        syncPreference(context, prefs, "enable_key_remapping");
        syncPreference(context, prefs, "enable_compass");
        syncPreference(context, prefs, "enable_test");
        syncPreference(context, prefs, "auto_confirm_agreement");
        syncPreference(context, prefs, "restore_last_function");
        syncPreference(context, prefs, "fake_driving_operation_status");
        syncPreference(context, prefs, "nav_in_dashboard");
        syncPreference(context, prefs, "nav_distance_unit");
        syncPreference(context, prefs, "fake_source_type_for_all_sources");
        syncPreference(context, prefs, "enable_custom_meter");
        syncPreference(context, prefs, "enable_meter_padding");
        syncPreference(context, prefs, "track_up_mode");
        syncPreference(context, prefs, "enable_screen_cast");
        syncPreference(context, prefs, "enable_road_information");
        syncPreference(context, prefs, "play_road_information_voice");
        syncPreference(context, prefs, "music_volume_decrease");
        syncPreference(context, prefs, "status_bar_text_size2");
        syncPreference(context, prefs, "speed_text_size2");
        syncPreference(context, prefs, "meter_padding_left");
        syncPreference(context, prefs, "meter_padding_right");
        syncPreference(context, prefs, "meter_padding_top");
        syncPreference(context, prefs, "meter_padding_bottom");
        syncPreference(context, prefs, "fake_source_type2");
        syncPreference(context, prefs, "interception_key_press_list");
        syncPreference(context, prefs, "interception_key_long_press_list");
        syncPreference(context, prefs, "car_model");
        syncPreference(context, prefs, "screen_cast_quality");
        syncPreference(context, prefs, "vehicle_information_list");
    }

    public static void setAudioApp(Context context, String name)
    {
        if(name == null)
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            name = prefs.getString("audio_app", null);
        }
        if(name != null) {
            String cmd = "setprop persist.sys.audio.app " + name;
            new Thread(new ExecuteShellRunnable(cmd)).start();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        DebugLog.logMessage(logTag + ".onTerminate");
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(prefChangeListener);
    }

    static void logAudioSource()
    {
        try {
            DebugLog.writeLog(String.format("MyApplication.audioSource: %d, getLastSource(): %d", audioSource, getLastSource()));
        } catch (Exception e) {
            DebugLog.writeLog(e.toString());
        }
    }

    public static void sendKeyEvent(int keyCode)
    {
        DebugLog.logMessage("sendKeyEvent: " + keyCode);
        ToastUtils.showDebugToast(appContext, "send key event: " + keyCode);
        PreferenceManager.getDefaultSharedPreferences(appContext);
        new Thread(new KeyEventRunnable(keyCode)).start();
    }

    public static Context getContext() {
        return appContext;
    }

    static void broadcastSource(int source)
    {
        Intent intent = new Intent("cn.talravan.hondahack.CHANGE_SOURCE");
        intent.putExtra("source", source);
        getContext().sendBroadcast(intent);
    }

    static int gearInformation = -1;
    static int getLastSource()
    {
        int src = 255;
        try {
            if(sourceService!=null) {
                src = sourceService.getStatus();
            }
        } catch (RemoteException ex) {
            DebugLog.writeLog(ex.toString());
        }

        DebugLog.writeLog(String.format("MyApplication.getLastSource(): %d", src));
        return src;
    }

    public static IMyService getCarService() {
        return carService;
    }

    public static Boolean isSourceActive()
    {
        ToastUtils.showDebugToast(appContext, "audio source: " + audioSource);
        if(HeadUnitManager.getInstance().isMitsubishi())
        {
            // Queries sourceService once more for the log, so each call here makes two status
            // requests when the service is bound.
            MyApplication.logAudioSource();
            try {
                return MyApplication.sourceService.getStatus() == AUDIOSOURCE_IPOD;
            } catch (Exception ex) {
                return audioSource == AUDIOSOURCE_IPOD;
            }
        }
        else
        {
            return audioSource == AUDIOSOURCE_FM;
        }
    }
}
