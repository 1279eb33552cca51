/*
 * Logs each new position of the distance seek bar through DebugLog, whether the change came from
 * the user or from code. The touch start and stop callbacks do nothing.
 */
package cn.talravan.hondahack;

import android.widget.SeekBar;

import cn.talravan.utils.DebugLog;

/**
 * Listener of the distance seek bar. The distance is read when a test event is sent.
 */
class DistanceSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final TestActivity activity;

    DistanceSeekBarListener(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        DebugLog.logMessage("distance: " + progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
