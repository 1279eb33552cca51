/*
 * Ends one playback started by PlaybackPreparedListener. It releases the player, removes the
 * listener's player from SystemUtils.activePlayers, gives up audio focus, and then calls the
 * caller's callback if one was given.
 */
package cn.talravan.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

    PlaybackPreparedListener outerListener;

    PlaybackCompletionListener(PlaybackPreparedListener outerListener) {
        this.outerListener = outerListener;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        DebugLog.writeLog("mediaPlayer.onCompletion()");
        // The player is released first, so it must not be used after this point.
        mp.release();

        SystemUtils.activePlayers.remove(outerListener.player);

        ((AudioManager) outerListener.context.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);
        SystemUtils.PlaybackCallback callback = outerListener.callback;
        if (callback != null) {
            callback.onDone();
        }
    }
}
