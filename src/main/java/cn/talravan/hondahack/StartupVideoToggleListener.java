/*
 * Handles the startup-video switch. When the switch is turned on and /sdcard/HondaHack/startup.mp4
 * is missing, it shows a prompt, and returning true always lets the preference store the new
 * value.
 */
package cn.talravan.hondahack;

import android.preference.Preference;

import cn.talravan.utils.DialogHelper;

import java.io.File;

/**
 * Switch of the startup video. Turning it on while no startup video has been chosen yet tells the
 * user to choose one; the switch turns on either way.
 */
class StartupVideoToggleListener implements Preference.OnPreferenceChangeListener {
    final StartupVideoActivity activity;

    StartupVideoToggleListener(StartupVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The file is only checked when turning on, since && stops at false; a new value that is
        // not a Boolean would throw ClassCastException at the cast.
        if ((Boolean) newValue && !new File("/sdcard/HondaHack/startup.mp4").exists()) {
            DialogHelper.showPromptRes(this.activity, R.string.startup_video_not_selected);
        }
        return true;
    }
}
