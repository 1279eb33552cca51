/*
 * Test button handler: each tap calls runTest on the owning TestActivity with one fixed pair of
 * arguments and keeps no state of its own.
 */
package cn.talravan.hondahack;

import android.view.View;

class RoundaboutEnterClickListener
  implements View.OnClickListener
{
  final TestActivity activity;
  
  RoundaboutEnterClickListener(TestActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View view)
  {
    // Passes the fixed arguments 11 and 2; other listeners pass other pairs.
    this.activity.runTest(11, 2);
  }
}
