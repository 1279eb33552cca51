/*
 * Runs on a timer thread and passes confirmCleanInternalSd to the activity's UI thread, because
 * dialogs and views may only be touched there.
 */
package cn.talravan.hondahack;

import java.util.TimerTask;

/**
 * Opens the clean-internal-storage confirmation once OptimizeActivity is shown.
 */
class ActivityTimerTask extends TimerTask {
    final OptimizeActivity activity;

    ActivityTimerTask(OptimizeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(activity::confirmCleanInternalSd);
    }
}
