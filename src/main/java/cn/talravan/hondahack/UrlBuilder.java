/*
 * Static helpers that build server URLs with query parameters such as locale, head unit type, car
 * model, app version and license data. They add test=1 when the enable_test preference is on.
 * Values are concatenated as they are, without URL encoding. isExpired compares the current time
 * against getExpiryDate.
 */
package cn.talravan.hondahack;

import android.annotation.SuppressLint;
import android.content.Context;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.Locale;

import cn.talravan.utils.CarModelManager;
import cn.talravan.utils.DebugLog;
import cn.talravan.utils.HeadUnitManager;
import cn.talravan.utils.SystemUtils;

public final class UrlBuilder {

    public static String getActivateUrl() {
        DebugLog.logMessage(Locale.getDefault().toString());

        // The host depends on isChineseLocale, and the path is fixed.
        String domain = isChineseLocale() ? "www.apphub.example" : "www.apphub-intl.example";

        return String.format("http://%s/root/activate.php", domain);
    }

    /**
     * code and id are appended only when non-null. key is appended only when
     * LicenseManager.isKeyValid accepts it, so an invalid stored key is left out.
     */
    public static String getHondaHackUrl(Context context) {
        DebugLog.logMessage(Locale.getDefault().toString());

        String url = "http://www.apphub.example/app/hondahack.php";
        url += ("?lang=" + Locale.getDefault().toString());
        url += ("&carType=" + HeadUnitManager.getInstance().getHeadUnitType());

        String code = LicenseManager.readAuthCode(context);
        if (code != null)
            url += "&code=" + code;

        String deviceId = LicenseManager.getDeviceId(context);
        if (deviceId != null) {
            url += "&id=" + deviceId;
        }

        String key = LicenseManager.readKey(context);
        if (key != null && LicenseManager.isKeyValid(context, key))
            url += "&key=" + key;

        if (PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getBoolean("enable_test", false))
            url += "&test=1";

        return url;
    }

    /**
     * Expects a URL without a query string, since it starts one with "?". Unlike getHondaHackUrl,
     * id is appended even when null and key is appended without a validity check.
     */
    private static String appendParams(Context context, String url) {
        url += ("?lang=" + Locale.getDefault().toString());
        url += ("&carType=" + HeadUnitManager.getInstance().getHeadUnitType());
        url += ("&carModel=" + CarModelManager.getInstance().getSavedCarModel());

        String deviceId = LicenseManager.getDeviceId(context);
        url += ("&id=" + deviceId);

        String key = LicenseManager.readKey(context);

        if (key != null)
            url += "&key=" + key;

        if (PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getBoolean("enable_test", false))
            url += "&test=1";

        return url;
    }

    public static String getAppStoreUrl() {
        DebugLog.logMessage(Locale.getDefault().toString());

        String url = "http://www.apphub.example/app/appstore.php";
        url += ("?lang=" + Locale.getDefault().toString());
        url += ("&carType=" + HeadUnitManager.getInstance().getHeadUnitType());
        url += ("&version=" + SystemUtils.getAppVersion());

        if (PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getBoolean("enable_test", false))
            url += "&test=1";

        // The swap runs after every parameter is added and replaces every "http:" occurrence, so
        // the whole URL switches to https when enable_ssl is on.
        if (PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getBoolean("enable_ssl", false))
            url = url.replace("http:","https:");

        return url;
    }

    @SuppressLint("DefaultLocale")
    public static String getVrUrl(Context context) {
        DebugLog.logMessage(Locale.getDefault().toString());

        String url = "http://www.apphub.example/app/vr.php";
        return appendParams(context, url);
    }

    /**
     * Builds a new Calendar on every call, with the time of day set to midnight.
     */
    public static Calendar getExpiryDate() {
        Calendar date = Calendar.getInstance();
        date.set(2099, Calendar.DECEMBER, 31, 0, 0, 0);

        return date;
    }

    public static String getVideoIndexUrl() {
        DebugLog.logMessage(Locale.getDefault().toString());

        // As in getActivateUrl, the host depends on the locale. Car model and app version are also
        // appended.
        String domain = isChineseLocale() ? "www.apphub.example" : "www.apphub-intl.example";
        String url = String.format("http://%s/app/video/2/index.php", domain);

        url += ("?lang=" + Locale.getDefault().toString());
        url += ("&carType=" + HeadUnitManager.getInstance().getHeadUnitType());
        url += ("&carModel=" + CarModelManager.getInstance().getSavedCarModel());
        url += ("&version=" + SystemUtils.getAppVersion());

        return url;
    }

    public static String getWhitelistUrl() {
        DebugLog.logMessage(Locale.getDefault().toString());

        isChineseLocale();
        // Uses the same host for every locale.
        String url = "http://www.apphub.example/app/whitelist.php";

        url += ("?lang=" + Locale.getDefault().toString());
        url += ("&carType=" + HeadUnitManager.getInstance().getHeadUnitType());

        return url;
    }

    /**
     * True once the current time is past getExpiryDate.
     */
    public static boolean isExpired() {
        return Calendar.getInstance().after(getExpiryDate());
    }

    /**
     * Compares the whole locale string, so only exactly zh_CN matches. zh_TW or plain zh returns
     * false.
     */
    public static boolean isChineseLocale() {
        return Locale.getDefault().toString().equals("zh_CN");

    }
}
