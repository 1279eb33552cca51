/*
 * Dialog button handler that shares the install task's log StringBuilder. It puts the log on the
 * clipboard as plain text under the view_log label, then shows it in a new dialog.
 */
package cn.talravan.hondahack;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;

import cn.talravan.utils.DialogHelper;

/**
 * "View log" of a failed installation: copies the install log to the clipboard and shows it.
 */
class ClipboardClickListener implements DialogInterface.OnClickListener {
    final InstallTask task;
    final StringBuilder log;

    ClipboardClickListener(InstallTask task, StringBuilder log) {
        this.task = task;
        this.log = log;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Context context = this.task.context;
        // Read when the button is clicked, so lines appended after the dialog was built are
        // included.
        String text = this.log.toString();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(context.getString(R.string.view_log), text));
        DialogHelper.createBuilder(context, context.getString(R.string.view_log), text).show();
    }
}
