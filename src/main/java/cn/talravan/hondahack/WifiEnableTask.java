/*
 * TimerTask that switches Wi-Fi on through the WifiManager it holds each time the timer runs it.
 */
package cn.talravan.hondahack;

import android.net.wifi.WifiManager;

import java.util.TimerTask;

final class WifiEnableTask
  extends TimerTask
{
  final WifiManager wifiManager;
  
  WifiEnableTask(WifiManager wifiManager)
  {
    this.wifiManager = wifiManager;
  }
  
  public void run()
  {
    this.wifiManager.setWifiEnabled(true);
  }
}
