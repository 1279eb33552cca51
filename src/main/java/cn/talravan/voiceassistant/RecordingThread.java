/*
 * Reads audio chunks in a loop while recorder.recording is set and copies each chunk into the ring
 * buffer. Once 250 ms have passed since the last voice, it measures the chunk's level. A loud
 * chunk resets the quiet timer and posts the level, and long quiet posts an idle task. When
 * recording turns false, the thread stops and releases the recorder, messages the encode thread,
 * waits for it and closes the output stream.
 */
package cn.talravan.voiceassistant;

import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import cn.talravan.utils.DebugLog;

import java.io.IOException;

class RecordingThread extends Thread {
    final SpeechRecognizer recorder;

    RecordingThread(SpeechRecognizer recorder) {
        super();
        this.recorder = recorder;
    }

    @Override
    public void run() {
        int read;
        // Set here so the loop and the idle tasks see recording as true from the first read;
        // lastVoiceTime starts the 5 s start-idle clock.
        recorder.recording = true;
        recorder.lastVoiceTime = SystemClock.elapsedRealtime();
        while (recorder.recording) {
            read = recorder.audioRecord.read(recorder.buffer, 0, recorder.chunkSize);
            if (read > 0) {
                recorder.ringBuffer.write(recorder.buffer, read);

                long now = SystemClock.elapsedRealtime();
                long elapsed = now - recorder.lastVoiceTime;
                // A loud chunk resets lastVoiceTime, so the chunks in the following 250 ms are
                // stored but not measured, and continuous voice is measured about every 250 ms at
                // most.
                if (elapsed > 250) {
                    double level = recorder.computeLevel(recorder.buffer, read);
                    if (level >= recorder.threshold) {
                        recorder.lastVoiceTime = now;
                        recorder.voiceFrames++;
                        if (recorder.callback != null) {
                            recorder.handler.post(new NoiseLevelTask(this, level));
                        }
                    } else {
                        // lastVoiceTime is not touched on quiet chunks, so once 5 s (no voice yet)
                        // or 2 s (after voice) pass, every later quiet chunk posts another idle
                        // task until recording stops.
                        if (recorder.voiceFrames == 0 && elapsed > 5000) {
                            DebugLog.writeLog("start idle detected: " + elapsed);
                            if (recorder.recording && recorder.callback != null) {
                                recorder.handler.post(new IdleStartTask(this));
                            }
                        } else if (recorder.voiceFrames > 0 && elapsed > 2000) {
                            DebugLog.writeLog("end idle detected: " + elapsed);
                            if (recorder.recording && recorder.callback != null) {
                                recorder.handler.post(new IdleEndTask(this));
                            }
                        }
                    }
                }
            }
        }

        try {
            recorder.audioRecord.stop();
            recorder.audioRecord.release();
            recorder.audioRecord = null;

            // The encode thread is messaged before the join, and the join then blocks this thread
            // until that thread ends.
            Message.obtain(recorder.encodeThread.getHandler(), 1).sendToTarget();

            Log.d(SpeechRecognizer.TAG, "waiting for encoding thread");
            recorder.encodeThread.join();
            Log.d(SpeechRecognizer.TAG, "done encoding thread");
        } catch (InterruptedException e) {
            Log.d(SpeechRecognizer.TAG, "Faile to join encode thread");
        } finally {
            if (recorder.outputStream != null) {
                try {
                    recorder.outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
