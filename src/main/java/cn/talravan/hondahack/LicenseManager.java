/*
 * Decides Pro status from two preference values and one network check: the blocked flag, the
 * stored key, and the activation server's answer for this device id. Each call to isKeyValid makes
 * a fresh request, with nothing cached, and can block its caller for up to 30 s.
 */
package cn.talravan.hondahack;

import android.content.Context;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.Toast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

import cn.talravan.utils.DebugLog;
import cn.talravan.utils.ToastUtils;

/**
 * Pro is unlocked only by a stored key that the activation server accepts for this device id.
 * Nothing else unlocks it, and a blocked app is never Pro.
 */
public final class LicenseManager {

    /**
     * silent: the caller tells the user itself (the voice assistant plays its own prompt);
     * otherwise a toast says the function needs Pro.
     */
    public static boolean isProUnlocked(Context context, boolean silent) {
        String key = readKey(context);
        // The network request comes last in the chain, so a blocked app or a missing key answers
        // false at once without touching the network.
        boolean unlocked = !isBlocked(context) && key != null && isKeyValid(context, key);
        if (!unlocked && !silent)
            ToastUtils.showToast(context, context.getString(R.string.need_pro), Toast.LENGTH_LONG);
        return unlocked;
    }

    /** Set when the update server answered {"blocked": true}. */
    public static boolean isBlocked(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("blocked", false);
    }

    public static String readAuthCode(Context context) {
        // Returns null when no auth code has been stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("auth_code", null);
    }

    public static String readKey(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("key", null);
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Asks the activation server whether it accepts key for this device id; it answers
     * {"activated": true} when it does. The request runs on its own thread because callers may be
     * on the main thread; no answer within 30 s means no.
     */
    public static boolean isKeyValid(final Context context, final String key) {
        // A new single-thread executor per call, shut down in finally, so no worker thread
        // outlives the check.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    // Both values are URL-encoded; a null device id becomes the text null through
                    // String.valueOf instead of throwing.
                    String url = UrlBuilder.getActivateUrl()
                            + "?id=" + URLEncoder.encode(String.valueOf(getDeviceId(context)), "UTF-8")
                            + "&key=" + URLEncoder.encode(key, "UTF-8");
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // 10 s to connect plus 20 s to read equals the 30 s wait in get, so the
                    // connection's own timeouts normally fire first.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(20000);
                    try {
                        String response = IOUtils.toString(connection.getInputStream(), Charset.forName("UTF-8"));
                        // A missing or non-boolean activated field counts as false. Invalid JSON,
                        // an HTTP error status that makes getInputStream throw, or a timeout all
                        // reach the catch and also give false.
                        return new JSONObject(response).optBoolean("activated", false);
                    } finally {
                        connection.disconnect();
                    }
                }
            }).get(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            DebugLog.writeLog("isKeyValid: " + e);
            return false;
        } finally {
            // shutdownNow interrupts the request thread if get gave up after 30 s.
            executor.shutdownNow();
        }
    }
}
