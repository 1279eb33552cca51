/*
 * Runs as an AsyncTask. doInBackground posts the file named by its first argument to the URL from
 * UrlBuilder.getVrUrl and parses the JSON reply. It returns the trimmed result text, or null with
 * errorCode set. onPostExecute then calls either onResult or onError on the main thread. errorCode
 * is the only way the reason travels: it is written on the worker thread before the null return
 * and read after.
 */
package cn.talravan.voiceassistant;

import android.os.AsyncTask;

import cn.talravan.hondahack.MyApplication;
import cn.talravan.hondahack.UrlBuilder;
import cn.talravan.utils.DebugLog;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts the recording (an MP3 file path) to the speech server and hands the recognised text, or an
 * error code, to its callback on the main thread.
 */
public class RecordingTranscriber extends AsyncTask<String, Void, String> {

    public interface TranscriptionCallback {
        void onResult(String result);
        // 1: network error, 2: bad response, 3: the server could not recognise the recording
        void onError(int code);
    }

    TranscriptionCallback callback;
    /**
     * 0 while no error has happened; onPostExecute reads it only when the result is null.
     */
    int errorCode = 0;

    public void setCallback(TranscriptionCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... paths) {
        String response;
        try {
            // Any IOException from here through reading the body becomes error 1, whether from a
            // missing file, a timeout or getResponseCode failing.
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    UrlBuilder.getVrUrl(MyApplication.getContext())).openConnection();
            // Allows 10 s to connect and 20 s to wait for each read of the reply.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "audio/mpeg");
            // The upload stream is closed before getResponseCode, which finishes the request and
            // waits for the reply.
            try (InputStream in = new FileInputStream(paths[0]);
                 OutputStream out = connection.getOutputStream()) {
                IOUtils.copy(in, out);
            }
            // Any status other than 200, even another 2xx, counts as a bad response.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                DebugLog.writeLog("vr response code: " + connection.getResponseCode());
                errorCode = 2;
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                response = IOUtils.toString(in, "UTF-8");
            }
        } catch (IOException e) {
            DebugLog.writeLog("vr: " + e.toString());
            errorCode = 1;
            return null;
        }
        try {
            JSONObject json = new JSONObject(response);
            // A result field is used even when an error field is also present; for example,
            // "navigate home. " becomes "navigate home", while punctuation inside the text stays.
            if (json.has("result")) {
                // The command patterns are anchored at the end, so trailing punctuation goes.
                return json.getString("result").replaceAll("[\\p{P}\\p{Z}\\s]+$", "");
            }
            DebugLog.writeLog("vr error: " + json.opt("error"));
            // A JSON object with neither field is a bad response (2); an error field without a
            // result means not recognised (3).
            errorCode = json.has("error") ? 3 : 2;
        } catch (Exception e) {
            // Reached when the body is not a JSON object, so the raw body is logged instead.
            DebugLog.writeLog("vr response: " + response);
            errorCode = 2;
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        // Without a callback the outcome is dropped, so setCallback must come before execute.
        if (callback == null) return;
        if (result != null) callback.onResult(result);
        else callback.onError(errorCode);
    }
}
