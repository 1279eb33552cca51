/*
 * Full-screen countdown that, at zero, closes itself and reboots the device through a root
 * command; a tap finishes it first. The deadline is a static that startCountdown sets, so it must
 * be called before the activity starts. run() then reschedules itself on the main handler about
 * once a second until the deadline passes.
 */
package cn.talravan.hondahack;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * 紧急模式: MyService opens it after five presses of key 11 while not in D or R. It counts down
 * and then reboots the head unit as root; a tap cancels. The tree does not say what the mode does
 * at the end: the reboot is this screen's choice.
 */
public class EmergencyActivity extends Activity implements Runnable, View.OnClickListener
{
    static final long COUNTDOWN_MS = 10000;

    /** elapsedRealtime at which the countdown ends */
    static long deadline;

    final Handler handler = new Handler ();
    TextView countdownView;

    /**
     * Starts the countdown before the screen comes up.
     */
    public static void startCountdown ()
    {
        deadline = SystemClock.elapsedRealtime () + COUNTDOWN_MS;
    }

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);

        countdownView = new TextView (this);
        countdownView.setGravity (Gravity.CENTER);
        countdownView.setTextSize (48);
        countdownView.setOnClickListener (this);
        setContentView (countdownView);
        handler.post (this);
    }

    @Override
    public void run ()
    {
        long left = deadline - SystemClock.elapsedRealtime ();
        if (left > 0)
        {
            // Rounds up so the display never shows 0 while time remains: 9,001 ms left shows 10,
            // and 1 ms shows 1.
            countdownView.setText (getString (R.string.emergency_countdown, (int) ((left + 999) / 1000)));
            // Waking after at most 1 s, or exactly at the deadline when less is left, keeps the
            // shown second in step with the clock.
            handler.postDelayed (this, Math.min (left, 1000));
            return;
        }

        // The screen is finished before the reboot is issued, and the task gets the application
        // context because this activity is ending.
        finish ();
        RootCommandTask task = new RootCommandTask (getApplicationContext (), new String[] { "reboot" });
        task.setShowProgress (false);
        task.setSuccessMessage (null);
        task.executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 点击取消
     */
    @Override
    public void onClick (View v)
    {
        finish ();
    }

    @Override
    protected void onDestroy ()
    {
        super.onDestroy ();
        // Removing the pending callback is what makes a tap cancel; without it, the already-posted
        // run would still reboot.
        handler.removeCallbacks (this);
    }
}
