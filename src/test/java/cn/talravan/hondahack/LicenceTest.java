/*
 * Checks that Pro-only features stay locked without a licence. Pro entries in StartupActivity and
 * SettingsActivity answer with the need-pro toast and send nothing through su. A stored key
 * refused by a local WebServer is not taken into the update URL, and a blocked install is never
 * Pro. Without Pro, auto-confirm is switched off, while the app's own start still starts and binds
 * MyService with no expiry notification. setUp empties the su log file before every test, so its
 * contents belong to that test.
 */
package cn.talravan.hondahack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;

import host.WebServer;

/** Pro, the block and the expiry stay in force. */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {
    /**
     * Gives WebServer a fresh root directory for each test; JUnit deletes it afterwards.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    Application app;
    SharedPreferences prefs;
    static final File SU_LOG = new File("target/su.log");

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Creates the target directory if needed so the write below cannot fail on a missing
        // parent.
        SU_LOG.getParentFile().mkdirs();
        FileUtils.write(SU_LOG, "", StandardCharsets.UTF_8);
    }

    /**
     * Calls onPreferenceTreeClick directly rather than clicking a list row, then drains the main
     * looper and returns the newest toast's text. Resetting ShadowToast first means a toast from
     * an earlier click is never returned. A click that shows no toast makes getLatestToast null
     * and ends in a NullPointerException.
     */
    static String click(PreferenceActivity activity, String key) {
        ShadowToast.reset();
        activity.onPreferenceTreeClick(activity.getPreferenceScreen(), activity.findPreference(key));
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void proEntriesOnlySayTheyNeedPro() throws Exception {
        String needPro = app.getString(R.string.need_pro);
        StartupActivity startup = Robolectric.setupActivity(StartupActivity.class);
        assertEquals(needPro, click(startup, "auto_start_app"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        assertEquals(needPro, click(settings, "adb_tcpip"));
        // Any su command would be logged from another thread, so the test sleeps half a second
        // before checking that no adb command appears.
        Thread.sleep(500);
        assertFalse(FileUtils.readFileToString(SU_LOG, StandardCharsets.UTF_8).contains("adb"));
    }

    @Test
    public void storedKeyIsRefusedByActivationServerAndBlockedIsNeverPro() throws Exception {
        WebServer server = WebServer.start(tmp.getRoot());
        try {
            prefs.edit().putString("key", "ABCD-1234").commit();
            // The stored key is refused: exactly one request is recorded, and its path must be
            // /root/activate.php with some id and key=ABCD-1234.
            assertFalse(LicenseManager.isProUnlocked(app, true));
            assertEquals(1, server.getRequests().size());
            assertTrue(server.getRequests().get(0), server.getRequests().get(0).matches("/root/activate\\.php\\?id=.*&key=ABCD-1234"));
            // The key goes into the update URL only once the server has accepted it.
            assertFalse(UrlBuilder.getHondaHackUrl(app).contains("key="));

            prefs.edit().putBoolean("blocked", true).commit();
            // With blocked set the result stays false even though the server is asked again, as
            // the request count rising to 2 shows.
            assertFalse(LicenseManager.isProUnlocked(app, true));
            assertEquals(2, server.getRequests().size());
        } finally {
            server.stop();
        }
    }

    @Test
    public void autoConfirmIsTurnedOffWithoutPro() {
        prefs.edit().putBoolean("auto_confirm_agreement", true).commit();
        // With Pro absent, resetAutoConfirm must turn a stored true into false. Reading with a
        // default of true means a removed key would also fail the check.
        PermissionChecker.resetAutoConfirm(app);
        assertFalse(prefs.getBoolean("auto_confirm_agreement", true));
    }

    @Test
    public void startStartsAndBindsServiceBeforeExpiry() {
        assertFalse(UrlBuilder.isExpired());
        // The test starts nothing itself, so this intent and the binding come from the
        // application's own start under Robolectric.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MyService.class.getName(), started.getComponent().getClassName());
        // The application object is itself the ServiceConnection used for the bind.
        assertTrue(shadowOf(app).getBoundServiceConnections().contains(app));
        // Only the text before the first %s of the expired string is compared, so the check holds
        // whatever fills the placeholder.
        String expired = app.getString(R.string.expired).split("%s")[0];
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications())
            assertFalse(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)).startsWith(expired));
    }
}
