/*
 * Runs RootCommandTask with one command on the shared AsyncTask pool and waits for it. It then
 * drains the main looper so the callback and the toast it leads to have run. The su log file shows
 * the command was sent. The recorded callback arguments and the toast text show how success,
 * output and the callback's return value combine.
 */
package cn.talravan.hondahack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** RootCommandTask runs through the su stand-in; its callback picks the message. */
@RunWith(RobolectricTestRunner.class)
public class BuildTest {

    @Test
    public void rootCommandReportsOutputAndCallbackPicksMessage() throws Exception {
        File suLog = new File("target/su.log");
        // Deleting the log first means any line found later was written during this run; delete
        // just returns false when the file does not exist yet.
        suLog.delete();
        List<Object> seen = new ArrayList<>();
        RootCommandTask task = new RootCommandTask(RuntimeEnvironment.getApplication(), new String[]{"pm list packages"});
        task.setCallback((success, output) -> {
            seen.add(success);
            seen.add(output);
            return false;
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
        shadowOf(Looper.getMainLooper()).idle();
        // the application's own logcat watcher may log "logcat -c" through su at the same time
        assertTrue(Files.readAllLines(suLog.toPath()).contains("pm list packages"));
        // seen gets the callback's two arguments in order, so equality with this two-element list
        // means the callback ran exactly once, with success true and an empty output list.
        assertEquals(List.of(true, List.of()), seen);
        // the callback's false turns the result into the failure message, shown as a toast
        assertEquals("Failed", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
    }
}
