/*
 * Reads one file on a worker thread and posts each line to the UI thread as its own LogAppender;
 * runOnUiThread queues them, so their order is kept.
 */
package cn.talravan.hondahack;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Reads the log file and hands each line to the screen as it is read.
 */
class LogReaderTask extends AsyncTask<String, Void, Void> {
    final LogActivity activity;

    LogReaderTask(LogActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(String... files) {
        // try-with-resources closes the reader whether the loop ends normally or throws.
        try (BufferedReader reader = new BufferedReader(new FileReader(files[0]))) {
            String line;
            while ((line = reader.readLine()) != null) {
                activity.runOnUiThread(new LogAppender(this, line));
            }
        } catch (Exception e) {
            // A missing or unreadable file shows the exception text as a single line instead of
            // ending the task with an error.
            activity.runOnUiThread(new LogAppender(this, e.toString()));
        }
        return null;
    }
}
