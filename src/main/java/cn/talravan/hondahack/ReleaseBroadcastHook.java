/*
 * Xposed hook that, after the hooked method returns, broadcasts HB_RELEASE_M through the module's
 * context when the call's first argument is 1.
 */
package cn.talravan.hondahack;

import android.content.Intent;

import de.robv.android.xposed.XC_MethodHook;

class ReleaseBroadcastHook
  extends XC_MethodHook
{
  final HondaHackModule owner;
  
  ReleaseBroadcastHook(HondaHackModule module)
  {
    this.owner = module;
  }
  
  protected void afterHookedMethod(XC_MethodHook.MethodHookParam param)
  {
    HondaHackModule.doNothing(param);
    // The first argument must be a Byte; the cast unboxes it and compares the value with 1.
    if ((byte) param.args[0] == 1)
    {
      Intent intent = new Intent("cn.talravan.hondahack.HB_RELEASE_M");
      this.owner.getContext().sendBroadcast(intent);
    }
  }
}
