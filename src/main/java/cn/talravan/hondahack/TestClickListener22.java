package cn.talravan.hondahack;

import android.view.View;

class TestClickListener22
  implements View.OnClickListener
{
  final TestActivity activity;
  
  TestClickListener22(TestActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View view)
  {
    // Same test entry point as the other listeners, with the fixed arguments 12 and 2.
    this.activity.runTest(12, 2);
  }
}
