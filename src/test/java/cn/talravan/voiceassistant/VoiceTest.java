/*
 * Tests the voice assistant from start to finish under Robolectric. A broadcast starts a session,
 * a synthetic microphone gives tone or silence, MediaPlayer sources are recorded instead of
 * played, and a local web server answers the speech upload. setUp clears the static state that
 * earlier tests leave behind, installs these fakes and starts MyService before any test sends its
 * broadcasts. Each test then steps the main looper with idle, await or awaitReal while the worker
 * threads run in real time. Prompts are compared as DataSources built from each raw resource's
 * start offset, so entries in played can be matched to R.raw ids.
 */
package cn.talravan.voiceassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

import cn.talravan.hondahack.MyService;
import cn.talravan.hondahack.R;
import cn.talravan.utils.InstalledAppIndex;
import cn.talravan.utils.SystemUtils;
import host.WebServer;

/** The voice assistant listens, understands and acts. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every DataSource a player was given, in order, appended by the media info provider set in
     * setUp. setUp clears it after startup, so played.get(0) is the first sound of the test
     * itself, and lastPlayed reads its end.
     */
    final List<DataSource> played = new ArrayList<>();
    /**
     * The music test searches this file for its am start command. setUp deletes it so that text
     * left by an earlier test cannot make that check pass.
     */
    final File suLog = new File("target/su.log");
    /**
     * Set only by serve. It stays null in tests that never call serve, such as
     * networkErrorPlaysNetworkPrompt, and tearDown then skips stop.
     */
    WebServer server;
    /** Robolectric's microphone: a 1 kHz tone while loud is set, silence otherwise. */
    volatile boolean loud;

    @Before
    public void setUp() throws Exception {
        // VoiceAssistant and InstalledAppIndex keep static instances across tests in the one JVM,
        // so both are reset before any fake is installed.
        VoiceAssistant.release();
        InstalledAppIndex.resetInstance();
        // Players left by an earlier test never complete (the looper was reset): drop them.
        Field players = SystemUtils.class.getDeclaredField("activePlayers");
        // getDeclaredField throws NoSuchFieldException if the field is renamed, which fails every
        // test here in setUp.
        players.setAccessible(true);
        ((List<?>) players.get(null)).clear();
        // Every raw resource opened by file descriptor becomes the string "raw@<offset>", the same
        // string prompt() builds, so a played source compares equal to prompt(R.raw.x).
        DataSource.setFileDescriptorTransform((fd, offset) -> "raw@" + offset);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // Every source reports 100 ms of audio and is ready after a 10 ms preparation delay,
            // so prompts finish after a few hundred ms of looper clock.
            return new ShadowMediaPlayer.MediaInfo(100, 10);
        });
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Fills 16-bit little-endian samples in pairs of bytes. The phase grows by π/8 per
                // sample, so one cycle spans 16 samples and the peak is ±3000. The loop stops
                // before an odd last byte, which is left as it was.
                for (int i = 0; i + 1 < size; i += 2) {
                    // loud is volatile because the recording thread reads it here while the test
                    // thread flips it in speakThenPause.
                    short sample = loud ? (short) (3000 * Math.sin(i * Math.PI / 16)) : 0;
                    // The low byte goes first: a sample of 3000 (0x0BB8) is written as 0xB8, then
                    // 0x0B.
                    data[offset + i] = (byte) sample;
                    data[offset + i + 1] = (byte) (sample >> 8);
                }
                // Without this pause the source would return at once, and the recording thread
                // would loop with no delay at all.
                sleep(5);
                // Always reports a full read, so the recorder never sees a short or failed read.
                return size;
            }
        });
        // Binding with BIND_AUTO_CREATE creates the overlay service, as the framework does.
        VoiceAssistantService overlay = Robolectric.setupService(VoiceAssistantService.class);
        // Robolectric answers a bindService with an equal Intent by connecting to this binder, so
        // the assistant talks to the overlay instance created above.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, VoiceAssistantService.class),
                new ComponentName(app, VoiceAssistantService.class), overlay.onBind(null));
        // Robolectric does not start services by itself, so MyService is created and started by
        // hand, with flags 0 and startId 1.
        Robolectric.buildService(MyService.class).create().startCommand(0, 1);
        suLog.delete();
        // Whatever startup queued on the looper runs first; clearing played afterwards drops any
        // sound it made.
        idle(0);
        played.clear();
    }

    @After
    public void tearDown() {
        // Also called in setUp, so a test that fails before its own cleanup still leaves no
        // session for the next one.
        VoiceAssistant.release();
        if (server != null) server.stop();
    }

    /** The web server stand-in, answering app/vr.php with the text given. */
    void serve(String speechText) throws Exception {
        // Each call starts a new server and overwrites the field, and tearDown stops only the last
        // one, so a test should call serve at most once.
        server = WebServer.start(Files.createTempDirectory("web").toFile());
        server.setSpeechText(speechText);
    }

    /** Runs the main looper for ms of the clock, in steps, giving the worker threads real time. */
    static void idle(long ms) {
        // The first idle runs every task already due without moving the clock, so idle(0) does
        // only that.
        shadowOf(Looper.getMainLooper()).idle();
        // The clock moves in whole steps of 100 ms: idle(250) runs steps at t = 0, 100 and 200,
        // which is 300 ms of clock and about 45 ms of real time.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Real time for the recording, encoding and HTTP threads to post their results between
            // clock steps.
            sleep(15);
        }
    }

    static void sleep(long ms) {
        try { Thread.sleep(ms); } catch (InterruptedException ignored) { }
    }

    /** Idles until the condition holds, within ms of the clock. */
    static void await(BooleanSupplier condition, long ms) {
        // The condition is checked before every 100 ms step. await(c, 3000) makes at most 30
        // steps, and the final assert fails the test if the condition still does not hold.
        for (long t = 0; t < ms && !condition.getAsBoolean(); t += 100) idle(100);
        assertTrue(condition.getAsBoolean());
    }

    /** Idles the main looper until the condition holds, within 10 s of real time (servers, root). */
    static void awaitReal(BooleanSupplier condition) {
        // 200 rounds of 50 ms give about 10 s of real time. idle(0) never moves the clock, so only
        // work done by real threads can make progress here.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            sleep(50);
            idle(0);
        }
        assertTrue(condition.getAsBoolean());
    }

    DataSource prompt(int rawId) throws Exception {
        // Opens the resource's descriptor only to read its offset, building the same string as the
        // transform in setUp.
        return DataSource.toDataSource("raw@" + app.getResources().openRawResourceFd(rawId).getStartOffset());
    }

    DataSource lastPlayed() {
        // Throws IndexOutOfBoundsException when nothing has played yet.
        return played.get(played.size() - 1);
    }

    Intent lastBroadcast() {
        // The list also holds the broadcasts the test itself sent, so callers read it right after
        // the assistant's call, when its Intent is last.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    View overlayView() {
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Application.WINDOW_SERVICE));
        List<View> views = windows.getViews();
        // Returns null once the overlay has been removed, which secondBroadcastOrTouchStops
        // asserts.
        for (View view : views) if (view instanceof TouchInterceptLayout) return view;
        return null;
    }

    /** VOICE_ASSISTANT, then the greeting until listening. */
    VoiceAssistant listening() {
        app.sendBroadcast(new Intent("cn.talravan.hondahack.VOICE_ASSISTANT"));
        VoiceAssistant va = VoiceAssistant.getInstance();
        // recognizer is checked for null first, because it can still be unset while the greeting
        // plays.
        await(() -> va.state == 1 && va.recognizer != null && va.recognizer.recording, 3000);
        return va;
    }

    /** Voice for half a second, then quiet until the recording goes to the speech server. */
    void speakThenPause(VoiceAssistant va) {
        loud = true;
        // The tone stays on until the recognizer's getActiveCount is above 0, then silence
        // follows. The session must leave state 1 within 4 s of clock.
        await(() -> va.recognizer.getActiveCount() > 0, 3000);
        loud = false;
        await(() -> va.state != 1, 4000);
    }

    /** Waits for the speech server's answer to reach the assistant. */
    static void awaitAnswer(VoiceAssistant va) {
        // transcriber going back to null marks the answer's arrival; it comes over real HTTP, so
        // the clock alone cannot bring it.
        awaitReal(() -> va.transcriber == null);
        // Runs what the answer posted to the main looper, such as the next prompt.
        idle(0);
    }

    // Job 1: VOICE_ASSISTANT shows the overlay, greets, records the microphone into an MP3 and
    // sends it to the speech server after speech and a pause.
    @Test
    public void broadcastGreetsRecordsAndSendsTheRecording() throws Exception {
        serve("你好");
        VoiceAssistant va = listening();
        assertTrue(va.isRunning());
        assertNotNull(overlayView());
        assertEquals(1, va.service.assistantView.state);
        // The greeting is either of two prompts, so either one is accepted.
        assertTrue(played.get(0).equals(prompt(R.raw.voice_assistant1)) || played.get(0).equals(prompt(R.raw.voice_assistant2)));
        speakThenPause(va);
        assertEquals(2, va.state);
        awaitAnswer(va);
        byte[] upload = server.getLastSpeechUpload();
        // A real recording, not an empty or header-only file, is expected.
        assertTrue(upload.length > 1000);
        // MPEG audio frame sync
        assertEquals(0xff, upload[0] & 0xff);
        assertEquals(0xe0, upload[1] & 0xe0);
        assertTrue(server.getLastSpeechQuery().contains("carModel="));
    }

    // Job 1: a second VOICE_ASSISTANT stops it; so does a touch on the overlay, which goes away.
    @Test
    public void secondBroadcastOrTouchStops() {
        VoiceAssistant va = listening();
        app.sendBroadcast(new Intent("cn.talravan.hondahack.VOICE_ASSISTANT"));
        idle(0);
        assertFalse(va.isRunning());
        assertFalse(va.recognizer.recording);
        // The assistant itself is the ServiceConnection, so finding it among the unbound
        // connections shows the overlay service was unbound.
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(va));

        VoiceAssistant second = listening();
        assertTrue(second.isRunning());
        // A down event at (10, 10), with down time, event time and meta state all 0. overlayView()
        // must be non-null here, or this line throws.
        overlayView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idle(0);
        assertFalse(second.isRunning());
        assertNull(overlayView());
    }

    // Job 1: a greeting that cannot be opened still goes on to listening, and later prompts play.
    @Test
    public void unreadableGreetingStillListensAndLaterPromptsPlay() throws Exception {
        // setDataSource throws for both greeting sources, since either one may be chosen.
        ShadowMediaPlayer.addException(prompt(R.raw.voice_assistant1), new IOException("unreadable"));
        ShadowMediaPlayer.addException(prompt(R.raw.voice_assistant2), new IOException("unreadable"));
        VoiceAssistant va = listening();
        va.playRandomPrompt(R.raw.voice_assistant_error_network);
        assertEquals(prompt(R.raw.voice_assistant_error_network), lastPlayed());
    }

    // Job 2: without Pro an answer plays the not-Pro prompt and stops.
    @Test
    public void answerWithoutProPlaysNotProAndStops() throws Exception {
        // The test depends on the default setup having no Pro, so the navigation text never
        // reaches the navigation handler.
        serve("导航去天安门。");
        VoiceAssistant va = listening();
        speakThenPause(va);
        awaitAnswer(va);
        assertEquals(prompt(R.raw.voice_assistant_not_pro), lastPlayed());
        assertFalse(va.isRunning());
    }

    // Job 2: an empty answer plays "no voice" and listens again.
    @Test
    public void emptyAnswerPlaysNoVoiceAndListensAgain() throws Exception {
        serve("");
        VoiceAssistant va = listening();
        speakThenPause(va);
        awaitAnswer(va);
        assertEquals(prompt(R.raw.voice_assistant_no_voice), lastPlayed());
        await(() -> va.state == 1 && va.recognizer.recording, 2000);
        assertTrue(va.isRunning());
    }

    // Job 2: a network error (no server) plays the network-error prompt and stops.
    @Test
    public void networkErrorPlaysNetworkPrompt() throws Exception {
        // No serve call, so the upload has no server to reach.
        VoiceAssistant va = listening();
        speakThenPause(va);
        awaitAnswer(va);
        assertEquals(prompt(R.raw.voice_assistant_error_network), lastPlayed());
        assertFalse(va.isRunning());
    }

    // Five seconds without voice end the session and drop the recording.
    @Test
    public void silenceStops() {
        VoiceAssistant va = listening();
        // 6 s of clock covers the greeting plus the five silent seconds.
        await(() -> !va.isRunning(), 6000);
        assertFalse(va.recognizer.recording);
        // A null transcriber means nothing was sent to the speech server.
        assertNull(va.transcriber);
    }

    // Job 3 (behind the Pro check): a navigation keyword asks the map app to search, its result
    // list is offered and a number picks the POI to navigate to.
    @Test
    public void navigationSearchesOffersAndNavigatesToPickedPoi() throws Exception {
        VoiceAssistant va = listening();
        // The recorder is stopped first so the microphone cannot start its own request; the
        // handlers are then driven directly with text.
        va.stopRecognizer();
        assertTrue(va.handleNavigation("导航去天安门"));
        Intent search = lastBroadcast();
        assertEquals("AUTONAVI_STANDARD_BROADCAST_RECV", search.getAction());
        assertEquals("com.autonavi.amapauto", search.getPackage());
        assertEquals(10023, search.getIntExtra("KEY_TYPE", 0));
        assertEquals("天安门", search.getStringExtra("EXTRA_KEYWORD"));

        // Plays the map app's reply: a result list of two POIs as a JSON array.
        app.sendBroadcast(new Intent("AUTONAVI_STANDARD_BROADCAST_SEND").putExtra("KEY_TYPE", 10042)
                .putExtra("SEARCH_RESULT_CODE", 0).putExtra("EXTRA_RESULT",
                        "[{\"name\":\"天安门广场\",\"longitude\":116.39,\"latitude\":39.90},"
                                + "{\"name\":\"天安门东\",\"longitude\":116.40,\"latitude\":39.91}]"));
        idle(0);
        assertEquals(2, va.mode);
        assertEquals(prompt(R.raw.nav_select_poi), lastPlayed());
        // After the prompt, the assistant must be listening again for the choice.
        await(() -> va.state == 1, 1000);

        // "第二个" picks the second entry, index 1, so 天安门东 with 116.40 and 39.91 is expected below.
        va.handleSelectPoi("第二个");
        Intent navigate = lastBroadcast();
        assertEquals(10038, navigate.getIntExtra("KEY_TYPE", 0));
        assertEquals("天安门东", navigate.getStringExtra("POINAME"));
        assertEquals(116.40, navigate.getDoubleExtra("LON", 0), 1e-9);
        assertEquals(39.91, navigate.getDoubleExtra("LAT", 0), 1e-9);
        assertEquals(prompt(R.raw.nav_planning_route), lastPlayed());
        assertFalse(va.isRunning());
    }

    // Job 3: go home, route overview, main/side road and exit navigation send their map commands.
    @Test
    public void mapCommandsSendTheirKeyTypes() {
        // No session is started; the handlers run on the bare instance.
        VoiceAssistant va = VoiceAssistant.getInstance();
        // Each row holds the spoken text, the expected KEY_TYPE, the extra to check (or null for
        // none) and that extra's expected value.
        Object[][] commands = {
                {"打开路线全览", 10006, "EXTRA_IS_SHOW", 0}, {"关闭全览", 10006, "EXTRA_IS_SHOW", 1},
                {"切换到主路", 12013, "EXTRA_TYPE", 0}, {"切换辅路", 12013, "EXTRA_TYPE", 1},
                {"退出导航", 10010, null, 0}, {"回家", 10040, "DEST", 0}};
        for (Object[] command : commands) {
            assertTrue(va.handleNavigation((String) command[0]));
            Intent sent = lastBroadcast();
            assertEquals("AUTONAVI_STANDARD_BROADCAST_RECV", sent.getAction());
            assertEquals(command[1], sent.getIntExtra("KEY_TYPE", 0));
            // The default of -1 makes a missing extra fail even where the expected value is 0.
            if (command[2] != null) assertEquals(command[3], sent.getIntExtra((String) command[2], -1));
        }
    }

    // Job 3: "播放 A的B" says QQ Music is not installed, or asks it (as root) to search and play.
    @Test
    public void musicRequestAsksQqMusic() throws Exception {
        VoiceAssistant va = VoiceAssistant.getInstance();
        // QQ Music is not installed yet, so the not-installed prompt is expected.
        assertTrue(va.handleMusicRequest("播放周杰伦的稻香"));
        assertEquals(prompt(R.raw.voice_assistant_qqmusiccar_not_installed), lastPlayed());

        PackageInfo qqMusic = new PackageInfo();
        qqMusic.packageName = "com.tencent.qqmusiccar";
        shadowOf(app.getPackageManager()).installPackage(qqMusic);
        assertTrue(va.handleMusicRequest("播放周杰伦的稻香"));
        // The Java text "\\ " becomes a backslash and a space, so the shell keeps 周杰伦 稻香 as one
        // query argument. 0x10000000 is FLAG_ACTIVITY_NEW_TASK.
        String command = "am start -a android.media.action.MEDIA_PLAY_FROM_SEARCH -p com.tencent.qqmusiccar"
                + " -f 0x10000000 -e query 周杰伦\\ 稻香";
        // The root command runs outside the looper, so the wait is in real time. Reading fails
        // while the file does not exist yet; that counts as false and polling goes on.
        awaitReal(() -> {
            try {
                return new String(Files.readAllBytes(suLog.toPath()), StandardCharsets.UTF_8).contains(command);
            } catch (java.io.IOException e) {
                return false;
            }
        });
    }

    // Job 3: "打开 X" launches the installed app whose label matches, case ignored.
    @Test
    public void openAppLaunchesMatchingApp() throws Exception {
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = "com.example.carmusic";
        info.nonLocalizedLabel = "CarMusic Player";
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = info.packageName;
        pkg.applicationInfo = info;
        shadowOf(app.getPackageManager()).installPackage(pkg);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = info.packageName;
        launcher.activityInfo.name = "com.example.carmusic.Main";
        launcher.activityInfo.applicationInfo = info;
        // The resolver answers only an Intent equal to this one: MAIN, LAUNCHER and the package
        // set.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(info.packageName), launcher);

        VoiceAssistant va = VoiceAssistant.getInstance();
        // "carmusic" matches the label "CarMusic Player" with case ignored.
        assertTrue(va.handleOpenApp("打开carmusic"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(info.packageName, started.getComponent().getPackageName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(prompt(R.raw.voice_assistant_okay), lastPlayed());
        // Lets the 100 ms okay prompt finish before the next request.
        idle(300);
        // Text that names no installed app is still handled, by playing app_not_found.
        assertTrue(va.handleOpenApp("打开不存在的应用"));
        assertEquals(prompt(R.raw.voice_assistant_app_not_found), lastPlayed());
    }

    // Job 3: greetings and goodbyes match once the transcriber has stripped the punctuation.
    @Test
    public void greetingAndGoodbyeMatchStrippedAnswers() throws Exception {
        serve(null);
        // An empty temporary file; the server's answer does not depend on what is uploaded here.
        File mp3 = File.createTempFile("rec", ".mp3");
        List<String> results = new ArrayList<>();
        RecordingTranscriber.TranscriptionCallback callback = new RecordingTranscriber.TranscriptionCallback() {
            public void onResult(String result) { results.add(result); }
            public void onError(int code) { results.add("error " + code); }
        };
        // The full-width question mark, the exclamation mark and the trailing space must all be
        // stripped from the answers.
        for (String answer : new String[]{"你好吗？", "再见！ "}) {
            server.setSpeechText(answer);
            RecordingTranscriber transcriber = new RecordingTranscriber();
            transcriber.setCallback(callback);
            // Taken before the task starts, so the wait below ends only on this round's result.
            int before = results.size();
            transcriber.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, mp3.getPath());
            awaitReal(() -> results.size() > before);
        }
        // Used only for its pattern fields; no session is started.
        VoiceAssistant va = VoiceAssistant.getInstance();
        assertEquals("你好吗", results.get(0));
        assertTrue(Pattern.compile(va.greetingPattern).matcher(results.get(0)).find());
        assertEquals("再见", results.get(1));
        assertTrue(Pattern.compile(va.goodbyePattern).matcher(results.get(1)).find());
    }

    // Job 4: VOICE_ASSISTANT_SIMULATE runs the recording and processing animation with no
    // microphone and no server.
    @Test
    public void simulateAnimatesWithoutMicrophoneOrServer() {
        app.sendBroadcast(new Intent("cn.talravan.hondahack.VOICE_ASSISTANT_SIMULATE"));
        idle(0);
        VoiceAssistant va = VoiceAssistant.getInstance();
        assertTrue(va.isRunning());
        // Simulation plays no prompts at all.
        assertTrue(played.isEmpty());
        VoiceAssistantView view = va.service.assistantView;
        assertEquals(1, view.state);
        // After 5 s of clock the view must already hold samples; after 6 s more, 11 s in all, it
        // must be in state 2.
        idle(5000);
        assertFalse(view.samples.isEmpty());
        idle(6000);
        assertEquals(2, view.state);
        // A null audioRecord shows the microphone was never opened.
        assertNull(va.recognizer.audioRecord);
        assertNull(va.transcriber);
    }
}
