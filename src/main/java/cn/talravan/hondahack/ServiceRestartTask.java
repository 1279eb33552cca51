/*
 * Force-stops Amap, waits five seconds, then starts road information again. An interrupt during
 * the wait returns without starting it.
 */
package cn.talravan.hondahack;

class ServiceRestartTask implements Runnable {
    final MyService.ServiceActionReceiver owner;

    ServiceRestartTask(MyService.ServiceActionReceiver owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            MyService.forceStopAmap();
            Thread.sleep(5000);
            MyService.startRoadInformation();
        } catch (InterruptedException e) {
        }
    }
}
