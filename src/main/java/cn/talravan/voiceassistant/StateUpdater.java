package cn.talravan.voiceassistant;

/**
 * Applies one level to the assistant view. Does nothing if the view has already been removed.
 */
class StateUpdater implements Runnable {
    final VoiceAssistantService service;
    final int level;
    StateUpdater(VoiceAssistantService service, int level) {
        this.service = service;
        this.level = level;
    }
    @Override
    public void run() { if (service.assistantView != null) service.assistantView.setState(this.level); }
}
