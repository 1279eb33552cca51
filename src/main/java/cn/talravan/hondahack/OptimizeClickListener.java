/*
 * Dialog button handler that opens OptimizeActivity with the "clean" extra set to true. It
 * launches with FLAG_ACTIVITY_NEW_TASK, so the new-task launch rules apply.
 */
package cn.talravan.hondahack;

import android.content.DialogInterface;
import android.content.Intent;

class OptimizeClickListener implements DialogInterface.OnClickListener {
    final CleanInternalSdActivity activity;

    OptimizeClickListener(CleanInternalSdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(this.activity, OptimizeActivity.class);
        intent.putExtra("clean", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.activity.startActivity(intent);
    }
}
