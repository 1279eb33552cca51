package cn.talravan.hondahack;

import android.view.View;

class TestAction19_3Listener implements View.OnClickListener {
    final TestActivity activity;

    TestAction19_3Listener(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Destination.
        this.activity.runTest(19, 3);
    }
}
