/*
 * Button handler in TestActivity; every click calls runTest with the same two arguments and
 * nothing else.
 */
package cn.talravan.hondahack;

import android.view.View;

class RoundaboutRightClickListener implements View.OnClickListener {
    final TestActivity activity;

    RoundaboutRightClickListener(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Roundabout, enter and exit on the right.
        this.activity.runTest(13, 2);
    }
}
