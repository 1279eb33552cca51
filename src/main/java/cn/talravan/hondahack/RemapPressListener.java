/*
 * Last step of the remap dialogs. The tapped row's value string is parsed into the press kind; the
 * key code, the chosen function's value and the press kind are then stored in the slot named by
 * the activity's lastIndex, and that row is redrawn.
 */
package cn.talravan.hondahack;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;

/**
 * Short or long press chosen: assigns the key and function to the slot being customized.
 */
class RemapPressListener implements DialogInterface.OnClickListener {
    final RemapKeysActivity activity;
    final ArrayAdapter<RemapKeyOption> adapter;
    final RemapKeyChoice choice;
    final int keyCode;

    RemapPressListener(RemapKeysActivity activity, ArrayAdapter<RemapKeyOption> adapter, RemapKeyChoice choice, int keyCode) {
        this.activity = activity;
        this.adapter = adapter;
        this.choice = choice;
        this.keyCode = keyCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Row 0 holds false and row 1 holds true, so a which of 1 means long press.
        boolean longPress = Boolean.parseBoolean(this.adapter.getItem(which).value);
        // lastIndex is read now, not when the listener was built, so it must still name the slot
        // whose capture started this chain.
        MyApplication.keyMapper.assign(this.activity.lastIndex, this.keyCode, this.choice.value, longPress);
        this.activity.updateSlot(this.activity.lastIndex);
    }
}
