package cn.talravan.hondahack;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.util.Timer;

import cn.talravan.utils.DebugLog;
import cn.talravan.utils.SystemUtils;

class StartupVideoController {
    Context context;
    Dialog dialog;
    boolean hiding = false;
    MediaPlayer mediaPlayer;
    int savedAudioSource = -1;
    Timer timer;
    View videoView;

    StartupVideoController(Context context2) {
        this.context = context2;
    }

    public static void restoreAudioSource(int lastSource) {
        try {
            int audioSource = MyApplication.getLastSource2();
            StringBuilder sb = new StringBuilder();
            sb.append("restoreAudioSource: ");
            sb.append(audioSource);
            sb.append(" -> ");
            sb.append(lastSource);
            DebugLog.writeLog(sb.toString());
            if (audioSource == 43 && audioSource != lastSource) {
                MyApplication.broadcastSource(lastSource);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveAudioSource2() {
        try {
            DebugLog.writeLog("saveAudioSource()");
            MyApplication.logAudioSource();
            this.savedAudioSource = MyApplication.getLastSource2();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void hide() {
        DebugLog.writeLog("StartupVideo.hide()");
        if (this.dialog != null && !this.hiding) {
            this.hiding = true;
            if (this.timer != null) {
                this.timer.cancel();
                this.timer = null;
            }
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
            Handler handler = new Handler(this.context.getMainLooper());
            handler.post(new HideVideoRunnable(this));
            View rootView = this.videoView.getRootView();
            new Timer().scheduleAtFixedRate(new FadeOutTask(this, sp.getBoolean("fade_out_video", true), handler, rootView), 10, 10);
        }
    }

    void show(String fileName) {
        if (this.dialog == null && !this.hiding) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
            if (!sp.getBoolean("enable_startup_video", false)) {
                return;
            }
            DebugLog.writeLog("StartupVideo.show()");
            int defaultVideoPlayTime = this.context.getResources().getInteger(R.integer.startup_video_delay_time_default);
            int delayTimeMs = Math.max(0, sp.getInt("startup_video_delay_time", defaultVideoPlayTime));
            int videoPlayTime = this.context.getResources().getInteger(R.integer.startup_video_delay_time_max);
            int i = Math.min(videoPlayTime, delayTimeMs) * 1000;
            if (SystemUtils.isEmulator()) {
                fileName = "/sdcard/HondaHack/startup.jpg";
            } else if (fileName == null) {
                fileName = "/sdcard/HondaHack/startup.mp4";
            }
            if (fileName.startsWith("/") && !new File(fileName).exists()) {
                DebugLog.writeLog(fileName + " not found");
                return;
            }
            saveAudioSource2();
            if (SystemUtils.isEmulator()) {
                ImageView imageView = new ImageView(this.context);
                this.videoView = imageView;
                new Timer().schedule(new StartupImageTask(this, imageView, fileName), (long) i);
            } else {
                TextureView textureView = new TextureView(this.context);
                this.videoView = textureView;
                textureView.setSurfaceTextureListener(new VideoSurfaceListener(this, sp, fileName, i));
                textureView.setOnClickListener(new VideoClickListener(this));
            }
            this.videoView.setSystemUiVisibility(1028);
            this.dialog = new Dialog(this.context, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
            this.dialog.getWindow().setType(2003);
            this.dialog.getWindow().setFormat(-2);
            this.dialog.getWindow().addFlags(17039616);
            this.dialog.setCancelable(false);
            this.dialog.setOnKeyListener(new VideoKeyListener(this));
            this.dialog.setContentView(this.videoView);
            this.dialog.show();
            int videoDuration = sp.getInt("startup_video_max_time2", this.context.getResources().getInteger(R.integer.startup_video_max_play_time_default));
            this.timer = new Timer();
            this.timer.schedule(new MaxPlayTimeTask(this), (long) (videoDuration * 1000));
        }
    }
}
