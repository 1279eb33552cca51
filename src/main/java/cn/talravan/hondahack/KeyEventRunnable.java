/*
 * Injects one key press by running the input keyevent tool as root; Shell.SU.run blocks, so this
 * must run off the main thread.
 */
package cn.talravan.hondahack;

import eu.chainfire.libsuperuser.Shell;

final class KeyEventRunnable implements Runnable {
    final int keyCode;

    KeyEventRunnable(int keyCode) {
        this.keyCode = keyCode;
    }

    @Override
    public void run() {
        Shell.SU.run(new String[]{String.format("/system/bin/input keyevent %d", this.keyCode)});
    }
}
