package cn.talravan.hondahack;

import android.view.View;

class TestClickListener2
  implements View.OnClickListener
{
  final TestActivity activity;
  
  TestClickListener2(TestActivity paramTestActivity)
  {
    this.activity = paramTestActivity;
  }
  
  public void onClick(View paramView)
  {
    // Passes the fixed arguments 11 and 2; other listeners pass other pairs.
    this.activity.runTest(11, 2);
  }
}
