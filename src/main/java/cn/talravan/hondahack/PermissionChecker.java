/*
 * Holds one static startup check that may rewrite a flag in the default shared preferences.
 */
package cn.talravan.hondahack;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class PermissionChecker {

    /** At start: the agreement auto-confirm is a Pro function, so it is turned off without Pro. */
    static void resetAutoConfirm(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The license is consulted only when the flag is on, so nothing is written when it is
        // already off; apply saves in the background.
        if (prefs.getBoolean("auto_confirm_agreement", false) && !LicenseManager.isProUnlocked(context, true))
            prefs.edit().putBoolean("auto_confirm_agreement", false).apply();
    }
}
