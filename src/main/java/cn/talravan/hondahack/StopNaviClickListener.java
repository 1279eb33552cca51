/*
 * Test-screen button that sends the app's STOP_NAVI broadcast through TestActivity.
 */
package cn.talravan.hondahack;

import android.content.Intent;
import android.view.View;

class StopNaviClickListener implements View.OnClickListener {
    final TestActivity activity;

    StopNaviClickListener(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.sendBroadcast(new Intent("cn.talravan.hondahack.STOP_NAVI"));
    }
}
