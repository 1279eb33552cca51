/*
 * Button handler in TestActivity; every click calls runTest with the same two arguments and
 * nothing else.
 */
package cn.talravan.hondahack;

import android.view.View;

class RoundaboutLeftClickListener implements View.OnClickListener {
    final TestActivity activity;

    RoundaboutLeftClickListener(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Roundabout, enter and exit on the left.
        this.activity.runTest(13, 1);
    }
}
