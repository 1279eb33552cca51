package cn.talravan.hondahack;

import android.content.Intent;

import de.robv.android.xposed.XC_MethodHook;

class ReleaseBroadcastHook
  extends XC_MethodHook
{
  final HondaHackModule owner;
  
  ReleaseBroadcastHook(HondaHackModule paramHondaHackModule)
  {
    this.owner = paramHondaHackModule;
  }
  
  protected void afterHookedMethod(XC_MethodHook.MethodHookParam paramMethodHookParam)
  {
    HondaHackModule.doNothing(paramMethodHookParam);
    // Runs after the hooked method. It broadcasts only when the first argument, a Byte, equals 1;
    // other values do nothing.
    if (((Byte)paramMethodHookParam.args[0]).byteValue() == 1)
    {
      Intent localIntent = new Intent("cn.talravan.hondahack.HB_RELEASE_M");
      this.owner.getContext().sendBroadcast(localIntent);
    }
  }
}
