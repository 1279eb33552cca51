/*
 * Timeout task that logs and stops the assistant if it is still running when it fires; a stopped
 * assistant is left alone.
 */
package cn.talravan.voiceassistant;

import cn.talravan.utils.DebugLog;

class ProcessingTimeoutTask implements Runnable {
    final VoiceAssistant owner;

    ProcessingTimeoutTask(VoiceAssistant owner) {
        this.owner = owner;
    }

    public void run() {
        if (owner.running) {
            DebugLog.writeLog("voice assistant processing timed out");
            owner.stop();
        }
    }
}
