/*
 * Persists the distance unit bar's position to the default shared preferences on every change,
 * including changes made in code, so the chosen unit survives restarts.
 */
package cn.talravan.hondahack;

import android.preference.PreferenceManager;
import android.widget.SeekBar;

/**
 * Listener of the distance unit seek bar: saves the unit index as nav_distance_unit.
 */
class DistanceUnitSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final TestActivity activity;

    DistanceUnitSeekBarListener(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // apply() writes asynchronously and returns at once, so dragging queues one write per
        // step. The stored int is the raw progress, from 0 up to the bar's max.
        PreferenceManager.getDefaultSharedPreferences(this.activity).edit().putInt("nav_distance_unit", progress).apply();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
