/*
 * Runnable that runs two am startservice commands in a superuser shell, then sets
 * MyService.voiceGuidanceAllowed to true.
 */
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
    // The && joining the two commands means the second runs only if the first succeeds.
    eu.chainfire.libsuperuser.Shell.SU.run(this.command);
    MyService.voiceGuidanceAllowed = true;
  }
}
