/*
 * Receives the outcome of transcribing a recording for the voice assistant. Both paths first
 * cancel the transcription timeout and clear the transcriber reference. A transcript goes to
 * handleUtterance only while the session is running. An error ends the session, then plays an
 * error prompt chosen by its code.
 */
package cn.talravan.voiceassistant;

import cn.talravan.hondahack.R;

class RecognitionCallback implements RecordingTranscriber.TranscriptionCallback {
    final VoiceAssistant voiceAssistant;
    RecognitionCallback(VoiceAssistant voiceAssistant) { this.voiceAssistant = voiceAssistant; }
    @Override
    public void onResult(String result) {
        voiceAssistant.handler.removeCallbacks(voiceAssistant.transcriptionTimeoutTask);
        voiceAssistant.transcriber = null;
        // A result that arrives after stop is dropped.
        if (voiceAssistant.running) voiceAssistant.handleUtterance(result);
    }

    @Override
    public void onError(int code) {
        voiceAssistant.handler.removeCallbacks(voiceAssistant.transcriptionTimeoutTask);
        voiceAssistant.transcriber = null;
        voiceAssistant.stop();
        int prompt;
        // 1: network error, 2: bad response
        switch (code) {
            case 1:
                prompt = R.raw.voice_assistant_error_network;
                break;
            case 2:
                prompt = R.raw.voice_assistant_error_response;
                break;
            default:
                prompt = R.raw.voice_assistant_error_other;
                break;
        }
        this.voiceAssistant.playRandomPrompt(prompt);
    }
}
