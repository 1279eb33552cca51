/*
 * Forwards every progress value of the speed seek bar to TestActivity.sendSpeed as the speed;
 * touch start and stop need no action.
 */
package cn.talravan.hondahack;

import android.widget.SeekBar;

/**
 * Listener of the speed seek bar: sends each new speed.
 */
class SpeedSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final TestActivity activity;

    SpeedSeekBarListener(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is not checked, so progress set from code also sends a speed.
        this.activity.sendSpeed(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
