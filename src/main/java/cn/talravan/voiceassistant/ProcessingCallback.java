/*
 * Playback completion hook that restarts the recognizer once playback is done, but only while the
 * assistant is still running.
 */
package cn.talravan.voiceassistant;

import cn.talravan.utils.SystemUtils;

class ProcessingCallback implements SystemUtils.PlaybackCallback {
    final VoiceAssistant owner;

    ProcessingCallback(VoiceAssistant owner) {
        this.owner = owner;
    }

    @Override
    public void onDone() {
        if (owner.running) {
            // just restart the recognizer
            owner.startRecognizer();
        }
    }
}
