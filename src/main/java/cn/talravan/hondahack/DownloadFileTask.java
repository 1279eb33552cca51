/*
 * Downloads one URL on a worker thread into a fresh temp file in the app cache, and reports
 * percent progress to a horizontal dialog that onPreExecute opens. The chained setters must all be
 * called before execute. The context is required because onPreExecute, doInBackground and open()
 * all use it. On the UI thread, onPostExecute closes the dialog and then passes the result on, and
 * open() picks the installer by the file's suffix.
 */
package cn.talravan.hondahack;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.talravan.utils.DebugLog;
import cn.talravan.utils.DialogHelper;
import cn.talravan.utils.FileUtils;
import cn.talravan.utils.SystemUtils;

/**
 * Downloads a URL into the cache with a progress dialog. The callback gets the outcome first,
 * and no file name after a failure; when it returns true it has handled it. Otherwise a failure
 * is shown, and with auto-open an APK goes to InstallTask and a zip to ZipInstallTask.
 */
final class DownloadFileTask extends AsyncTask<String, Integer, Boolean> {

    /**
     * Return true to claim the result and skip the default prompt and auto-open; filename is null
     * whenever success is false.
     */
    interface DownloadCallback {
        boolean onFinished(boolean success, String filename);
    }

    Context context;
    boolean autoOpen = true;
    /**
     * The suffix of the temp file; open() takes the zip path only when it ends in .zip, so this
     * also decides how the file is opened.
     */
    String extension = ".apk";
    DownloadCallback callback;
    ProgressDialog progressDialog;
    String filename;

    public DownloadFileTask setContext(Context context) {
        this.context = context;
        return this;
    }

    public DownloadFileTask setAutoOpen(boolean autoOpen) {
        this.autoOpen = autoOpen;
        return this;
    }

    public DownloadFileTask setExtension(String extension) {
        this.extension = extension;
        return this;
    }

    public DownloadFileTask setCallback(DownloadCallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        DebugLog.logMessage("DownloadFileTask: " + params[0]);
        try {
            // createTempFile puts a random part between the prefix and the extension, so
            // concurrent downloads never share a file.
            File file = File.createTempFile("download", extension, context.getCacheDir());
            filename = file.getAbsolutePath();

            HttpURLConnection connection = (HttpURLConnection) new URL(SystemUtils.toAsciiUrl(params[0])).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            try {
                // getContentLength is -1 when the server sends no length; progress is then never
                // published and the dialog stays at 0.
                int total = connection.getContentLength();
                InputStream in = new BufferedInputStream(connection.getInputStream());
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int len;
                    while ((len = in.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                        done += len;
                        // done is a long so done * 100 cannot overflow an int past about 21 MB;
                        // for example, 4,000,000 of 8,000,000 bytes gives 50.
                        if (total > 0)
                            publishProgress((int) (done * 100 / total));
                    }
                } finally {
                    out.close();
                    in.close();
                }
                // Reached only after the whole body is written; a bad URL, a connect over 30 s, a
                // read stall over 60 s or any IOException goes to the catch instead.
                return true;
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed download hands no file on.
        if (filename != null)
            new File(filename).delete();
        filename = null;
        return false;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Runs on the UI thread; the value is already a 0 to 100 percentage, which matches
        // setMax(100).
        progressDialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // isShowing keeps dismiss from running on a dialog that is no longer shown.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        // On failure the callback receives a null filename, because doInBackground deleted the
        // partial file and cleared the field.
        if (callback != null && callback.onFinished(success, filename))
            return;

        if (!success) {
            DialogHelper.showPromptRes(context, R.string.download_failed);
            return;
        }

        // Without autoOpen the downloaded file stays in the cache, and its path is the one given
        // to the callback.
        if (autoOpen)
            open();
    }

    private void open() {
        // Only reached after a successful download, so filename is non-null here.
        if (filename.endsWith(".zip")) {
            new ZipInstallTask().setContext(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filename);
            return;
        }

        // Flags 0 request only basic package data; null means the file is not a parsable APK, such
        // as an error page saved with the .apk suffix.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(filename, 0);
        if (info == null) {
            DialogHelper.showPromptRes(context, R.string.installation_failed);
            return;
        }

        // The install tool (assets/install_apk) is copied next to the app's files so root can run it.
        File tool = new File(context.getFilesDir(), "install_apk");
        // A failed copy is only logged, and the install still goes ahead with the tool path as it
        // stands.
        try {
            FileUtils.copyStreamToFile(context.getAssets().open("install_apk"), tool);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The fields are set directly before execution; -r asks to reinstall over an existing
        // package of the same name.
        InstallTask task = new InstallTask(context);
        task.apkPath = filename;
        task.packageName = info.packageName;
        task.toolPath = tool.getAbsolutePath();
        task.installPath = "/data/app";
        task.installOptions = "-r";
        task.installFlags = "";
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, so the dialog exists before any progress
        // update arrives. It is not cancelable, so the user waits for the outcome.
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(context.getString(R.string.downloading));
        progressDialog.setMessage(context.getString(R.string.waiting));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
