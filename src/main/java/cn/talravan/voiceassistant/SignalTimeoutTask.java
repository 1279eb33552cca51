/*
 * Recording timeout: if the assistant still runs, it logs the recognizer's signal count, stops the
 * recognizer, then lets resumeOrStop decide what follows.
 */
package cn.talravan.voiceassistant;

import cn.talravan.utils.DebugLog;

class SignalTimeoutTask implements Runnable {
    final VoiceAssistant owner;

    SignalTimeoutTask(VoiceAssistant owner) {
        this.owner = owner;
    }

    public void run() {
        if (owner.running) {
            DebugLog.writeLog("voice recording timed out. signal count: " + owner.recognizer.getSignalCount());
            owner.stopRecognizer();
            owner.resumeOrStop();
        }
    }
}
