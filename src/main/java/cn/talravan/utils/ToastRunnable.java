/*
 * When run, shows a toast built from the toast_layout view, with its text set to the message and
 * the toast centred vertically; ToastUtils posts it to the application thread.
 */
package cn.talravan.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.talravan.hondahack.R;

final class ToastRunnable implements Runnable {
    final int duration;
    final String message;
    final Context context;
    ToastRunnable(Context context, String message, int duration) {
        this.context = context;
        this.message = message;
        this.duration = duration;
    }

    @Override
    public void run() {
        // Inflated with no parent, so the layout's root params are not applied.
        View view = LayoutInflater.from(this.context).inflate(R.layout.toast_layout, null);
        ((TextView) view.findViewById(R.id.text)).setText(this.message);
        Toast toast = new Toast(this.context);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(this.duration);
        toast.setView(view);
        toast.show();
    }
}
