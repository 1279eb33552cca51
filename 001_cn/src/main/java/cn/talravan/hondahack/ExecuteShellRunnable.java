package cn.talravan.hondahack;

import e.a.a.d_2.b_2;

final class ExecuteShellRunnable implements Runnable {
    final String command;

    ExecuteShellRunnable(String command2) {
        this.command = command2;
    }

    @Override
    public void run() {
        b_2.b(this.command);
    }
}
