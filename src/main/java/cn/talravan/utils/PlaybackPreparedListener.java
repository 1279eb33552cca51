/*
 * Starts a prepared MediaPlayer. It first requests transient, duckable music audio focus, then
 * starts playback and attaches a PlaybackCompletionListener. That listener reads this object's
 * context, player and callback when playback ends.
 */
package cn.talravan.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

final class PlaybackPreparedListener implements MediaPlayer.OnPreparedListener {

    Context context;
    MediaPlayer player;
    SystemUtils.PlaybackCallback callback;

    PlaybackPreparedListener(Context context, MediaPlayer player, SystemUtils.PlaybackCallback callback) {
        this.context = context;
        this.player = player;
        this.callback = callback;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        DebugLog.writeLog("mediaPlayer.onPrepared()");
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(null,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
        mediaPlayer.start();
        // The completion listener is attached only after start, so completion handling and the
        // callback exist only for players that reached onPrepared.
        mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(PlaybackPreparedListener.this));
    }
}
