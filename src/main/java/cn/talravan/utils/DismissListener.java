/*
 * Dialog button handler that just dismisses the dialog it was clicked on.
 */
package cn.talravan.utils;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
