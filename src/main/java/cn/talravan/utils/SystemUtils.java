/*
 * Static helpers for the app: memory and process queries, resource loading, clip playback, root
 * command batches, reboot prompts and package checks. Clip playback shares the activePlayers list
 * with MediaErrorListener and the prepared listener, and a new clip is refused while any player is
 * listed. Root work is built here as command arrays and handed to RootCommandTask on the thread
 * pool executor. Results come back through callbacks such as FreeMemoryCallback and
 * SingleItemValidator.
 */
package cn.talravan.utils;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Base64;
import android.widget.Toast;

import cn.talravan.hondahack.MyApplication;
import cn.talravan.hondahack.R;
import cn.talravan.hondahack.RootCommandTask;
import cn.talravan.voiceassistant.VoiceAssistant;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Static system utility functions
 */
public class SystemUtils {

    /**
     * Players that are preparing or playing. playRawResourceWithCallback refuses new clips while
     * this list is non-empty, and MediaErrorListener removes a player when it fails.
     */
    static ArrayList<MediaPlayer> activePlayers = new ArrayList<>();

    public interface PlaybackCallback {
        // Called when playback is over or could not be started
        void onDone();
    }

    /**
     * The byte count is divided by 1048576 (1024 times 1024) with truncation, so 1.5 GiB available
     * gives 1536 and 1048575 bytes gives 0.
     */
    public static long getAvailMemMb(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        DebugLog.logMessage("availMem: " + memoryInfo.availMem / 1048576L);
        return memoryInfo.availMem / 1048576L;
    }

    /**
     * Looks the name up among this package's drawables and decodes the raw stream. It returns null
     * when there are no resources, the name is unknown (identifier 0) or reading fails; the stream
     * is closed on every path by try-with-resources.
     */
    public static Drawable loadDrawable(Context context, String name) {
        Resources resources = context.getResources();
        if (resources == null) {
            return null;
        }
        int id = resources.getIdentifier(name, "drawable", context.getPackageName());
        if (id == 0) {
            return null;
        }
        try (InputStream is = resources.openRawResource(id)) {
            return Drawable.createFromStream(is, name);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The model string check comes first, so that model gets its own launcher even before the
     * head-unit check; any other device falls back to the stock launcher package.
     */
    public static String getLauncherPackage() {
        if (Build.MODEL.contains("TianTian"))
            return "com.android.launcher3";
        if (HeadUnitManager.getInstance().isMitsubishi())
            return "com.mitsubishielectric.ada.app.dalauncher";
        return "com.android.launcher";
    }

    //
    // Converts a URL to its ASCII-encoded form
    //

    public static String toAsciiUrl(String urlString)
            throws MalformedURLException, URISyntaxException {
        // The URL is split and rebuilt through the multi-argument URI constructor, which quotes
        // illegal characters. toASCIIString then percent-encodes non-ASCII ones, so a path segment
        // a b becomes a%20b. A malformed URL or an invalid URI throws to the caller.
        URL url = new URL(urlString);
        return new URI(
                url.getProtocol(),
                url.getUserInfo(),
                url.getHost(),
                url.getPort(),
                url.getPath(),
                url.getQuery(),
                url.getRef()).toASCIIString();
    }

    // Joins a list of objects (using their toString()) into a string,
    // delimited by delimiter
    public static String joinList(List list, String delim) {
        // A null list gives an empty string. The counter places the delimiter only before the
        // second and later items, so [1, 2, 3] joined with ", " gives 1, 2, 3.
        if (list == null)
            return "";
        int i = 0;
        StringBuilder builder = new StringBuilder();
        for (Iterator iter = list.iterator(); iter.hasNext(); ) {
            Object item = iter.next();
            if (i > 0)
                builder.append(delim);
            builder.append(item.toString());
            i++;
        }
        return builder.toString();
    }

    public static String base64Encode(byte[] bytes) {
        // NO_WRAP keeps the encoded text on a single line with no line breaks.
        return new String(Base64.encode(bytes, Base64.NO_WRAP));
    }

    // Similar to playRawResourceWithCallback, but with no callback
    public static void playRawResource(Context context, int rawResourceId) {
        // Nothing plays while the voice assistant is running, so clips never sound over it.
        if (VoiceAssistant.getInstance().isRunning())
            return;
        playRawResourceWithCallback(context, rawResourceId, null);
    }

    /**
     * Starts asynchronous playback of a raw clip and leaves the finished case to
     * PlaybackPreparedListener. The callback fires at once when a clip is already listed, when the
     * descriptor is null, or when setup throws IOException.
     */
    public static void playRawResourceWithCallback(Context context, int rawResourceId, PlaybackCallback callback) {
        MediaPlayer mediaPlayer = null;
        try {
            DebugLog.writeLog("playMedia: " + context.getResources().getResourceName(rawResourceId)
                    + ", mediaPlayers.size(): " + activePlayers.size());

            // Only one clip is allowed at a time. A request that arrives while any player is
            // listed is dropped, and its callback fires immediately.
            if (activePlayers.size() > 0) {
                if (callback != null)
                    callback.onDone();
                return;
            }

            AssetFileDescriptor assetFileDescriptor = context.getResources().openRawResourceFd(rawResourceId);
            if (assetFileDescriptor == null) {
                if (callback != null)
                    callback.onDone();
                return;
            }

            mediaPlayer = new MediaPlayer();
            // The player is listed before prepareAsync, so a second request that arrives during
            // preparation is already refused.
            activePlayers.add(mediaPlayer);

            // Both listeners are attached before prepareAsync, so neither the prepared event nor
            // the error event can arrive unhandled.
            mediaPlayer.setOnPreparedListener(new PlaybackPreparedListener(context, mediaPlayer, callback));
            mediaPlayer.setOnErrorListener(new MediaErrorListener(mediaPlayer, context, callback));

            mediaPlayer.setAudioStreamType(10);
            mediaPlayer.setDataSource(
                    assetFileDescriptor.getFileDescriptor(),
                    assetFileDescriptor.getStartOffset(),
                    assetFileDescriptor.getLength());
            mediaPlayer.prepareAsync();

            // Closing the descriptor after setDataSource is allowed because MediaPlayer no longer
            // needs it once that call returns.
            assetFileDescriptor.close();
        } catch (IOException e) {
            DebugLog.writeLog(e.toString());
            // A clip that could not be set up neither blocks later ones nor loses its callback.
            if (mediaPlayer != null) {
                activePlayers.remove(mediaPlayer);
                mediaPlayer.release();
            }
            if (callback != null)
                callback.onDone();
        }
    }

    /**
     * Builds one kill command per package from background processes and runs them all as a single
     * root batch. FreeMemoryCallback receives both kill counts and the available memory read
     * before any kill.
     */
    public static void freeMemory(final Context context,
                                  Boolean aggressive) {
        ToastUtils.showToast(context, context.getString(R.string.free_memory_processing), Toast.LENGTH_SHORT);
        long availmemMb = getAvailMemMb(context);
        if (aggressive) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.disable();
                bluetoothAdapter.enable();
            }
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Whitelisted packages are spared only in normal mode; aggressive mode ignores the list.
        Set<String> whitelist = sharedPreferences.getStringSet("free_memory_whitelist", new HashSet<String>());

        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();

        String foregroundPackage = null;

        // Get current foreground package
        try {
            // getRunningTasks(1) returns only the top task, and its package is never killed. If
            // the call fails, foregroundPackage stays null and no package is spared on that basis.
            List<ActivityManager.RunningTaskInfo> runningTasks = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
            if ((runningTasks != null) && (runningTasks.size() > 0)) {
                foregroundPackage = runningTasks.get(0).topActivity.getPackageName();
                DebugLog.logMessage("foreground package: " + foregroundPackage);
            }
        } catch (Exception e) {
            DebugLog.writeLog(e.toString());
        }

        // Commands are keyed by package, so a package shared by several processes gets one command
        // and one count. For example, two processes listing com.x give amKillCount 1.
        HashMap commands = new HashMap();
        PackageManager packageManager = context.getPackageManager();
        int amKillCount = 0;
        int busyboxPkillCount = 0;
        if (runningAppProcessInfoList != null) {
            for (int i = 0; i < runningAppProcessInfoList.size(); i++) {
                ActivityManager.RunningAppProcessInfo runningAppProcessInfo = runningAppProcessInfoList.get(i);
                // This app's own process is skipped, along with processes whose importance is
                // below 125. Larger importance values mean less important processes.
                if (runningAppProcessInfo.processName.compareTo(context.getPackageName()) != 0 &&
                        runningAppProcessInfo.importance >= 125) {
                    for (String pkg : runningAppProcessInfo.pkgList) {
                        if (!pkg.equals(foregroundPackage)) {
                            try {
                                // Packages whose APK lives under /data/app/ are treated as
                                // installed apps and get am force-stop. Other packages can only be
                                // pkilled, and only in aggressive mode for processes less
                                // important than IMPORTANCE_SERVICE.
                                boolean isThirdPartyPackage = packageManager.getApplicationInfo(pkg, 0).sourceDir.startsWith("/data/app/");
                                if (isThirdPartyPackage) {
                                    if (aggressive || !whitelist.contains(pkg)) {
                                        if (!commands.containsKey(pkg)) {
                                            DebugLog.logMessage("am force-stop: " + pkg);
                                            commands.put(pkg, "am force-stop " + pkg);
                                            amKillCount++;
                                        }
                                    } else
                                        DebugLog.logMessage("whitelist: " + pkg);
                                } else if (aggressive && runningAppProcessInfo.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE &&
                                        !commands.containsKey(pkg)) {
                                    DebugLog.logMessage("busybox pkill: " + pkg);
                                    commands.put(pkg, "busybox pkill " + pkg);
                                    busyboxPkillCount++;
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        // The order of the commands follows HashMap iteration, not the process list order.
        final RootCommandTask task =
                new RootCommandTask(context, (String[])commands.values().toArray(new String[0]));
        // The batch runs silently: no progress and no success message, leaving feedback to
        // FreeMemoryCallback.
        task.setShowProgress(false);
        task.setSuccessMessage(null);
        task.setCallback(new FreeMemoryCallback(context,
                amKillCount, busyboxPkillCount, availmemMb));

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs "pm enable|disable package/class" as root in the background. Example: enabled false gives
     * "pm disable a.b/a.b.C". Success needs exactly one output line.
     */
    public static void setComponentEnabled(Context context,
                                           String packageName,
                                           String className,
                                           boolean enabled) {
        String command;
        String action;
        if (enabled)
            action = "enable";
        else
            action = "disable";

        command = String.format("pm %s %s/%s", action, packageName, className);

        final RootCommandTask task = new RootCommandTask(context, new String[]{command});
        task.setShowProgress(true);
        task.setCallback(new SingleItemValidator());
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * When the hook marker file exists, the dialog offers a reboot button handled by
     * RebootBroadcastClickListener. Otherwise it only shows a hint chosen by head-unit type and
     * car model, and no button is offered.
     */
    public static void showRebootDialog(Context context,
                                        String message,
                                        boolean cancelable) {
        AlertDialog.Builder builder;
        if ((new File("/dev/shared_files/POWER_MANAGER_HOOKED")).exists()) {
            builder = new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.title_prompt))
                    .setMessage(
                            Html.fromHtml("<br>" + message +
                                    context.getString(R.string.reboot_mitsubishi_new) +
                                    "<br>"))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(cancelable)
                    .setPositiveButton(R.string.reboot_now, new RebootBroadcastClickListener());
        } else {
            String rebootHint;
            if (HeadUnitManager.getInstance().isMitsubishi()) {
                // Within one head-unit type, three car models get the second hint and every other
                // model gets the first.
                if ((CarModelManager.getInstance().isCivic()) || (CarModelManager.getInstance().isClarity()) || (CarModelManager.getInstance().isCdx()))
                    rebootHint = context.getString(R.string.reboot_mitsubishi2);
                else
                    rebootHint = context.getString(R.string.reboot_mitsubishi1);
            } else
                rebootHint = context.getString(R.string.reboot_clarion);

            builder = new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.title_prompt))
                    .setMessage(Html.fromHtml("<br>" + message + rebootHint + "<br>"))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(cancelable);
        }

        // The width is set on the dialog returned by show(), with a factor of 0.75.
        DialogHelper.setDialogWidth(context, builder.show(), 0.75F);
    }

    public static void sendRebootBroadcast(boolean coldReboot) {
        Intent intent = new Intent("cn.talravan.hondahack.REBOOT");
        // Receivers tell the two kinds apart by the request extra, either ColdReboot or
        // WarmReboot.
        intent.putExtra("request", coldReboot ? "ColdReboot" : "WarmReboot");
        MyApplication.getContext().sendBroadcast(intent);
    }

    public static boolean isComponentEnabled(Context context,
                                             String packageName,
                                             String className) {
        int state = context.getPackageManager().getComponentEnabledSetting(
                new ComponentName(packageName, className));
        DebugLog.writeLog(className + " state: " + state);
        // The default state counts as enabled; an explicit disabled state, or any other state,
        // gives false.
        return (state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) || (state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    /**
     * Two nulls compare equal, and null against a non-null string is false whichever side the null
     * is on.
     */
    public static boolean equalsNullSafe(String first, String second) {
        if (first == null)
            return second == null;
        else
            return first.equals(second);
    }

    public static String getAppVersion() {
        // A fixed string, not read from the package manager.
        return "7.0.1";
    }

    public static String getForegroundActivity(Context context) {
        try {
            List<ActivityManager.RunningTaskInfo> runningTasks = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
            if ((runningTasks != null) && (runningTasks.size() > 0)) {
                // Returns the class name of the top activity, or none when the task list is empty
                // or null or the call throws.
                return runningTasks.get(0).topActivity.getClassName();
            }
        } catch (Exception e) {
            DebugLog.writeLog(e.toString());
        }
        return "none";
    }

    // Returns empty string if package isn't installed
    public static String getPackageVersionName(Context context, String pkgName) {
        try {
            return context.getPackageManager().getPackageInfo(pkgName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    // Checks whether the app is installed as a system app
    public static boolean isHondaHackInstalled() {
        return new File("/system/app/HondaHack.apk").exists();
    }

    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Only mobile and Wi-Fi count; any other network type, or any exception, gives false.
            if ((connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null
                    && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
                    .getState() == NetworkInfo.State.CONNECTED)
                    || (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                    != null && connectivityManager.getNetworkInfo(
                    ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED))
                return true;
            else
                return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isPackageInstalled(Context context, String pkgName) {
        try {
            // getPackageInfo throws for a missing package, so the catch is the not-installed path.
            return context.getPackageManager().getPackageInfo(pkgName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void playClickSound(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // If the audio service is missing, the sound is simply skipped.
        if (audioManager != null)
            audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_RETURN);
    }

    /**
     * Matches on the model string: two substrings and one exact name.
     */
    public static boolean isEmulator() {
        if (Build.MODEL.contains("TianTian"))
            return true;
        if (Build.MODEL.contains("Android SDK built for"))
            return true;
        if (Build.MODEL.equals("sdk"))
            return true;
        return false;
    }

    public static boolean isProcessRunning(Context context, String processName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // The match is exact and case-sensitive on the process name; a null process list
                // counts as not running.
                if (info.processName.equals(processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void stopNavi(Context context) {
        // Broadcasts the stop request first. Then, as root and in a single batch, it force-stops
        // the map app, sleeps three seconds and starts its activity again.
        context.sendBroadcast(new Intent("cn.talravan.hondahack.STOP_NAVI"));
        // Restart the map app
        final RootCommandTask task = new RootCommandTask(context, new String[]{
                "am force-stop com.autonavi.amapauto",
                "sleep 3",
                "am start -n com.autonavi.amapauto/com.autonavi.auto.remote.fill.UsbFillActivity"
        });
        task.setShowProgress(false);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // Starts the Mitsubishi launcher
    public static void launchLauncher(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.mitsubishielectric.ada.app.dalauncher", "com.mitsubishielectric.ada.app.dalauncher.Launcher"));
        // NEW_TASK lets the activity start from a context that is not an activity, and
        // NO_ANIMATION skips the transition.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("force_display", true);
        context.startActivity(intent);
    }
}
