/*
 * Installs a zip package as root. The chained setters set context, title and the reboot prompt,
 * and setContext must come before execute because both UI callbacks use the context. onPreExecute
 * shows a non-cancelable progress dialog. doInBackground extracts the zip named by the first
 * parameter into a temporary directory and runs its install.sh in one su shell. onPostExecute
 * dismisses the dialog and reports the result.
 */
package cn.talravan.hondahack;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.util.List;

import cn.talravan.utils.DebugLog;
import cn.talravan.utils.DialogHelper;
import cn.talravan.utils.SystemUtils;

final class ZipInstallTask extends AsyncTask<String, Integer, Boolean> {
    Context context;
    private boolean success = false;
    ProgressDialog progressDialog;
    String title;
    boolean showRebootDialog = false;
    /**
     * success and output are written by doInBackground and read by onPostExecute, which judges the
     * run by them rather than by the returned value.
     */
    private String[] commands = null;
    private List<String> output = null;
    String tempDir;

    public ZipInstallTask setContext(Context context) {
        this.context = context;
        return this;
    }

    public ZipInstallTask setTitle(String title) {
        this.title = title;
        return this;
    }

    public ZipInstallTask setShowRebootDialog(boolean show) {
        showRebootDialog = show;
        return this;
    }

    /**
     * Wraps the string in single quotes and turns each embedded quote into '\'' so the shell reads
     * it literally. For example, it's becomes 'it'\''s'.
     */
    private static String shellQuote(String s) {
        return "'" + s.replace("'", "'\\''") + "'";
    }

    //バックグラウンドで動作する
    @Override
    protected Boolean doInBackground(String... params) {
        try {
            DebugLog.logMessage("ZipFileTask: " + params[0]);

            success = eu.chainfire.libsuperuser.Shell.SU.available();
            if (!success)
                return null;

            File cacheFolder = context.getCacheDir();
            // The temp file only supplies a unique name. The first command removes it and
            // recreates that path as a directory.
            File tempFile = File.createTempFile("unzip", "");
            tempDir = tempFile.getAbsolutePath();
            commands = new String[]{
                    "rm " + tempDir,
                    "mkdir -p " + tempDir,
                    String.format("busybox unzip %s -d \"%s\" > /dev/null 2>&1", shellQuote(params[0]), tempDir),
                    "cd " + tempDir,
                    "chmod 777 install.sh",
                    "./install.sh",
                    "rm -Rf " + tempDir
            };

            // All commands run in order in one root shell, so cd carries over and install.sh runs
            // inside the extracted directory.
            output = eu.chainfire.libsuperuser.Shell.run("su", commands, null, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Thread.sleep(500);
        } catch (Exception e) {
        }

        return false;
    }

    //バックグラウンドの処理が終了すると呼び出される
    @Override
    protected void onPostExecute(Boolean result) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        // Success needs root, a completed run and no output at all. Because unzip output is
        // discarded, any line printed by the other commands, including install.sh, counts as
        // failure.
        if (success && output != null && output.size() == 0) {
            if (title == null)
                title = context.getString(R.string.operation_succeeded);

            if (showRebootDialog) {
                SystemUtils.showRebootDialog(context, title, true);
            } else
                DialogHelper.showInfo(context, title);
        } else
            DialogHelper.showPromptRes(context, R.string.operation_failed);
    }

    //バックグラウンドの処理を開始する直前に呼び出される
    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(context.getString(R.string.title_processing));
        progressDialog.setMessage(context.getString(R.string.waiting));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }
}
