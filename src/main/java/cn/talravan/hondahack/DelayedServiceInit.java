/*
 * Runs the service startup steps in a fixed order on whatever thread executes it, and pauses five
 * seconds before startRoadInformation. An interrupt during that pause returns silently and skips
 * the last step.
 */
package cn.talravan.hondahack;

class DelayedServiceInit implements Runnable {
    final MyService.ServiceActionReceiver owner;

    DelayedServiceInit(MyService.ServiceActionReceiver owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            MyService.forceStopAmap();
            MyService.preventAutoStarting();
            MyService.autoFixWifi();
            MyService.autoStartApp();
            Thread.sleep(5000);
            MyService.startRoadInformation();
        } catch (InterruptedException e) {
        }
    }
}
