/*
 * Finishes a fade-out by clearing the controller's hiding flag, stopping any media player, then
 * dismissing the dialog and dropping the references to both.
 */
package cn.talravan.hondahack;

class StopVideoRunnable implements Runnable {
    final FadeOutTask task;

    StopVideoRunnable(FadeOutTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.controller.hiding = false;
        if (this.task.controller.mediaPlayer != null) {
            this.task.controller.mediaPlayer.stop();
            // Clearing the reference marks that no player is active any longer.
            this.task.controller.mediaPlayer = null;
        }
        this.task.controller.dialog.dismiss();
        this.task.controller.dialog = null;
    }
}
