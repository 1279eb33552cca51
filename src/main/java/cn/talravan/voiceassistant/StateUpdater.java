package cn.talravan.voiceassistant;

/**
 * Applies one state to the assistant view. Does nothing if the view has already been removed.
 */
class StateUpdater implements Runnable {
    final VoiceAssistantService service;
    final int state;
    StateUpdater(VoiceAssistantService service, int state) {
        this.service = service;
        this.state = state;
    }
    @Override
    public void run() { if (service.assistantView != null) service.assistantView.setState(this.state); }
}
