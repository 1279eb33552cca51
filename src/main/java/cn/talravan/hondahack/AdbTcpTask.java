/*
 * Runs three root shell commands off the UI thread to set adbd's TCP port and restart it, then
 * toasts the outcome.
 */
package cn.talravan.hondahack;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.List;

import cn.talravan.utils.ToastUtils;

/**
 * Restarts adbd as root listening on a TCP port (0 = the usual 5555).
 */
class AdbTcpTask extends AsyncTask<Void, Void, Boolean> {
    final Context context;
    final int port;

    AdbTcpTask(Context context, int port) {
        this.context = context;
        this.port = port;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Port 0 becomes 5555; any other value, such as 5556, is used as given.
        List<String> output = eu.chainfire.libsuperuser.Shell.SU.run(new String[] {
                "setprop service.adb.tcp.port " + (port == 0 ? 5555 : port),
                "stop adbd",
                "start adbd"});
        // Only a null list counts as failure; output that contains shell error text still reports
        // success.
        return output != null;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        ToastUtils.showToast(context, context.getString(success ? R.string.operation_succeeded : R.string.operation_failed), Toast.LENGTH_SHORT);
    }
}
