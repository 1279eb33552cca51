/*
 * Copies the fade task's alpha onto the root view on the main thread. It reads the field when it
 * runs, so it applies the latest value.
 */
package cn.talravan.hondahack;

class FadeAlphaRunnable implements Runnable {
    final FadeOutTask task;

    FadeAlphaRunnable(FadeOutTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.rootView.setAlpha(this.task.alpha);
    }
}
