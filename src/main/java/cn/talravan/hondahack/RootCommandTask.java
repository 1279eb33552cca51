/*
 * Runs a list of shell commands as root on a background thread and reports the outcome. The
 * setters configure the task and belong before execute, since onPreExecute and onPostExecute read
 * the fields. The flow is an optional progress dialog, Shell.SU.run in doInBackground, and then on
 * the UI thread the dismissal, the callback's verdict and the message.
 */
package cn.talravan.hondahack;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.talravan.utils.DialogHelper;
import cn.talravan.utils.ToastUtils;
import eu.chainfire.libsuperuser.Shell;

import java.util.List;

/**
 * Runs commands as root. Success means su gave output (not null); the callback, run on the UI thread
 * before the message, may overrule it. Messages are dialogs on an Activity, toasts elsewhere; a null
 * message shows nothing.
 */
public class RootCommandTask extends AsyncTask<Void, Void, List<String>> {

    /**
     * Receives the null-check verdict and the output, which may be null, and returns the verdict
     * that picks the message.
     */
    public interface ResultCallback {
        boolean onResult(boolean success, List<String> output);
    }

    final Context context;
    final String[] commands;
    /**
     * Both default to true; the messages default to the generic succeeded and failed strings.
     */
    boolean showProgress = true;
    boolean showResult = true;
    String successMessage;
    String failureMessage;
    ResultCallback callback;
    ProgressDialog progressDialog;

    public RootCommandTask(Context context, String[] commands) {
        this.context = context;
        this.commands = commands;
        // The defaults are read here, so the message setters called after construction replace
        // them.
        this.successMessage = context.getString(R.string.operation_succeeded);
        this.failureMessage = context.getString(R.string.operation_failed);
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public void setShowResult(boolean showResult) {
        this.showResult = showResult;
    }

    public void setSuccessMessage(String successMessage) {
        this.successMessage = successMessage;
    }

    public void setFailureMessage(String failureMessage) {
        this.failureMessage = failureMessage;
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        // Shown only for an Activity, because a dialog needs a window; it is indeterminate and
        // cannot be cancelled.
        if (this.showProgress && this.context instanceof Activity)
            this.progressDialog = ProgressDialog.show(this.context, null,
                    this.context.getString(R.string.waiting), true, false);
    }

    @Override
    protected List<String> doInBackground(Void... params) {
        // The commands run in one su session in array order; the result is null when the shell
        // could not be run.
        return Shell.SU.run(this.commands);
    }

    @Override
    protected void onPostExecute(List<String> output) {
        // Null when no dialog was shown, either because showProgress was false or because the
        // context is not an Activity.
        if (this.progressDialog != null)
            this.progressDialog.dismiss();
        boolean success = output != null;
        // e.g. a callback can return false when the output is not null but holds an error text,
        // and then the failure message is shown.
        if (this.callback != null)
            success = this.callback.onResult(success, output);
        String message = success ? this.successMessage : this.failureMessage;
        // Turning showResult off silences both messages, but the callback has already run.
        if (!this.showResult || message == null)
            return;
        if (this.context instanceof Activity)
            DialogHelper.showInfo(this.context, message);
        else
            ToastUtils.showToast(this.context, message, Toast.LENGTH_SHORT);
    }
}
