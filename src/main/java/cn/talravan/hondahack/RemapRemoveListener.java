/*
 * Neutral-button handler of the capture dialog: it removes the binding of the slot in lastIndex
 * from keyMapper and refreshes that row.
 */
package cn.talravan.hondahack;

import android.content.DialogInterface;

/**
 * Clears the slot being customized.
 */
class RemapRemoveListener implements DialogInterface.OnClickListener {
    final RemapKeysActivity activity;

    RemapRemoveListener(RemapKeysActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog closes by itself, as AlertDialog buttons do.
        MyApplication.keyMapper.remove(this.activity.lastIndex);
        this.activity.updateSlot(this.activity.lastIndex);
    }
}
