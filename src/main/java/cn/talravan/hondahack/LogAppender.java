/*
 * Appends one log line to the activity's log view. It then posts a ScrollToBottom to the scroll
 * view 10 ms later so the new line comes into view.
 */
package cn.talravan.hondahack;

class LogAppender implements Runnable {
    final LogReaderTask owner;
    final String line;

    LogAppender(LogReaderTask owner, String line) {
        this.owner = owner;
        this.line = line;
    }

    @Override
    public void run() {
        owner.activity.logView.append(line + "\n");
        owner.activity.scrollView.postDelayed(new ScrollToBottom(this), 10);
    }
}
