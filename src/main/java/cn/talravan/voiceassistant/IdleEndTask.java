package cn.talravan.voiceassistant;

/**
 * Posted after voice was heard and then more than 2 s of quiet. It calls onReady while still
 * recording, so one listening calls it once.
 */
class IdleEndTask implements Runnable {
    final RecordingThread owner;

    IdleEndTask(RecordingThread owner) {
        this.owner = owner;
    }

    public void run() {
        if (owner.recorder.recording) this.owner.recorder.callback.onReady();
    }
}
