/*
 * Test-screen button that calls TestActivity.runTest to try the street-name event.
 */
package cn.talravan.hondahack;

import android.view.View;

class StreetClickListener implements View.OnClickListener {
    final TestActivity activity;

    StreetClickListener(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Street: event 2 sends the custom street name; side 3 as the other non-turn events.
        this.activity.runTest(2, 3);
    }
}
