/*
 * AIDL binder that gives bound clients access to MyService. configure is the working entry: it
 * writes the key into static MyApplication fields and posts the key to the service's handler. The
 * query methods read service or static fields at call time, and setEnabled writes remappingPaused.
 */
package cn.talravan.hondahack;

import cn.talravan.utils.DebugLog;

/**
 * MyService's binder. configure is the only call made in the tree; the others give what the
 * service's own fields hold.
 */
class ServiceStub extends IMyService.Stub {
    final MyService service;

    ServiceStub(MyService service) {
        this.service = service;
    }

    @Override
    public int add(int a, int b) {
        return a + b;
    }

    // No option is named anywhere, so none is applied.
    @Override
    public boolean applyOption(int option, boolean flag) {
        return false;
    }

    /**
     * Called from the logcat reader thread, which has no Looper, and on Mitsubishi units the only
     * way keys arrive; the key is recorded for the capture dialog, as the logcat reader does, and
     * handled on the service's main-thread handler.
     */
    @Override
    public void configure(final int keyCode, final int keyState) {
        MyApplication.lastKey = keyCode;
        // A keyState of 1 counts as a long press, and every other value as a short one.
        MyApplication.lastKeyLongPress = keyState == 1;
        // Posting moves the handling onto the handler's thread; lastKey is set first, so a capture
        // poll can see the key before it is handled.
        service.handler.post(new Runnable() {
            @Override
            public void run() {
                service.handleSteeringKey(keyCode, keyState);
            }
        });
    }

    @Override
    public boolean isReady() {
        // True once the service's actionReceiver has been set.
        return service.actionReceiver != null;
    }

    @Override
    public boolean isStarted() {
        return MyService.hmiStarted;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Inverted: setEnabled(false) pauses remapping, which is the same flag the capture dialog
        // sets.
        MyApplication.remappingPaused = !enabled;
    }

    @Override
    public void setMode(String s, int i) {
        // Only logged; nothing else changes.
        DebugLog.writeLog("setMode: " + s + ", " + i);
    }
}
