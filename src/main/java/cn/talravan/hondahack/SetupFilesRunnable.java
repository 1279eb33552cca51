/*
 * Creates the folders that other classes write to. The first commands run as root through
 * libsuperuser, then the app creates its own log folder. Shell.SU.run waits for the commands to
 * finish, so this runnable belongs off the main thread.
 */
package cn.talravan.hondahack;

import java.io.File;

import eu.chainfire.libsuperuser.Shell;

/**
 * Prepares the folders the app's files live in: the shared-value folder of SharedFileLock (written
 * from hooked processes too, so open to all), /sdcard/HondaHack for the startup video and the
 * voice recording, and the app's log folder.
 */
class SetupFilesRunnable implements Runnable {
    final MyApplication application;

    SetupFilesRunnable(MyApplication application) {
        this.application = application;
    }

    @Override
    public void run() {
        // The three commands run in order in one root shell, so chmod follows the mkdir. mkdir -p
        // does not fail on an existing folder, so running this again changes nothing.
        Shell.SU.run(new String[]{
                "mkdir -p /dev/shared_files",
                "chmod 777 /dev/shared_files",
                "mkdir -p /sdcard/HondaHack"
        });
        // The log folder is inside the app's own data dir, so no root is needed. mkdirs returns
        // false without error when the folder already exists.
        new File(application.getApplicationInfo().dataDir, "log").mkdirs();
    }
}
