/*
 * Shows a startup video, or a still image on an emulator, in a fullscreen system-alert dialog, and
 * removes it with a fade. show() saves the current audio source, builds the view and the dialog,
 * and arms a max-play timer. hide() cancels that timer, restores the system UI and starts a
 * FadeOutTask. The FadeOutTask's StopVideoRunnable dismisses the dialog, and its last tick calls
 * restoreAudioSource. The dialog and hiding fields gate both methods, so a new show is refused
 * until the teardown has cleared them.
 */
package cn.talravan.hondahack;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.File;
import java.util.Timer;

import cn.talravan.utils.DebugLog;
import cn.talravan.utils.SystemUtils;

class StartupVideoController {
    Context context;
    Dialog dialog;
    /**
     * True from hide() until StopVideoRunnable runs. It blocks both a second hide and a new show
     * during the fade.
     */
    boolean hiding = false;
    MediaPlayer mediaPlayer;
    /**
     * The audio source read when show() starts, or -1 if it was never read.
     */
    int savedAudioSource = -1;
    /**
     * The max-play timer armed by show(). The fade runs on a separate Timer that is not kept in
     * this field.
     */
    Timer timer;
    View videoView;

    StartupVideoController(Context context) {
        this.context = context;
    }

    public static void restoreAudioSource(int lastSource) {
        try {
            int audioSource = MyApplication.getLastSource();
            StringBuilder sb = new StringBuilder();
            sb.append("restoreAudioSource: ");
            sb.append(audioSource);
            sb.append(" -> ");
            sb.append(lastSource);
            DebugLog.writeLog(sb.toString());
            // Rebroadcasts the saved source only when the current source is 43 and differs from
            // it. For example, current 43 with saved 5 sends 5, while current 43 with saved 43, or
            // current 5, sends nothing. Errors are printed and swallowed.
            if (audioSource == 43 && audioSource != lastSource) {
                MyApplication.broadcastSource(lastSource);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveAudioSource() {
        try {
            DebugLog.writeLog("saveAudioSource()");
            MyApplication.logAudioSource();
            // If reading the source throws, the field keeps its previous value, which is -1 the
            // first time.
            this.savedAudioSource = MyApplication.getLastSource();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void hide() {
        DebugLog.writeLog("StartupVideo.hide()");
        // Does nothing when no dialog is showing or a fade is already running.
        if (this.dialog != null && !this.hiding) {
            this.hiding = true;
            if (this.timer != null) {
                this.timer.cancel();
                this.timer = null;
            }
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
            // UI work goes through a main-looper handler because the fade ticks run on a Timer
            // thread.
            Handler handler = new Handler(this.context.getMainLooper());
            handler.post(new HideVideoRunnable(this));
            View rootView = this.videoView.getRootView();
            // Ticks every 10 ms after a 10 ms start. The fade_out_video pref (default true)
            // decides whether alpha steps down gradually or the first tick tears everything down
            // at once.
            new Timer().scheduleAtFixedRate(new FadeOutTask(this, sp.getBoolean("fade_out_video", true), handler, rootView), 10, 10);
        }
    }

    void show(String fileName) {
        // Refused while a dialog exists or a fade is still tearing one down.
        if (this.dialog == null && !this.hiding) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
            if (!sp.getBoolean("enable_startup_video", false)) {
                return;
            }
            DebugLog.writeLog("StartupVideo.show()");
            int defaultDelayTime = this.context.getResources().getInteger(R.integer.startup_video_delay_time_default);
            // The delay in seconds is clamped to the range 0..max and then converted to
            // milliseconds. If the max resource were 10, a stored 15 would give 10000 ms and a
            // stored -2 would give 0.
            int delayTime = Math.max(0, sp.getInt("startup_video_delay_time", defaultDelayTime));
            int maxDelayTime = this.context.getResources().getInteger(R.integer.startup_video_delay_time_max);
            int delayMs = Math.min(maxDelayTime, delayTime) * 1000;
            // On an emulator the fixed image path always replaces fileName. On a device, a null
            // name falls back to the default mp4.
            if (SystemUtils.isEmulator()) {
                fileName = "/sdcard/HondaHack/startup.jpg";
            } else if (fileName == null) {
                fileName = "/sdcard/HondaHack/startup.mp4";
            }
            // Only absolute paths are checked for existence. Any other name is passed on
            // unchecked.
            if (fileName.startsWith("/") && !new File(fileName).exists()) {
                DebugLog.writeLog(fileName + " not found");
                return;
            }
            // The source is saved only after the file is found, so an aborted show leaves
            // savedAudioSource unchanged.
            saveAudioSource();
            if (SystemUtils.isEmulator()) {
                ImageView imageView = new ImageView(this.context);
                this.videoView = imageView;
                // StartupImageTask runs after delayMs. On a device, the delay goes to
                // VideoSurfaceListener together with the prefs and the file name instead.
                new Timer().schedule(new StartupImageTask(this, imageView, fileName), delayMs);
            } else {
                TextureView textureView = new TextureView(this.context);
                this.videoView = textureView;
                textureView.setSurfaceTextureListener(new VideoSurfaceListener(this, sp, fileName, delayMs));
                textureView.setOnClickListener(new VideoClickListener(this));
            }
            // HideVideoRunnable clears these flags again during hide().
            this.videoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
            this.dialog = new Dialog(this.context, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
            // TYPE_SYSTEM_ALERT lets the dialog be shown from a non-activity context, which
            // requires the system-alert-window permission.
            this.dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            this.dialog.getWindow().setFormat(PixelFormat.TRANSPARENT);
            this.dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            // The dialog is not cancelable, so back does not dismiss it, and key presses go to
            // VideoKeyListener.
            this.dialog.setCancelable(false);
            this.dialog.setOnKeyListener(new VideoKeyListener(this));
            this.dialog.setContentView(this.videoView);
            this.dialog.show();
            // The max play time is in seconds, with its pref default taken from resources. The
            // timer is stored so hide() can cancel it.
            int maxPlayTime = sp.getInt("startup_video_max_time2", this.context.getResources().getInteger(R.integer.startup_video_max_play_time_default));
            this.timer = new Timer();
            this.timer.schedule(new MaxPlayTimeTask(this), maxPlayTime * 1000);
        }
    }
}
