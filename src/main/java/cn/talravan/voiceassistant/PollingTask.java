package cn.talravan.voiceassistant;

import android.os.SystemClock;

class PollingTask implements Runnable {
    final VoiceAssistant owner;
    /**
     * Set once, and the same instance reposts itself, so every phase is measured from
     * construction.
     */
    long startTime;

    PollingTask(VoiceAssistant owner) {
        this.owner = owner;
        startTime = SystemClock.elapsedRealtime();
    }

    public void run() {
        // Under 3 s it retries every 500 ms. From 3 to 10 s it posts levels 50 to 80 every 200 to
        // 1200 ms in state 1. After 10 s it sets state 2 and stops reposting.
        if (SystemClock.elapsedRealtime() - startTime > 10000) {
            // after 10 sec, switch to the processing state
            owner.setState(2);
        } else {
            if (SystemClock.elapsedRealtime() - startTime > 3000) {
                // Simulate some noise levels
                VoiceAssistantService service = owner.service;
                if (service != null && owner.state == 1) {
                    // fake some random noise values
                    service.updateNoiseLevel(50 + Math.random() * 30);
                }
                owner.handler.postDelayed(this, 200 + (long)(Math.random() * 1000));
            } else {
                // wait for a while and retry
                owner.handler.postDelayed(this, 500);
            }
        }
    }
}
