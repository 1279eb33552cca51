/*
 * Runnable that runs one force-stop command through a root shell and waits for su to return.
 */
package cn.talravan.hondahack;

import android.content.Context;

import eu.chainfire.libsuperuser.Shell;

// Force-stops QQ Music (car) as root when the HMI starts.
class QqMusicKillerRunnable implements Runnable {
    final Context context;

    QqMusicKillerRunnable(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        Shell.SU.run("am force-stop com.tencent.qqmusiccar");
    }
}
