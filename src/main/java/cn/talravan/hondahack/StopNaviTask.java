/*
 * Runnable that calls SystemUtils.stopNavi with the service of the given
 * MyService.ServiceActionReceiver; the service is read when run executes, not when the task is
 * made.
 */
package cn.talravan.hondahack;

import cn.talravan.utils.SystemUtils;

// Stops navigation and restarts the map app after the HMI restarts.
class StopNaviTask implements Runnable {
    final MyService.ServiceActionReceiver owner;

    StopNaviTask(MyService.ServiceActionReceiver owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        SystemUtils.stopNavi(owner.service);
    }
}
