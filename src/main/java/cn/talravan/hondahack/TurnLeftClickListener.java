/*
 * Test-screen button for a left turn: event 4 with side 1, where TurnRightClickListener sends side
 * 2.
 */
package cn.talravan.hondahack;

import android.view.View;

class TurnLeftClickListener
  implements View.OnClickListener
{
  final TestActivity activity;
  
  TurnLeftClickListener(TestActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View view)
  {
    // Passes the fixed arguments 4 and 1 to the shared test entry point.
    this.activity.runTest(4, 1);
  }
}
