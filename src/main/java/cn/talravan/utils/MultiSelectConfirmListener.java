/*
 * Positive-button handler for a multi-select preference dialog that caps the selection at three
 * items. With more than three checked, it shows a short toast and keeps the dialog open. Otherwise
 * it dismisses the dialog and reports a positive close to the preference.
 */
package cn.talravan.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import cn.talravan.hondahack.R;

class MultiSelectConfirmListener
        implements View.OnClickListener {
    final AlertDialog dialog;

    final MultiSelectListPreferenceEx preference;

    MultiSelectConfirmListener(MultiSelectListPreferenceEx preference, AlertDialog dialog) {
        this.preference = preference;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        ListView listView;
        // A null list view skips the cap and confirms; exactly three checked items is still
        // allowed.
        if ((listView = this.dialog.getListView()) != null && listView.getCheckedItemCount() > 3) {
            Context context = this.preference.getContext();
            ToastUtils.showToast(context, context.getString(R.string.up_to_three_items), Toast.LENGTH_SHORT);
        } else {
            this.dialog.dismiss();
            this.preference.onDialogClosed(true);
        }
    }
}
