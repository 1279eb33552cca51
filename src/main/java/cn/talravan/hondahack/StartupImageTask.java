/*
 * The same task object runs twice. First it runs on the timer thread, where bitmap is still null,
 * and decodes the image file. Then it runs on the main looper, where the bitmap is set and goes
 * into the ImageView. The bitmap field carries the decoded image from one run to the other.
 */
package cn.talravan.hondahack;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.util.TimerTask;

/**
 * Emulator stand-in for the startup video: shows the startup image once the delay is over. The
 * timer thread decodes the file, then posts this task again so the UI thread shows it.
 */
class StartupImageTask extends TimerTask {
    final StartupVideoController controller;
    final ImageView imageView;
    final String file;
    Bitmap bitmap;

    StartupImageTask(StartupVideoController controller, ImageView imageView, String file) {
        this.controller = controller;
        this.imageView = imageView;
        this.file = file;
    }

    @Override
    public void run() {
        if (this.bitmap == null) {
            this.bitmap = BitmapFactory.decodeFile(this.file);
            // A file that cannot be decoded yields null, and then nothing is posted, so the image
            // view stays as it was.
            if (this.bitmap != null)
                new Handler(this.controller.context.getMainLooper()).post(this);
        } else {
            this.imageView.setImageBitmap(this.bitmap);
        }
    }
}
