/*
 * Robolectric tests of the app's network features against local servers. A WebServer serving a
 * temporary "www" folder backs the update check and upgrade, the online startup-video page and the
 * online app store, and an FtpStore backs log upload. Each test lays out files under app/ first,
 * then starts an activity or task. It then checks the AlertDialogs shown, the broadcasts sent, the
 * files written and target/su.log, which holds the commands the app runs through su. Work runs on
 * background threads that post to the main looper, so waitFor pumps that looper with real sleeps
 * until the expected dialog appears.
 */
package cn.talravan.hondahack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import cn.talravan.utils.AppItemPreference;
import host.FtpStore;
import host.WebServer;

/** Update check, online startup video, app store and upload against the local servers. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {
    /**
     * The temporary folder holds the served "www" tree and the FTP folder, and is removed after
     * each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    File root;
    WebServer server;
    static final File SU_LOG = new File("target/su.log");

    @Before
    public void setUp() throws Exception {
        root = tmp.newFolder("www");
        // Serves the files under root, so a file written to root/app/release/ becomes a release
        // the update check can find.
        server = WebServer.start(root);
        SU_LOG.getParentFile().mkdirs();
        // The su log is truncated before each test so contains and matches checks see only this
        // test's commands.
        FileUtils.write(SU_LOG, "", StandardCharsets.UTF_8);
    }

    @After
    public void tearDown() {
        // server is null when updateCheckAnswers has already stopped it.
        if (server != null)
            server.stop();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 400 rounds of idling the main looper and sleeping 50 ms, about 20 s of real time.
        // On timeout, the failure message lists every dialog shown, which reveals what the app
        // reported instead.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean())
            fail("timed out; dialogs: " + dialogTexts());
    }

    /** Title and message of every dialog shown so far. */
    static List<String> dialogTexts() {
        // Only AlertDialogs count, each as "title: message"; shown matches by substring, so a
        // message is found whatever its title.
        List<String> texts = new ArrayList<>();
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog)
                texts.add(shadowOf((AlertDialog) dialog).getTitle() + ": " + shadowOf((AlertDialog) dialog).getMessage());
        }
        return texts;
    }

    static boolean shown(String text) {
        for (String shown : dialogTexts())
            if (shown.contains(text))
                return true;
        return false;
    }

    /**
     * A missing or unreadable log reads as an empty string, so checks fail on content instead of
     * throwing.
     */
    static String suLog() {
        try {
            return FileUtils.readFileToString(SU_LOG, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Formats the resource with the same arguments the app uses, so the expected text matches the
     * dialog exactly.
     */
    static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** The app's own resource package (an APK of cn.talravan.hondahack) as a release file. */
    static void apk(File to) throws Exception {
        // Robolectric's test_config.properties names the resource APK built for the test; copying
        // it gives the server a real package file.
        java.util.Properties config = new java.util.Properties();
        config.load(ServerTest.class.getResourceAsStream("/com/android/tools/test_config.properties"));
        FileUtils.copyFile(new File(config.getProperty("android_resource_apk")), to);
    }

    @Test
    public void newerReleaseShowsDialogAndUpgradeInstallsIt() throws Exception {
        File release = new File(root, "app/release/HondaHack-7.1.0.apk");
        apk(release);
        FileUtils.write(new File(root, "app/release/HondaHack-7.1.0.txt"), "Faster start", StandardCharsets.UTF_8);
        // Of the two releases, 7.1.0 is expected in the dialog. Its size is shown in MiB as a
        // float (bytes / 1048576), and the text of its .txt file is shown as the notes.
        FileUtils.write(new File(root, "app/release/HondaHack-7.0.9.apk"), "old", StandardCharsets.UTF_8);

        Robolectric.setupActivity(MainActivity.class);
        String text = string(R.string.new_version_available, "7.1.0", release.length() / 1048576.0f, "Faster start");
        waitFor(() -> shown(text));

        AlertDialog dialog = null;
        // Picks the dialog whose message equals the expected text and presses its positive button
        // to start the upgrade.
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs())
            if (shown instanceof AlertDialog && shadowOf((AlertDialog) shown).getMessage().toString().equals(text))
                dialog = (AlertDialog) shown;
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The su stand-in runs nothing and prints nothing, so the install tool's answer is missing.
        waitFor(() -> shown(string(R.string.installation_failed)));
        String log = suLog();
        // The log must show the install location being set and an install_apk call for
        // cn.talravan.hondahack. The APK it names must match the served release byte for byte,
        // which proves it was downloaded whole.
        assertTrue(log, log.contains("pm set-install-location 0"));
        Matcher install = Pattern.compile("install_apk' '(\\S+\\.apk)' 'cn.talravan.hondahack'").matcher(log);
        assertTrue(log, install.find());
        assertArrayEquals(FileUtils.readFileToByteArray(release), FileUtils.readFileToByteArray(new File(install.group(1))));
    }

    @Test
    public void updateCheckAnswers() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Application app = RuntimeEnvironment.getApplication();

        // A release named with the running app version makes the check answer that the latest
        // version is installed.
        FileUtils.write(new File(root, "app/release/HondaHack-" + cn.talravan.utils.SystemUtils.getAppVersion() + ".apk"), "x", StandardCharsets.UTF_8);
        new UpdateCheckTask(activity).setShowFeedback(true).execute();
        waitFor(() -> shown(string(R.string.latest_version_already)));

        File json = new File(root, "app/hondahack.php");
        // An "error" field in the app/hondahack.php answer is shown as the dialog text.
        FileUtils.write(json, "{\"error\": \"Server is busy\"}", StandardCharsets.UTF_8);
        new UpdateCheckTask(activity).setShowFeedback(true).execute();
        waitFor(() -> shown("Server is busy"));

        // With feedback off, no dialog is expected, so the test waits for the "blocked" preference
        // that a blocked answer stores.
        FileUtils.write(json, "{\"blocked\": true}", StandardCharsets.UTF_8);
        new UpdateCheckTask(activity).setShowFeedback(false).execute();
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).getBoolean("blocked", false));

        // With the server gone the check fails, and server is nulled so tearDown does not stop it
        // twice.
        server.stop();
        server = null;
        new UpdateCheckTask(activity).setShowFeedback(true).execute();
        waitFor(() -> shown(string(R.string.check_for_updates_failed)));
    }

    @Test
    public void onlineVideoIndexDownloadAndPreview() throws Exception {
        File video = new File(root, "app/video/2/intro.mp4");
        FileUtils.write(video, "not really a video", StandardCharsets.UTF_8);
        // The startup file is deleted first so its later content proves the copy happened.
        File startup = new File("/sdcard/HondaHack/startup.mp4");
        startup.delete();

        SelectOnlineVideoActivity activity = Robolectric.setupActivity(SelectOnlineVideoActivity.class);
        WebView webView = activity.webView;
        String url = shadowOf(webView).getLastLoadedUrl();
        assertEquals(UrlBuilder.getVideoIndexUrl(), url);
        String page = IOUtils.toString(new URL(url), StandardCharsets.UTF_8);
        Matcher preview = Pattern.compile("\"(preview://[^\"]+)\"").matcher(page);
        Matcher download = Pattern.compile("\"(download://[^\"]+)\"").matcher(page);
        assertTrue(page, preview.find() && download.find());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A redirect starts the page twice before it finishes: no waiting dialog is left.
        client.onPageStarted(webView, url, null);
        android.app.Dialog waiting = ShadowDialog.getLatestDialog();
        client.onPageStarted(webView, url, null);
        client.onPageFinished(webView, url);
        assertFalse(waiting.isShowing());
        // A preview link is handled by the client rather than loaded. It broadcasts
        // PLAY_STARTUP_VIDEO with the video's URL resolved against the index URL.
        assertTrue(client.shouldOverrideUrlLoading(webView, preview.group(1)));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1);
        assertEquals("cn.talravan.hondahack.PLAY_STARTUP_VIDEO", intent.getAction());
        assertEquals(new URL(new URL(url), "/app/video/2/intro.mp4").toString(), intent.getStringExtra("file"));

        try {
            // A download link copies the served video to the startup file.
            assertTrue(client.shouldOverrideUrlLoading(webView, download.group(1)));
            waitFor(() -> shown(string(R.string.set_startup_video_successfully)));
            assertEquals("not really a video", FileUtils.readFileToString(startup, StandardCharsets.UTF_8));

            // Removed from the server before the tap: the download fails and the old video stays.
            video.delete();
            assertTrue(client.shouldOverrideUrlLoading(webView, download.group(1)));
            waitFor(() -> shown(string(R.string.copy_video_failed)));
            assertEquals("not really a video", FileUtils.readFileToString(startup, StandardCharsets.UTF_8));
        } finally {
            // The startup file lies outside the temporary folder, so it is removed here whatever
            // the outcome.
            startup.delete();
        }
    }

    @Test
    public void storeInstallsApkAndZip() throws Exception {
        apk(new File(root, "app/store/cn.talravan.hondahack-7.2.0.apk"));
        File zip = new File(root, "app/store/com.example.tool-1.0.zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new java.io.FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("install.sh"));
            out.write("echo installed\n".getBytes(StandardCharsets.UTF_8));
        }
        // The .txt beside the zip supplies the title "Tool" on its first line; the version shown
        // comes from the file name.
        FileUtils.write(new File(root, "app/store/com.example.tool-1.0.txt"), "Tool\nA small tool", StandardCharsets.UTF_8);

        AppsInstallOnlineActivity activity = Robolectric.setupActivity(AppsInstallOnlineActivity.class);
        // The store shows one preference per store file: index 0 is the APK and index 1 is the
        // zip.
        waitFor(() -> activity.screen.getPreferenceCount() == 2);
        ListView list = activity.getListView();

        AppItemPreference tool = (AppItemPreference) activity.screen.getPreference(1);
        assertEquals("Tool", tool.getTitle().toString());
        View row = tool.getView(null, list);
        assertEquals(string(R.string.app_properties, "1.0", zip.length() / 1048576.0f),
                ((TextView) row.findViewById(R.id.package_properties)).getText().toString());
        row.findViewById(R.id.install).performClick();
        waitFor(() -> shown(string(R.string.operation_succeeded)));
        // (?s) lets .* span lines; the log must show the zip being unpacked with busybox and,
        // after that, ./install.sh.
        assertTrue(suLog(), suLog().matches("(?s).*busybox unzip '\\S+\\.zip' -d .*\\./install\\.sh.*"));

        tool = (AppItemPreference) activity.screen.getPreference(0);
        tool.getView(null, list).findViewById(R.id.install).performClick();
        waitFor(() -> shown(string(R.string.installation_failed)));
        // Installing the store's APK passes the package, /data/app and -r to the installer, and
        // the dialog reports failure as in the upgrade test.
        assertTrue(suLog(), suLog().contains("'cn.talravan.hondahack' '/data/app' -r"));
    }

    @Test
    public void uploadStoresLogOrReportsRefusedLogin() throws Exception {
        File store = tmp.newFolder("ftp");
        File log = tmp.newFile("log");
        FileUtils.write(log, "12:00:00 started", StandardCharsets.UTF_8);
        // Upload stores the log under the device id followed by "_log".
        String remote = LicenseManager.getDeviceId(RuntimeEnvironment.getApplication()) + "_log";

        FtpStore ftp = FtpStore.start(store, "<ftp-user>", "<ftp-password>");
        try {
            LogActivity activity = Robolectric.buildActivity(LogActivity.class,
                    new Intent().putExtra("file", log.getPath())).setup().get();
            Menu menu = new RoboMenu(activity);
            activity.onCreateOptionsMenu(menu);
            // The first menu item of LogActivity uploads the file named by its "file" extra.
            activity.onOptionsItemSelected(menu.getItem(0));
            waitFor(() -> shown(string(R.string.operation_succeeded)));
            assertEquals("12:00:00 started", FileUtils.readFileToString(new File(store, remote), StandardCharsets.UTF_8));
        } finally {
            ftp.stop();
        }

        // The FTP store is restarted on the same folder with a different password, so the task's
        // login is refused. The server's "Login failed." text is shown and no file is written.
        ftp = FtpStore.start(store, "<ftp-user>", "another password");
        try {
            Activity activity = Robolectric.setupActivity(Activity.class);
            new UploadFileTask().withContext(activity).execute("second", log.getPath());
            waitFor(() -> shown("Login failed."));
            assertFalse(new File(store, "second").exists());
        } finally {
            ftp.stop();
        }
    }
}
