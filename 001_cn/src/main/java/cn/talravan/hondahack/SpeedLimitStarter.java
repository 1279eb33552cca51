package cn.talravan.hondahack;

final class SpeedLimitStarter
  implements Runnable
{
  final String command;
  
  SpeedLimitStarter()
  {
    this.command = ("am startservice -a com.autonavi.amapauto.aidl && am startservice com.autonavi.amapauto/com.autonavi.auto.autostart.IntelligentSpeedLimitService");
  }
  
  public void run()
  {
    e.a.a.d_2.b_2.b(this.command);
    // This is set after the command call, so a throwing call leaves the flag unchanged.
    MyService.voiceGuidanceAllowed = true;
  }
}
