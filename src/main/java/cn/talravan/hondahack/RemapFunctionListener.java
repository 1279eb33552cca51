/*
 * Click handler of the function list in showFunctionDialog. It closes that list and opens the
 * press dialog with the chosen entry, passing on the captured key code and press kind.
 */
package cn.talravan.hondahack;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;

/**
 * The function chosen for the captured key; short or long press is asked next.
 */
class RemapFunctionListener implements DialogInterface.OnClickListener {
    final RemapKeysActivity activity;
    final ArrayAdapter<RemapKeyChoice> adapter;
    final int keyCode;
    final boolean longPress;

    RemapFunctionListener(RemapKeysActivity activity, ArrayAdapter<RemapKeyChoice> adapter, int keyCode, boolean longPress) {
        this.activity = activity;
        this.adapter = adapter;
        this.keyCode = keyCode;
        this.longPress = longPress;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // which is the tapped row and indexes the same adapter the dialog shows, so getItem
        // returns the entry that was displayed.
        this.activity.showPressDialog(this.adapter.getItem(which), this.keyCode, this.longPress);
    }
}
