/*
 * Test-screen button that sends the app's START_NAVI broadcast through TestActivity; whichever
 * receivers listen for that action do the work.
 */
package cn.talravan.hondahack;

import android.content.Intent;
import android.view.View;

class StartNaviClickListener implements View.OnClickListener {
    final TestActivity activity;

    StartNaviClickListener(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.sendBroadcast(new Intent("cn.talravan.hondahack.START_NAVI"));
    }
}
