/*
 * Runnable that sends the meter settings broadcast through MyService, so it can be posted to a
 * handler or run directly.
 */
package cn.talravan.hondahack;

import android.content.Intent;

class CustomMeterNotifier
  implements Runnable
{
  final MyService service;
  
  CustomMeterNotifier(MyService service)
  {
    this.service = service;
  }
  
  public void run()
  {
    // Sends the same action as MeterSettingsNotifier, with no extras.
    this.service.sendBroadcast(new Intent("cn.talravan.hondahack.METER_SETTINGS_CHANGED"));
  }
}
