/*
 * Runs one command in a root shell. Shell.SU.run blocks until the command finishes, so this
 * runnable belongs on a background thread, and the command's output is discarded.
 */
package cn.talravan.hondahack;

import eu.chainfire.libsuperuser.Shell;

final class ExecuteShellRunnable implements Runnable {
    final String command;

    ExecuteShellRunnable(String command) {
        this.command = command;
    }

    @Override
    public void run() {
        Shell.SU.run(this.command);
    }
}
