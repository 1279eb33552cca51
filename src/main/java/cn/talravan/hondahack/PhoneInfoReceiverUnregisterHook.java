/*
 * Xposed hook that runs after the hooked method, whose this object is used as the Context, and
 * unregisters the receiver held in the module's phoneInfoReceiver field.
 */
package cn.talravan.hondahack;

import android.content.Context;

import de.robv.android.xposed.XC_MethodHook;

class PhoneInfoReceiverUnregisterHook
  extends XC_MethodHook
{
  final HondaHackModule owner;
  
  PhoneInfoReceiverUnregisterHook(HondaHackModule module)
  {
    this.owner = module;
  }
  
  /**
   * This runs after the original method has returned, so the receiver stays registered while that
   * method runs.
   */
  protected void afterHookedMethod(XC_MethodHook.MethodHookParam param)
  {
    HondaHackModule.doNothing(param);
    // Unregisters at most once. The field is cleared afterwards, so a repeated call finds null and
    // skips.
    if (this.owner.phoneInfoReceiver != null)
    {
      ((Context)param.thisObject).unregisterReceiver(this.owner.phoneInfoReceiver);
      this.owner.phoneInfoReceiver = null;
    }
  }
}
