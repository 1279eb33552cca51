package cn.talravan.hondahack;

import android.preference.Preference;

class RemapKeyClickListener implements Preference.OnPreferenceClickListener {
    final RemapKeysActivity activity;
    final int index;

    RemapKeyClickListener(RemapKeysActivity activity2, int index2) {
        this.activity = activity2;
        this.index = index2;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        this.activity.lastIndex = this.index;
        this.activity.showKeyCaptureDialog();
        return true;
    }
}
