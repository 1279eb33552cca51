/*
 * Runnable that, when run, sends a METER_SETTINGS_CHANGED broadcast intent through the MyService
 * it holds.
 */
package cn.talravan.hondahack;

import android.content.Intent;

class MeterSettingsNotifier
  implements Runnable
{
  final MyService service;
  
  MeterSettingsNotifier(MyService service)
  {
    this.service = service;
  }
  
  public void run()
  {
    this.service.sendBroadcast(new Intent("cn.talravan.hondahack.METER_SETTINGS_CHANGED"));
  }
}
