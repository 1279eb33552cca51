/*
 * Robolectric tests of the auto_kill_amap2 switch in SettingsActivity and of
 * MyApplication.AmapKiller. Both depend on state kept in static fields and files. setUp therefore
 * empties the su log, resets the task pool through MenuScreensTest and clears
 * AmapOfflineHelper.dataPath. Each test writes the prefs copy that the root cp would have made.
 * Background work is awaited with MenuScreensTest.waitFor on dialog text, the su log or the
 * notification.
 */
package cn.talravan.hondahack;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

import cn.talravan.utils.AmapOfflineHelper;

/** The auto_kill_amap2 switch and the offline-data guard it serves. */
@RunWith(RobolectricTestRunner.class)
public class AmapSwitchTest {
    /**
     * prefs is the application's default SharedPreferences, the store that the switch writes to.
     */
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    File copy;

    @Before
    public void setUp() throws IOException {
        // Emptied so that checks on suLog only see commands issued by this test.
        FileUtils.write(MenuScreensTest.SU_LOG, "", UTF_8);
        MenuScreensTest.freshTaskPool();
        // The file that the settings code copies the map app's prefs into, inside the app's files
        // dir.
        copy = new File(app.getFilesDir(), "AUTO_OFFLINE_SP.xml");
        // Static, so a path loaded by an earlier test would otherwise carry into this one.
        AmapOfflineHelper.dataPath = null;
    }

    /** Puts the map app's prefs where the root copy would (the su stand-in copies nothing). */
    void writeCopy(String dataPath) throws IOException {
        // Only the one string entry the checks need, in SharedPreferences XML form.
        FileUtils.write(copy, "<map><string name=\"AUTO_OFFLINE_DATA_PATH\">" + dataPath + "</string></map>", UTF_8);
    }

    SettingsActivity settings() {
        // setup runs create, start and resume, so the preferences can be clicked.
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    // Job 1: on imports through RootCommandTask; a path under /mnt/ is shown and kept, any other
    // path shows the error and the switch goes back off.
    @Test
    public void switchingOnImportsThePath() throws Exception {
        SettingsActivity settings = settings();
        SwitchPreference guard = (SwitchPreference) settings.findPreference("auto_kill_amap2");
        // Written before the click, so the import finds this path in the copy after the su cp.
        writeCopy("/mnt/extsd/amapauto");
        MenuScreensTest.click(settings, "auto_kill_amap2");
        String shown = app.getString(R.string.amap_offline_data_path, "/mnt/extsd/amapauto");
        // The import runs on RootCommandTask, so the test waits until the last dialog's message
        // equals the formatted string exactly.
        MenuScreensTest.waitFor(() -> MenuScreensTest.message(MenuScreensTest.lastDialog()).equals(shown));
        // The source is the map app's private prefs file and the target is the copy path, both
        // quoted.
        assertTrue(MenuScreensTest.suLog().contains(
                "cp \"/data/data/com.autonavi.amapauto/shared_prefs/AUTO_OFFLINE_SP.xml\" \"" + copy.getPath() + "\""));
        assertEquals("/mnt/extsd/amapauto", AmapOfflineHelper.dataPath);
        // The default false makes a missing key fail the check.
        assertTrue(guard.isChecked() && prefs.getBoolean("auto_kill_amap2", false));

        // This click turns the switch off, which deletes the copy as switchingOffDeletesTheCopy
        // shows, so the new copy is written after it.
        MenuScreensTest.click(settings, "auto_kill_amap2");
        writeCopy("/sdcard/amapauto");
        MenuScreensTest.click(settings, "auto_kill_amap2");
        String error = app.getString(R.string.amap_offline_data_path_error);
        MenuScreensTest.waitFor(() -> MenuScreensTest.message(MenuScreensTest.lastDialog()).equals(error));
        // Both the widget and the stored value must be off; the default true makes a missing key
        // fail.
        assertFalse(guard.isChecked() || prefs.getBoolean("auto_kill_amap2", true));
    }

    // Job 2: with the switch on and a path loaded, AmapKiller exports the prefs through su and
    // notifies while the config is missing, and again once it is back.
    @Test
    public void killerWatchesTheOfflineConfig() throws Exception {
        // A package whose versionName 3.0 matches the amap_version pref set below.
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.amapauto";
        amap.versionName = "3.0";
        amap.applicationInfo = new ApplicationInfo();
        amap.applicationInfo.packageName = amap.packageName;
        shadowOf(app.getPackageManager()).installPackage(amap);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Adds the package to the running-process list, pid 4242, so the map app appears to be
        // running.
        shadowOf(am).setProcesses(Collections.singletonList(new ActivityManager.RunningAppProcessInfo(
                amap.packageName, 4242, new String[] {amap.packageName})));
        // Offline data folder with no amapauto9/GNaviConfig.xml in it yet, so the config starts
        // out missing.
        File data = new File(app.getFilesDir(), "extsd/amapauto");
        data.mkdirs();
        AmapOfflineHelper.dataPath = data.getPath();
        // commit rather than apply, so the values are stored before the killer starts.
        prefs.edit().putString("amap_version", "3.0").putBoolean("auto_kill_amap2", true).commit();
        // As MyApplication starts it (its own may wait behind earlier tests' watchers).
        ((MyApplication) app).new AmapKiller(app).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String unmounted = app.getString(R.string.media_unmounted);
        // Waits for two things: the export cp with the copy as its source, and the unmounted
        // notification text.
        MenuScreensTest.waitFor(() -> MenuScreensTest.suLog().contains("cp \"" + copy.getPath() + "\"")
                && unmounted.equals(text(nm)));
        // Exactly one notification is posted while the config is missing.
        assertEquals(1, shadowOf(nm).size());

        // Creating the config file should make the killer post the mounted text, which is checked
        // on the first notification.
        FileUtils.write(new File(data, "amapauto9/GNaviConfig.xml"), "<config/>", UTF_8);
        String mounted = app.getString(R.string.media_mounted);
        MenuScreensTest.waitFor(() -> mounted.equals(text(nm)));
        prefs.edit().putBoolean("auto_kill_amap2", false).commit();
    }

    static String text(NotificationManager nm) {
        // Returns null when nothing is posted; callers write expected.equals(text(nm)), so null
        // just reads as not yet.
        if (shadowOf(nm).size() == 0)
            return null;
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // EXTRA_TEXT is the notification's content text.
        CharSequence text = n.extras.getCharSequence(Notification.EXTRA_TEXT);
        return text == null ? null : text.toString();
    }

    // Job 3: switching off deletes the copy.
    @Test
    public void switchingOffDeletesTheCopy() throws Exception {
        // Stored as on before the activity is built, so the click turns the switch off.
        prefs.edit().putBoolean("auto_kill_amap2", true).commit();
        writeCopy("/mnt/extsd/amapauto");
        MenuScreensTest.click(settings(), "auto_kill_amap2");
        // Checked right after the click with no wait, so the copy must already be gone when the
        // click returns.
        assertFalse(copy.exists());
        assertFalse(prefs.getBoolean("auto_kill_amap2", true));
    }
}
