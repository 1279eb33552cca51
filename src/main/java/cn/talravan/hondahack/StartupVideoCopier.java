/*
 * Download callback that copies the downloaded file to a fixed startup.mp4 path and deletes the
 * downloaded copy. It reports the outcome in a dialog on the page's activity.
 */
package cn.talravan.hondahack;

import java.io.File;

import cn.talravan.utils.DialogHelper;

class StartupVideoCopier implements DownloadFileTask.DownloadCallback {
    final SelectOnlineVideoActivity.PageClient owner;

    StartupVideoCopier(SelectOnlineVideoActivity.PageClient owner) {
        this.owner = owner;
    }

    @Override
    public boolean onFinished(boolean success, String filename) {
        try {
            File from = new File(filename);
            File to = new File("/sdcard/HondaHack/startup.mp4");
            org.apache.commons.io.FileUtils.copyFile(from, to);

            // Deletion runs only after the copy succeeds. If copying throws, the downloaded file
            // stays and the failure prompt is shown.
            from.delete();

            DialogHelper.showInfo(owner.activity, owner.activity.getString(R.string.set_startup_video_successfully));
        } catch (Exception e) {
            DialogHelper.showPromptRes(owner.activity, R.string.copy_video_failed);
        }

        // Returns true whatever the outcome.
        return true;
    }

}
