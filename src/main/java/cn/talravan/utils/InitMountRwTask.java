/*
 * Run by MountHelper on a new thread, this starts vold as root from a plain shell only when
 * neither USB mount directory is writable; exceptions are only printed.
 */
package cn.talravan.utils;

final class InitMountRwTask implements Runnable {
    @Override
    public void run() {
        try {
            DebugLog.logMessage("init_mount_rw");

            eu.chainfire.libsuperuser.Shell.SH.run(new String[]{"if [[ ! -w /mnt/usb4/ ]] && [[ ! -w /mnt/usb7/ ]]; then log -p d vold; su -c vold; fi"});
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
