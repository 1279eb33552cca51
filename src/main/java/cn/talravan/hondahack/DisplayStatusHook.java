/*
 * Xposed hook that, before the hooked method runs, broadcasts its first two int arguments as the
 * "status" and "id" extras of a DISPLAY_STATUS intent. It does not change the arguments, and the
 * original call still runs.
 */
package cn.talravan.hondahack;

import android.content.Intent;

import de.robv.android.xposed.XC_MethodHook;

class DisplayStatusHook extends XC_MethodHook {
    final HondaHackModule module;

    DisplayStatusHook(HondaHackModule module) {
        this.module = module;
    }

    @Override
    protected void beforeHookedMethod(XC_MethodHook.MethodHookParam methodHookParam)
            throws Throwable {
        Intent intent = new Intent("cn.talravan.hondahack.DISPLAY_STATUS");
        intent.putExtra("status", (int) methodHookParam.args[0]);
        intent.putExtra("id", (int) methodHookParam.args[1]);
        this.module.getContext().sendBroadcast(intent);
    }
}
