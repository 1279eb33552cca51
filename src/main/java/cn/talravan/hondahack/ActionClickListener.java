/*
 * Click listener that hides the MeterOverlay it was built with whenever its view is clicked.
 */
package cn.talravan.hondahack;

import android.view.View;

class ActionClickListener
  implements View.OnClickListener
{
  final MeterOverlay owner;
  
  ActionClickListener(MeterOverlay overlay)
  {
    this.owner = overlay;
  }
  
  public void onClick(View view)
  {
    this.owner.hide();
  }
}
