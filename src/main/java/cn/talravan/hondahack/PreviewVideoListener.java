/*
 * Click handler that sends a broadcast carrying the row's file in the file extra; the receiver of
 * that action does the playing.
 */
package cn.talravan.hondahack;

import android.content.Intent;
import android.view.View;

import cn.talravan.utils.ActionPreference;

/**
 * Preview button of a local video row: plays the video as the startup video would be played.
 */
class PreviewVideoListener implements View.OnClickListener {
    final SelectLocalVideoActivity.VideoScanTask owner;
    final ActionPreference item;

    PreviewVideoListener(SelectLocalVideoActivity.VideoScanTask owner, ActionPreference item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent("cn.talravan.hondahack.PLAY_STARTUP_VIDEO");
        // getName holds the absolute path, which VideoScanTask.onPostExecute stores with setName.
        intent.putExtra("file", this.item.getName());
        // Sent through the activity, because the task itself is not a Context.
        this.owner.outer.sendBroadcast(intent);
    }
}
