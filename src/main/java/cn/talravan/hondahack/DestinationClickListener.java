/*
 * Forwards a click to the owning TestActivity, asking it to run the destination test with the
 * fixed arguments 19 and 3.
 */
package cn.talravan.hondahack;

import android.view.View;

class DestinationClickListener implements View.OnClickListener {
    final TestActivity activity;

    DestinationClickListener(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Destination.
        this.activity.runTest(19, 3);
    }
}
