/*
 * Drives playback of the startup video from TextureView callbacks. When the surface appears, it
 * creates a MediaPlayer, stores it in the controller and prepares the file asynchronously.
 * onPrepared posts this object as a Runnable on the main looper after delayMs, and run then starts
 * the player unless the controller is already hiding. Completion or a setup failure calls
 * controller.hide, and destroying the surface releases the Surface wrapper made here.
 */
package cn.talravan.hondahack;

import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.Surface;
import android.view.TextureView;

import cn.talravan.utils.DebugLog;

/**
 * Plays the startup video (a file or a URL) on the video view's surface once it exists, starting
 * delayMs after it is prepared, and ends the video when it completes or fails.
 */
class VideoSurfaceListener implements TextureView.SurfaceTextureListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, Runnable {
    final StartupVideoController controller;
    // Passed by the controller; not read here.
    final SharedPreferences prefs;
    final String file;
    final int delayMs;
    Surface videoSurface;

    VideoSurfaceListener(StartupVideoController controller, SharedPreferences prefs, String file, int delayMs) {
        this.controller = controller;
        this.prefs = prefs;
        this.file = file;
        this.delayMs = delayMs;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        try {
            MediaPlayer mediaPlayer = new MediaPlayer();
            // Stored before the setup calls, so the controller holds the player even when a later
            // call such as setDataSource throws.
            this.controller.mediaPlayer = mediaPlayer;
            this.videoSurface = new Surface(surface);
            mediaPlayer.setSurface(this.videoSurface);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            // Takes a local path or a URL string; a source that cannot be set throws here and ends
            // the video through the catch.
            mediaPlayer.setDataSource(this.file);
            // prepareAsync returns at once; the player calls onPrepared later, and onPrepared
            // schedules the start.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            DebugLog.writeLog(e.toString());
            this.controller.hide();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The delay counts from preparation, not from the moment the surface appeared; a delayMs
        // of 0 starts on the next turn of the main loop.
        new Handler(this.controller.context.getMainLooper()).postDelayed(this, this.delayMs);
    }

    /**
     * Starts the prepared player, unless the video was ended meanwhile.
     */
    @Override
    public void run() {
        if (this.controller.mediaPlayer != null && !this.controller.hiding)
            this.controller.mediaPlayer.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Reaching the end of the video leads to the same hide as a tap or a key.
        this.controller.hide();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Only the Surface made in onSurfaceTextureAvailable is released here; it is null if setup
        // never got that far. Returning true lets the TextureView release the SurfaceTexture
        // itself.
        if (this.videoSurface != null)
            this.videoSurface.release();
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
