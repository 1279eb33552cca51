/*
 * Test-screen button for a right turn; only the side value separates it from
 * TurnLeftClickListener, which sends side 1.
 */
package cn.talravan.hondahack;

import android.view.View;

class TurnRightClickListener implements View.OnClickListener {
    final TestActivity activity;

    TurnRightClickListener(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Turn right: the turn-left event 4 with side 2.
        this.activity.runTest(4, 2);
    }
}
