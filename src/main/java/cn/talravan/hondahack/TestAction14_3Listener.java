package cn.talravan.hondahack;

import android.view.View;

class TestAction14_3Listener implements View.OnClickListener {
    final TestActivity activity;

    TestAction14_3Listener(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Straight on.
        this.activity.runTest(14, 3);
    }
}
