/*
 * Handles a failed clip started by SystemUtils.playRawResourceWithCallback. It logs the error
 * codes, releases the player and drops it from the shared activePlayers list, so later clips are
 * no longer refused. It then abandons audio focus and fires the callback so the caller is not left
 * waiting.
 */
package cn.talravan.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

final class MediaErrorListener implements MediaPlayer.OnErrorListener {
    final MediaPlayer mediaPlayer;
    final Context context;
    final SystemUtils.PlaybackCallback callback;

    MediaErrorListener(MediaPlayer mediaPlayer, Context context, SystemUtils.PlaybackCallback callback) {
        this.mediaPlayer = mediaPlayer;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        DebugLog.writeLog("mediaPlayer.onError(): what=" + what + ", extra=" + extra);
        player.release();
        // The stored player is removed rather than the argument; both are the same object because
        // this listener is created for that one player.
        SystemUtils.activePlayers.remove(mediaPlayer);
        final AudioManager audioManager = (AudioManager) context.getSystemService(
                Context.AUDIO_SERVICE);
        audioManager.abandonAudioFocus(null);
        if (callback != null) {
            callback.onDone();
        }
        // Returning false tells MediaPlayer the error was not handled here.
        return false;
    }
}
