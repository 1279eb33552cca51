package cn.talravan.hondahack;

import eu.chainfire.libsuperuser.Shell;

final class ExecuteShellRunnable implements Runnable {
    final String command;

    ExecuteShellRunnable(String command2) {
        this.command = command2;
    }

    @Override
    public void run() {
        Shell.SU.run(this.command);
    }
}
