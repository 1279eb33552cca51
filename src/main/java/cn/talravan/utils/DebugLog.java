/*
 * Appends timestamped lines to a file named log in the app's files directory while debugEnabled is
 * true; logMessage does nothing. Each writeLog call opens the file in append mode, writes one line
 * prefixed with the HH:mm:ss time and closes it in finally.
 */
package cn.talravan.utils;

import android.annotation.SuppressLint;

import cn.talravan.hondahack.MyApplication;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DebugLog {
    /**
     * Off by default; while false, writeLog returns without touching the file.
     */
    public static boolean debugEnabled = false;
    static final Object lock = new Object();

    public static void logMessage(String message) {
    }

    @SuppressLint("SimpleDateFormat")
    public static void writeLog(String message) {
        if (debugEnabled) {
            PrintWriter printWriter = null;
            try {
                String path = MyApplication.getContext().getFilesDir() + "/log";
                printWriter = new PrintWriter(new BufferedWriter(new FileWriter(path, true)));
                // The lock is static, so println calls from different threads run one at a time;
                // opening the file happens before the lock is taken.
                synchronized (lock) {
                    printWriter.println(new SimpleDateFormat("HH:mm:ss")
                            .format(new Date().getTime()) + " " + message);
                }
            } catch (IOException e) {
                // Logging is best effort; write failures are ignored.
            } finally {
                if (printWriter != null) {
                    printWriter.close();
                }
            }
        }
    }
}
