/*
 * Tap handler for a TestActivity button; it holds only the activity and forwards every click to
 * runTest with its own fixed pair.
 */
package cn.talravan.hondahack;

import android.view.View;

class RoundaboutExitClickListener
  implements View.OnClickListener
{
  final TestActivity activity;
  
  RoundaboutExitClickListener(TestActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View view)
  {
    // Same test entry point as the other listeners, with the fixed arguments 12 and 2.
    this.activity.runTest(12, 2);
  }
}
