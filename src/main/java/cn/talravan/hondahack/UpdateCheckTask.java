/*
 * Asks a server for the latest version off the main thread and acts on the answer on the main
 * thread. doInBackground stores the raw response body. onPostExecute parses it as JSON and, in
 * priority order, shows an error, records a block flag, or compares versions and offers an upgrade
 * dialog. showFeedback must be set before execute(); it controls the progress dialog and the
 * messages for failure, errors and the already-latest case. The upgrade dialog appears regardless
 * of showFeedback.
 */
package cn.talravan.hondahack;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

import cn.talravan.utils.DebugLog;
import cn.talravan.utils.DialogHelper;
import cn.talravan.utils.SystemUtils;
import cn.talravan.utils.Version;
import org.apache.commons.io.IOUtils;

final class UpdateCheckTask extends AsyncTask<Void, Void, Boolean> {
    Context context;
    ProgressDialog progressDialog;
    /**
     * Set through the chaining setter before the task is executed. It is false by default.
     */
    boolean showFeedback;
    /**
     * Written by doInBackground and read by onPostExecute. It is set only when the body was read.
     */
    String response;

    public UpdateCheckTask(Context context) {
        this.context = context;
    }

    public UpdateCheckTask setShowFeedback(boolean value) {
        this.showFeedback = value;
        return this;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // A 30 s connect timeout and a 60 s read timeout bound how long an unresponsive server
            // can stall the task.
            HttpURLConnection connection = (HttpURLConnection) new URL(UrlBuilder.getHondaHackUrl(this.context)).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            try {
                // The whole body is read as UTF-8 text. The short sleep before returning also
                // happens on failure, so the progress dialog stays up for at least about half a
                // second.
                this.response = IOUtils.toString(new BufferedInputStream(connection.getInputStream()), Charset.forName("UTF-8"));
                Thread.sleep(500);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Disconnects whether the read succeeded or threw.
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Thread.sleep(500);
        } catch (Exception e) {
        }
        // False covers URL, connect and read failures alike. The cause is only printed.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        float sizeMB;
        String version;
        // Dismissed first so that no outcome leaves it on screen. It is null when showFeedback was
        // off or the context was not an Activity.
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
        if (success) {
            try {
                JSONObject json = new JSONObject(this.response);
                // An "error" key takes priority over everything else, and its text is shown only
                // when feedback is on.
                if (json.has("error")) {
                    if (this.showFeedback) {
                        DialogHelper.showPrompt(this.context, json.getString("error"));
                    }
                } else if (json.has("blocked")) {
                    // A blocked value of false is ignored. Neither blocked case offers an update.
                    if (json.getBoolean("blocked")) {
                        PreferenceManager.getDefaultSharedPreferences(this.context).edit().putBoolean("blocked", true).apply();
                        LicenseManager.isBlocked(this.context);
                    }
                } else {
                    // Nothing is shown on a finishing activity, because its window is going away.
                    if (((Activity) this.context).isFinishing()) {
                        return;
                    }
                    String url = json.getString("file");
                    version = json.getString("version");
                    String summary = json.getString("summary");
                    // The byte size is converted to MiB. For example, 5242880 bytes gives 5.0.
                    sizeMB = ((float) json.getInt("size")) / 1048576.0f;
                    json.getString("url");
                    DebugLog.logMessage(String.format("Version: current: %s => new: %s", SystemUtils.getAppVersion(), version));
                    // The upgrade is offered only when the current version compares lower than the
                    // server's. An equal or higher version falls through to the already-latest
                    // message.
                    if (new Version(SystemUtils.getAppVersion()).compareTo(new Version(version)) < 0) {
                        // The dialog is not cancelable. Upgrade hands the "file" URL to
                        // UpgradeClickListener, and cancel just closes the dialog.
                        AlertDialog dialog = DialogHelper.createBuilder(this.context, this.context.getString(R.string.title_prompt), this.context.getString(R.string.new_version_available, version, sizeMB, summary)).setIcon(android.R.drawable.ic_dialog_info).setPositiveButton(R.string.upgrade_now, new UpgradeClickListener(this, url)).setNegativeButton(android.R.string.cancel, null).setCancelable(false).show();
                        DialogHelper.setDialogWidth(this.context, dialog, 0.9f);
                    } else if (this.showFeedback) {
                        DialogHelper.showInfoRes(this.context, R.string.latest_version_already);
                    }
                }
            } catch (JSONException e) {
                // A body that is not valid JSON, or a required key missing in the update branch,
                // ends here.
                e.printStackTrace();
                if (this.showFeedback) {
                    DialogHelper.showInfoRes(this.context, R.string.server_error);
                }
            }
        } else if (this.showFeedback) {
            DialogHelper.showPrompt(this.context, this.context.getString(R.string.check_for_updates_failed));
        }
    }

    @Override
    protected void onPreExecute() {
        // Non-Activity contexts get no progress dialog, because a dialog needs an activity window.
        if (!(this.context instanceof Activity)) {
            return;
        }
        if (this.showFeedback) {
            this.progressDialog = new ProgressDialog(this.context);
            this.progressDialog.setTitle(this.context.getString(R.string.check_for_updates));
            this.progressDialog.setMessage(this.context.getString(R.string.waiting));
            this.progressDialog.setIndeterminate(true);
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }
    }
}
