/*
 * Test-screen button that runs TestActivity.runTest with event 14 and side 3.
 */
package cn.talravan.hondahack;

import android.view.View;

class StraightClickListener implements View.OnClickListener {
    final TestActivity activity;

    StraightClickListener(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Straight on.
        this.activity.runTest(14, 3);
    }
}
