/*
 * Exercises the startup video feature end to end under Robolectric. One test drives the local
 * video list: a clip in external storage is listed, then its Use, Preview and Delete buttons are
 * clicked. The other drives MyService's player through broadcasts, stopping it by tap, by key and
 * by its time limit. Background work posts to the main looper, so both tests poll through await,
 * which idles that looper between checks. Any startup video the run creates is removed afterwards.
 */
package cn.talravan.hondahack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.talravan.utils.ActionPreference;

/** The local startup video is found, used, previewed and deleted; the video plays and stops. */
@RunWith(RobolectricTestRunner.class)
public class StartupVideoTest {
    /**
     * Fixed destination that the Use button copies into and that removeStartupVideo cleans up.
     */
    static final File STARTUP_VIDEO = new File("/sdcard/HondaHack/startup.mp4");
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the instance is built, before any test runs, so the cleanup deletes only a
     * file this test created and keeps one that was already there.
     */
    boolean hadStartupVideo = STARTUP_VIDEO.exists();

    @After
    public void removeStartupVideo() {
        if (!hadStartupVideo)
            STARTUP_VIDEO.delete();
    }

    /** Runs the main looper until the condition holds (background threads post to it). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds, idling the looper each round so posted
        // callbacks can change the condition.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails the test when the deadline passes with the condition still false.
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void localVideoIsFoundUsedPreviewedAndDeleted() throws Exception {
        File video = new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4");
        video.getParentFile().mkdirs();
        // Three known bytes, so the copy made by Use can be checked by its length of 3.
        Files.write(video.toPath(), new byte[] {1, 2, 3});
        SelectLocalVideoActivity activity = Robolectric.buildActivity(SelectLocalVideoActivity.class).setup().get();
        // The list is filled off the main thread, so the test waits for exactly one entry: the
        // clip just written.
        await(() -> activity.videoScreen.getPreferenceCount() == 1);
        ActionPreference item = (ActionPreference) activity.videoScreen.getPreference(0);
        assertEquals(video.getAbsolutePath(), item.getName());
        // A null convertView makes the preference inflate a fresh row, whose buttons are clicked
        // below.
        View row = item.getView(null, activity.getListView());

        row.findViewById(R.id.use).performClick();
        assertTrue(STARTUP_VIDEO.exists());
        assertEquals(3, STARTUP_VIDEO.length());

        row.findViewById(R.id.preview).performClick();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent preview = sent.get(sent.size() - 1);
        assertEquals("cn.talravan.hondahack.PLAY_STARTUP_VIDEO", preview.getAction());
        assertEquals(video.getAbsolutePath(), preview.getStringExtra("file"));

        row.findViewById(R.id.delete).performClick();
        // Delete only opens a confirmation, so the file must still exist until the positive button
        // is pressed.
        assertTrue(video.exists());
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the posted deletion and list update run before the file and the entry count are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(video.exists());
        assertEquals(0, activity.videoScreen.getPreferenceCount());
    }

    /** Starts the video through MyService's PLAY_STARTUP_VIDEO and returns the playing controller. */
    StartupVideoController play(MyService service, File file) throws Exception {
        app.sendBroadcast(new Intent("cn.talravan.hondahack.PLAY_STARTUP_VIDEO").putExtra("file", file.getAbsolutePath()));
        shadowOf(Looper.getMainLooper()).idle();
        // The service keeps one controller, and the tests reuse the returned instance across later
        // calls.
        StartupVideoController controller = service.startupVideoPlayer;
        assertNotNull(controller.dialog);
        ((TextureView) controller.videoView).getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(0), 1, 1);
        // Playback starts only after the surface exists, so the surface callback is fired by hand
        // and then the player is awaited.
        await(() -> controller.mediaPlayer != null && controller.mediaPlayer.isPlaying());
        return controller;
    }

    @Test
    public void videoPlaysForItsTimeAndStopsOnTapOrKey() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Turns the video on and turns fade_out_video off before the service is created.
        prefs.edit().putBoolean("enable_startup_video", true).putBoolean("fade_out_video", false).commit();
        File file = File.createTempFile("startup", ".mp4");
        // Registers a 60-second duration for the temp file so the shadow player can prepare it.
        // That duration is far longer than the one-second limit tested later.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MyService service = Robolectric.buildService(MyService.class).create().startCommand(0, 1).get();

        StartupVideoController controller = play(service, file);
        controller.videoView.performClick();
        await(() -> controller.dialog == null && controller.mediaPlayer == null);

        // A key press on the dialog ends playback just as a tap on the video does.
        play(service, file);
        controller.dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        await(() -> controller.dialog == null);

        // A limit of 1 must hold the video for at least 1000 ms, so the stored value counts
        // seconds.
        prefs.edit().putInt("startup_video_max_time2", 1).commit();
        long start = System.currentTimeMillis();
        play(service, file);
        await(() -> controller.dialog == null);
        assertTrue(System.currentTimeMillis() - start >= 1000);
        assertNull(controller.mediaPlayer);
    }
}
