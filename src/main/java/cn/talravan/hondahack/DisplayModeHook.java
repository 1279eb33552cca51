/*
 * Xposed hook that, before the hooked method runs, changes its second argument from 4 to 3 and
 * leaves every other value as it was.
 */
package cn.talravan.hondahack;

import de.robv.android.xposed.XC_MethodHook;

class DisplayModeHook extends XC_MethodHook {
    final HondaHackModule module;

    DisplayModeHook(HondaHackModule module) {
        this.module = module;
    }

    @Override
    protected void beforeHookedMethod(XC_MethodHook.MethodHookParam methodHookParam)
            throws Throwable {
        if ((int) methodHookParam.args[1] == 4) {
            methodHookParam.args[1] = 3;
        }
    }
}
