/*
 * Each remap row gets its own instance with a fixed index. A click stores that index in
 * activity.lastIndex before the key-capture dialog opens, so later reads of lastIndex see the
 * clicked row. Returning true marks the click as handled.
 */
package cn.talravan.hondahack;

import android.preference.Preference;

class RemapKeyClickListener implements Preference.OnPreferenceClickListener {
    final RemapKeysActivity activity;
    final int index;

    RemapKeyClickListener(RemapKeysActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        this.activity.lastIndex = this.index;
        this.activity.showKeyCaptureDialog();
        return true;
    }
}
