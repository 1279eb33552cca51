/*
 * Runnable that only calls updateLayout on the view it holds, on whichever thread runs it.
 */
package cn.talravan.hondahack;

/**
 * Posted by MeterView after its first layout pass: the relayout aligns views to laid-out anchors.
 */
class MeterRelayoutTask implements Runnable {
    final MeterView view;

    MeterRelayoutTask(MeterView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.updateLayout();
    }
}
