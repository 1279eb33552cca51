/*
 * Scrolls the log activity's scroll view to its bottom, reaching the activity through the
 * LogAppender that posted this task.
 */
package cn.talravan.hondahack;

import android.widget.ScrollView;

class ScrollToBottom implements Runnable {
    final LogAppender owner;

    ScrollToBottom(LogAppender owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.owner.activity.scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }
}
