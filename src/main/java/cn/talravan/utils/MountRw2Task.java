/*
 * Finds the block device behind a mounted path and mounts its neighbouring device read-write as
 * vfat at a sibling mount point. The device's number after the colon and the path's last digit are
 * both increased by one. Mount info is read through su, and the remount runs through an adb shell
 * on the local device. In that shell / is remounted read-write, the directory is created, the
 * device is mounted, and / is set back to read-only.
 */
package cn.talravan.utils;

import cn.talravan.hondahack.MyApplication;

import java.io.OutputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class MountRw2Task implements Runnable {
    final String path;

    MountRw2Task(String path) {
        this.path = path;
    }

    @Override
    public void run() {
        try {
            DebugLog.logMessage("mount_rw2 " + path);
            ToastUtils.showDebugToast(MyApplication.getContext(), "MountUtils: mount_rw2 " + path);

            // The spaces around the path stop grep from matching a longer path that only starts
            // with it, such as usb40 for usb4; only the first matching line is used.
            String command = "mount | grep " + quoteArg(" " + path + " ");
            List<String> output = eu.chainfire.libsuperuser.Shell.SU.run(new String[]{command});
            if (output.size() > 0) {
                // Group 1 captures the first field of a mount line, the device, which must be
                // followed directly by whitespace and then the path.
                Pattern pattern = Pattern.compile("^([^ ]+)[ \t]+" + Pattern.quote(path));
                String firstLine = output.get(0);
                DebugLog.logMessage(firstLine);
                Matcher matcher = pattern.matcher(firstLine);
                if (matcher.find()) {
                    String device = matcher.group(1);
                    DebugLog.logMessage(device);
                    String[] parts = device.split(":");
                    if ((parts != null) && (parts.length == 2)) {
                        // Example: /dev/block/vold/8:17 splits into two parts and becomes
                        // /dev/block/vold/8:18. A device with no colon or more than one skips the
                        // mount, and a non-numeric part throws and is caught below.
                        device = String.format("%s:%d", parts[0], Integer.parseInt(parts[1]) + 1);
                        DebugLog.logMessage(device);
                        Process connectProcess = Runtime.getRuntime().exec("adb connect 127.0.0.1");
                        connectProcess.waitFor();
                        Process shellProcess = Runtime.getRuntime().exec("adb -s 127.0.0.1:5555 shell");
                        OutputStream outputStream = shellProcess.getOutputStream();
                        // The path must end in a digit: /mnt/usb4 gives /mnt/usb5, and /mnt/usb9
                        // gives /mnt/usb10. A path ending in any other character throws
                        // NumberFormatException, which is caught and printed below.
                        String mountPoint = String.format("%s%d", path.substring(0, path.length() - 1), Integer.parseInt(path.substring(path.length() - 1)) + 1);
                        String rootCommand = String.format("mount -o rw,remount /;mkdir -p %s;mount -o rw,uid=1000,gid=1015,utf8,errors=remount-ro -t vfat %s %s", quoteArg(mountPoint), quoteArg(device), quoteArg(mountPoint));
                        // The root steps run inside su; the outer shell then remounts / read-only
                        // and exits, which lets waitFor return.
                        command = String.format("su -c %s;mount -o ro,remount /;exit\n", quoteArg(rootCommand));
                        DebugLog.logMessage(command);
                        outputStream.write(command.getBytes());
                        outputStream.flush();
                        outputStream.close();
                        // Closing the stream first sends end of input to the shell, so the process
                        // can finish after exit.
                        shellProcess.waitFor();
                    }
                }
            } else {
                ToastUtils.showDebugToast(MyApplication.getContext(), "MiscUtils: no mount info");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Wraps s in single quotes for the shell and turns each embedded quote into '\'' so that
     * quoting ends, the quote is escaped, and quoting reopens; for example it's becomes 'it'\''s'.
     */
    private static String quoteArg(String s) {
        return "'" + s.replace("'", "'\\''") + "'";
    }
}
