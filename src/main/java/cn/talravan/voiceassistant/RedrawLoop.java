/*
 * Redraws the view every 50 ms by reposting itself after each invalidation.
 */
package cn.talravan.voiceassistant;

class RedrawLoop implements Runnable {
    final VoiceAssistantView view;
    RedrawLoop(VoiceAssistantView view) {
        this.view = view;
    }
    @Override
    public void run() { view.invalidate(); view.postDelayed(this, 50L); }
}
