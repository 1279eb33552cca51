/*
 * Only logs each progress change; touch start and stop are ignored.
 */
package cn.talravan.hondahack;

import android.widget.SeekBar;

import cn.talravan.utils.DebugLog;

/**
 * Listener of the angle seek bar. The angle (progress - 1) is read when a test event is sent.
 */
class AngleOffsetListener implements SeekBar.OnSeekBarChangeListener {
    final TestActivity activity;

    AngleOffsetListener(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The angle is the progress minus one, so progress 0 logs -1 and progress 11 logs 10.
        DebugLog.logMessage("angle: " + (progress - 1));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
