/*
 * Xposed hook that runs before the hooked method, whose this object is used as the Context: it
 * unregisters the receiver held in the module's naviReceiver field and then clears that field.
 */
package cn.talravan.hondahack;

import android.content.Context;

import de.robv.android.xposed.XC_MethodHook;

class NaviReceiverUnregisterHook extends XC_MethodHook {
    final HondaHackModule module;

    NaviReceiverUnregisterHook(HondaHackModule module) {
        this.module = module;
    }

    @Override
    protected void beforeHookedMethod(XC_MethodHook.MethodHookParam methodHookParam)
            throws Throwable {
        HondaHackModule.doNothing(methodHookParam);
        // The null check and the clearing below make a second call skip, since unregistering a
        // receiver that is no longer registered throws.
        if (this.module.naviReceiver != null) {
            Context context = (Context) methodHookParam.thisObject;
            context.unregisterReceiver(this.module.naviReceiver);
            this.module.naviReceiver = null;
        }
    }
}
