package cn.talravan.hondahack;

import e.a.a.d_2.b_2;

final class KeyEventRunnable2 implements Runnable {
    final int keyCode;

    KeyEventRunnable2(int keyCode2) {
        this.keyCode = keyCode2;
    }

    @Override
    public void run() {
        b_2.a(new String[]{String.format("/system/bin/input keyevent %d", Integer.valueOf(this.keyCode))});
    }
}
