package cn.talravan.hondahack;

import android.content.Intent;

import de.robv.android.xposed.XC_MethodHook;

class SbAlarmDHook
  extends XC_MethodHook
{
  final HondaHackModule owner;
  
  SbAlarmDHook(HondaHackModule paramHondaHackModule)
  {
    this.owner = paramHondaHackModule;
  }
  
  protected void afterHookedMethod(XC_MethodHook.MethodHookParam paramMethodHookParam)
  {
    HondaHackModule.doNothing(paramMethodHookParam);
    // Runs after the hooked method. It broadcasts only when the first argument, a Byte, equals 1;
    // other values are ignored.
    if (((Byte)paramMethodHookParam.args[0]).byteValue() == 1)
    {
      Intent localIntent = new Intent("cn.talravan.hondahack.SB_ALARM_D");
      this.owner.getContext().sendBroadcast(localIntent);
    }
  }
}
