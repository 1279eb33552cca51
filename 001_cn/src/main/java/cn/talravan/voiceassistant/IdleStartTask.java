package cn.talravan.voiceassistant;

/**
 * Posted after more than 5 s without voice since recording began. It calls onReady.
 */
class IdleStartTask implements Runnable {
    final RecordingThread owner;

    IdleStartTask(RecordingThread owner) {
        this.owner = owner;
    }

    public void run() {
        this.owner.recorder.callback.onReady();
    }
}
