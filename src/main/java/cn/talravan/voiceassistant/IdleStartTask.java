package cn.talravan.voiceassistant;

/**
 * Posted after more than 5 s without voice since recording began. It calls onReady while still
 * recording, so one listening calls it once.
 */
class IdleStartTask implements Runnable {
    final RecordingThread owner;

    IdleStartTask(RecordingThread owner) {
        this.owner = owner;
    }

    public void run() {
        if (owner.recorder.recording) this.owner.recorder.callback.onReady();
    }
}
