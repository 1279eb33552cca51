/*
 * Polls the music volume every 500 ms on its own thread, reading MyService's duck flags and
 * preferences. While ducked it only ever lowers the volume down to the cap. On the first poll
 * after both flags clear, it sets back the volume recorded before the duck. The local ducked flag
 * separates that single restore step from normal polls, which keep savedVolume current.
 */
package cn.talravan.hondahack;

import android.content.Context;
import android.media.AudioManager;

import cn.talravan.utils.DebugLog;

/**
 * The Mitsubishi worker thread. While navVolumeDucked or musicVolumeDucked is set it keeps music
 * no louder than the lowered level (max minus music_volume_decrease, or music_volume_decrease2 for
 * the camera); once both are cleared it restores the volume it last saw before. Ends when
 * interrupted.
 */
class VolumeKeeperRunnable implements Runnable {
    final MyService service;

    VolumeKeeperRunnable(MyService service) {
        this.service = service;
    }

    @Override
    public void run() {
        AudioManager am = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        // This first reading covers a duck that is already on at the first poll.
        int savedVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        boolean ducked = false;

        while (true) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // Interrupting the thread ends the loop here; the volume is left as it stands.
                return;
            }

            // Read before the flags: the receiver sets a flag before it lowers the volume.
            int volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (service.navVolumeDucked || service.musicVolumeDucked) {
                // Example: with a maximum of 15, music_volume_decrease at 6 and
                // music_volume_decrease2 at 10, both flags give max(6, 10) = 10 and a cap of 5,
                // while nav alone gives a cap of 9.
                int decrease = 0;
                if (service.navVolumeDucked)
                    decrease = service.prefs.getInt("music_volume_decrease", 6);
                if (service.musicVolumeDucked)
                    decrease = Math.max(decrease, service.prefs.getInt("music_volume_decrease2", 6));
                // Clamped at 0, so a decrease larger than the maximum mutes instead of passing a
                // negative volume.
                int level = Math.max(0, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - decrease);
                // A volume already at or below the cap is left alone, so the user can still turn
                // it down; turning it above the cap is undone on the next poll.
                if (volume > level)
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, level, 0);
                ducked = true;
            } else {
                if (ducked) {
                    DebugLog.writeLog("restore volume: " + savedVolume);
                    // Changes the user made while ducked are replaced by the volume saved before
                    // the duck.
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
                    ducked = false;
                } else {
                    // Updated only when no duck is active and no restore has just happened, so
                    // savedVolume is the last reading taken outside a duck.
                    savedVolume = volume;
                }
            }
        }
    }
}
