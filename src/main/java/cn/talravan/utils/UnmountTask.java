package cn.talravan.utils;

import cn.talravan.hondahack.MyApplication;

import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

/**
 * Unmounts path lazily and forcibly as root, sending the command through an adb shell on this
 * device.
 */
final class UnmountTask implements Runnable {
    final String path;

    UnmountTask(String path) {
        this.path = path;
    }

    @Override
    public void run() {
        try {
            DebugLog.writeLog("umount " + path);
            ToastUtils.showDebugToast(MyApplication.getContext(), "MountUtils: umount "+ path);
            DebugLog.writeLog("unmount() started");

            String command = "adb start-server";
            DebugLog.writeLog(command);
            // The output is only logged.
            List startServerOutput = eu.chainfire.libsuperuser.Shell.SH.run("adb start-server");
            Iterator startServerLines = startServerOutput.iterator();

            // This loop only logs each start-server line. When the lines run out, it sets command
            // to "adb devices" for the next log entry.
            for (; ; ) {
                if (!startServerLines.hasNext()) {
                    command = "adb devices";
                    break;
                }
                String startServerLine = (String) startServerLines.next();
                DebugLog.writeLog(startServerLine);
            }

            DebugLog.writeLog(command);
            List devicesOutput = eu.chainfire.libsuperuser.Shell.SH.run("adb devices | grep -v List | busybox awk '{print $1}'");
            Iterator deviceLines = devicesOutput.iterator();
            String deviceSerial = null;
            for (;;) {
                if (!deviceLines.hasNext()) {
                    // Reached only when no non-empty serial was listed. The connect output is only
                    // logged, and the fallback serial is used whether or not the connect worked.
                    if (deviceSerial == null) {
                        command = "adb connect 127.0.0.1";
                        DebugLog.writeLog(command);
                        List connectOutput = eu.chainfire.libsuperuser.Shell.SH.run("adb connect 127.0.0.1");
                        if (connectOutput != null) {
                            Iterator connectLines = connectOutput.iterator();
                            while (connectLines.hasNext()) {
                                String connectLine = (String) connectLines.next();
                                DebugLog.writeLog(connectLine);
                            }
                        }
                        deviceSerial = "127.0.0.1:5555";
                    }
                    break;
                }
                String deviceLine = (String) deviceLines.next();
                DebugLog.writeLog(deviceLine);
                // Empty lines are skipped and the first non-empty serial wins, so a later device
                // is never used.
                if (deviceLine.length() > 0) {
                    deviceSerial = deviceLine;
                    break;
                }
            }

            // deviceSerial is never null here: it holds either a listed serial or the fallback.
            String shellCommand = String.format("adb -s %s shell", deviceSerial);
            DebugLog.writeLog(shellCommand);
            Process process = Runtime.getRuntime().exec(shellCommand);
            OutputStream outputStream = process.getOutputStream();
            // The path is quoted, then the whole umount line is quoted again as one su -c
            // argument. ";exit" ends the shell so waitFor returns.
            String umountCommand = String.format("su -c %s;exit\n",
                    quoteArg("busybox umount -l -f " + quoteArg(path)));
            outputStream.write(umountCommand.getBytes());
            outputStream.flush();
            // Closing the input after the single write ends what the shell reads. waitFor then
            // blocks until the shell exits.
            outputStream.close();
            process.waitFor();
            DebugLog.writeLog("unmount() ended");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Single-quotes for the shell. Example: a'b becomes 'a'\''b'.
     */
    private static String quoteArg(String s) {
        return "'" + s.replace("'", "'\\''") + "'";
    }
}
