/*
 * Timer task that shows a debug toast when it fires. It clears the receiver's navVolumeTimer
 * reference and the service's navVolumeDucked flag, so later code sees no pending timer and no
 * ducked volume.
 */
package cn.talravan.hondahack;

import android.content.Context;

import java.util.TimerTask;

import cn.talravan.utils.ToastUtils;

class PauseTimeoutTask extends TimerTask {
    final MyService.ServiceActionReceiver owner;
    final Context context;

    PauseTimeoutTask(MyService.ServiceActionReceiver owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void run() {
        ToastUtils.showDebugToast(context, "thread paused for 30 seconds");
        owner.navVolumeTimer = null;
        owner.service.navVolumeDucked = false;
    }
}
