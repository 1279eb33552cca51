/*
 * Shows a text file in a selectable, scrolling TextView that LogReaderTask fills line by line on
 * the thread pool, and offers a menu item that uploads the same file. The path comes from the file
 * intent extra and also serves as the title.
 */
package cn.talravan.hondahack;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;

/**
 * 显示日志文件 (extra "file")
 */
public class LogActivity extends Activity
{
    TextView logView;
    ScrollView scrollView;

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);

        scrollView = new ScrollView (this);
        logView = new TextView (this);
        logView.setTextIsSelectable (true);
        scrollView.addView (logView);
        setContentView (scrollView);

        String file = getIntent ().getStringExtra ("file");
        setTitle (file);
        new LogReaderTask (this).executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR, file);
    }

    // The tree does not say what UploadFileTask sends; the log shown here is what fits. The
    // remote name carries the device id.
    @Override
    public boolean onCreateOptionsMenu (Menu menu)
    {
        // Only this one item is added, so onOptionsItemSelected treats any selection as the
        // upload.
        menu.add (R.string.upload_log);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        String file = getIntent ().getStringExtra ("file");
        // The first argument is the remote name and the second the local path; for the files/log
        // path, the name ends in _log.
        new UploadFileTask ().withContext (this).executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR,
            LicenseManager.getDeviceId (this) + "_" + new File (file).getName (), file);
        return true;
    }
}
