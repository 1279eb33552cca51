/*
 * Xposed after-hook. doNothing always runs first. Then, only when nav_in_dashboard is on (default
 * off), it broadcasts STOP_NAVI and clears the module's hooked flag.
 */
package cn.talravan.hondahack;

import android.content.Intent;

import de.robv.android.xposed.XC_MethodHook;

class NavDashboardAfterHook extends XC_MethodHook {
    final HondaHackModule module;

    NavDashboardAfterHook(HondaHackModule module) {
        this.module = module;
    }

    @Override
    protected void afterHookedMethod(XC_MethodHook.MethodHookParam methodHookParam)
            throws Throwable {
        HondaHackModule.doNothing(methodHookParam);
        if (!HondaHackModule.getBoolPref("nav_in_dashboard", false)) {
            return;
        }
        Intent intent = new Intent("cn.talravan.hondahack.STOP_NAVI");
        this.module.getContext().sendBroadcast(intent);
        this.module.hooked = false;
    }
}
