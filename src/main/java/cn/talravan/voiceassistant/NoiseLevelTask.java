/*
 * Hands one measured level from the recording thread to recorder.handler, where it reaches
 * callback.onVolume.
 */
package cn.talravan.voiceassistant;

class NoiseLevelTask implements Runnable {
    final RecordingThread owner;
    final double level;

    NoiseLevelTask(RecordingThread owner, double level) {
        this.owner = owner;
        this.level = level;
    }

    public void run() {
        this.owner.recorder.callback.onVolume(level);
    }
}
