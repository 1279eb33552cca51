/*
 * Builds the path from the files directory plus /log and sends it in the file extra. The intent is
 * created with the given context but started from the test activity.
 */
package cn.talravan.hondahack;

import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * Opens the app's own log file (the one DebugLog.writeLog appends to) in LogActivity.
 */
class ErrorLogClickListener implements View.OnClickListener {
    final TestActivity activity;
    final Context context;

    ErrorLogClickListener(TestActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this.context, LogActivity.class);
        intent.putExtra("file", this.context.getFilesDir() + "/log");
        this.activity.startActivity(intent);
    }
}
