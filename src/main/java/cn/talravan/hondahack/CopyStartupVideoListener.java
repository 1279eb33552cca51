/*
 * When clicked, copies a chosen video over the fixed startup video path, then reports success or
 * failure in a dialog on the owning task's outer activity.
 */
package cn.talravan.hondahack;

import android.view.View;

import cn.talravan.utils.ActionPreference;
import cn.talravan.utils.DialogHelper;

import org.apache.commons.io.FileUtils;

import java.io.File;

/**
 * 将选中的视频复制为开机视频的点击监听器
 */
class CopyStartupVideoListener implements View.OnClickListener
{
    final SelectLocalVideoActivity.VideoScanTask owner;
    final ActionPreference videoSource;
    
    CopyStartupVideoListener (SelectLocalVideoActivity.VideoScanTask owner, ActionPreference videoSource)
    {
        this.owner = owner;
        this.videoSource = videoSource;
    }
    
    @Override
    public void onClick (View v)
    {
        try
        {
            // The preference name holds the full source file path, not a display label, and is
            // used directly as the file to copy.
            String file = videoSource.getName ();
            File selectedVideo = new File (file);
            File startupVideo = new File ("/sdcard/HondaHack/startup.mp4");
            
            // Replaces any existing startup video. A missing source or an unwritable destination
            // throws and ends in the catch below.
            FileUtils.copyFile (selectedVideo, startupVideo);
            DialogHelper.showInfo (owner.outer, owner.outer.getString (R.string.set_startup_video_successfully));
        }
        catch (Exception e)
        {
            DialogHelper.showPromptRes (owner.outer, R.string.copy_video_failed);
        }
    }
}
