package cn.talravan.hondahack;

import android.view.View;

class ActionClickListener
  implements View.OnClickListener
{
  final MeterOverlay owner;
  
  ActionClickListener(MeterOverlay paramMeterOverlay)
  {
    this.owner = paramMeterOverlay;
  }
  
  public void onClick(View paramView)
  {
    // Any click on the view calls hide on the owning overlay.
    this.owner.hide();
  }
}
