/*
 * Passes recognizer events to the voice assistant: readiness stops listening and moves on to
 * transcription or ends the session, and volume levels go to the bound service.
 */
package cn.talravan.voiceassistant;

class RecognizerCallback implements SpeechRecognizer.RecognizerListener {
    final VoiceAssistant voiceAssistant;
    RecognizerCallback(VoiceAssistant voiceAssistant) { this.voiceAssistant = voiceAssistant; }
    @Override
    public void onReady() {
        this.voiceAssistant.handler.removeCallbacks(voiceAssistant.listeningTimeoutTask);
        voiceAssistant.stopRecognizer();
        voiceAssistant.resumeOrStop();
    }
    @Override
    public void onVolume(double volume) { if (voiceAssistant.service != null) voiceAssistant.service.updateNoiseLevel(volume); }
}
