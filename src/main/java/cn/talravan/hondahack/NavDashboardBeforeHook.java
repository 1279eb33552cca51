/*
 * With nav_in_dashboard on, setResult(1) makes Xposed skip the original method and return 1 to its
 * caller. With it off (the default), the call runs normally.
 */
package cn.talravan.hondahack;

import de.robv.android.xposed.XC_MethodHook;

class NavDashboardBeforeHook extends XC_MethodHook {
    final HondaHackModule module;

    NavDashboardBeforeHook(HondaHackModule module) {
        this.module = module;
    }

    @Override
    protected void beforeHookedMethod(XC_MethodHook.MethodHookParam methodHookParam)
            throws Throwable {
        if (!HondaHackModule.getBoolPref("nav_in_dashboard", false)) {
            return;
        }
        methodHookParam.setResult(1);
    }
}
