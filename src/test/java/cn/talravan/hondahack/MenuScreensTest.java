/*
 * Drives the app's preference screens through Robolectric. Rows are clicked through the ListView
 * adapter as a tap would, dialogs and toasts are read from shadows, and background work is awaited
 * by repeatedly draining the main looper. Root commands are checked in the su log file, which
 * setUp empties. Packages are added to the shadow package manager so that screens listing apps
 * have entries. Each test covers one screen's jobs: navigation and required keys, the auto-start
 * picker, app switches, log viewing, car model, switches, whitelist, cache and low-storage
 * cleaning.
 */
package cn.talravan.hondahack;

import static java.nio.charset.StandardCharsets.UTF_8;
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
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import cn.talravan.utils.DebugLog;

/** Main menu, settings, startup, optimize, log, autorun, low storage. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {
    /**
     * The same relative path LicenceTest uses. It is emptied in setUp, and suLog treats it as
     * empty if it cannot be read.
     */
    static final File SU_LOG = new File("target/su.log");
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() throws IOException {
        // Emptying the log first means contains checks only see commands from this test.
        FileUtils.write(SU_LOG, "", UTF_8);
        freshTaskPool();
    }

    /** The app's endless watchers of earlier tests fill AsyncTask's shared pool; tasks get their own. */
    static void freshTaskPool() {
        // A cached pool adds a thread whenever none is free, so a task never queues behind threads
        // that stay busy.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool());
    }

    static String suLog() {
        try {
            return FileUtils.readFileToString(SU_LOG, UTF_8);
        } catch (IOException e) {
            // A missing or unreadable log counts as empty, so waitFor keeps polling instead of
            // failing on the exception.
            return "";
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until cond holds (background tasks post their results there). */
    static void waitFor(BooleanSupplier cond) throws InterruptedException {
        // At most 1000 rounds with a 20 ms sleep, roughly 20 seconds plus looper time, before
        // timing out. The condition is checked after idling so that results posted by a finished
        // task are applied first.
        for (int i = 0; i < 1000; i++) {
            idle();
            if (cond.getAsBoolean())
                return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Clicks the row of key as the list does. */
    static void click(PreferenceActivity activity, String key) {
        ListView list = activity.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Compared by identity with the Preference found by key. A key missing from the
            // top-level list, or on a screen not shown, ends in the AssertionError.
            if (list.getAdapter().getItem(i) == activity.findPreference(key)) {
                // performItemClick with a null view and id 0 runs the list's item-click handling
                // for position i. Idling then lets posted work finish before returning.
                list.performItemClick(null, i, 0);
                idle();
                return;
            }
        }
        throw new AssertionError("not shown: " + key);
    }

    static AlertDialog lastDialog() {
        // Returns null when no dialog has been shown; a latest dialog that is not an AlertDialog
        // throws ClassCastException.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    List<String> toasts() {
        List<String> texts = new ArrayList<>();
        // Reads the R.id.text view of each toast shown so far, in order, so only toasts whose view
        // holds that id can be read.
        for (Toast toast : shadowOf(app).getShownToasts())
            texts.add(((TextView) toast.getView().findViewById(R.id.text)).getText().toString());
        return texts;
    }

    /**
     * Registers a package with the shadow package manager. Flags 0 makes it a user app and
     * FLAG_SYSTEM a system app, which whitelistListsUserApps relies on.
     */
    void install(String pkg, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    static <T extends PreferenceActivity> T openWithKeys(Class<T> screen, String... keys) {
        // setup runs the activity through create, start, postCreate and resume, so preferences
        // added in any of those are found. Each key must resolve, and a missing one fails with the
        // key as the message.
        T activity = Robolectric.buildActivity(screen).setup().get();
        for (String key : keys)
            assertNotNull(key, activity.findPreference(key));
        return activity;
    }

    // Job 1: every entry of the main menu opens its screen (test only in test mode); the screens
    // hold every key their code finds.
    @Test
    public void mainMenuOpensEachScreenWhoseKeysExist() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The test entry is absent until enable_test is set; pausing and resuming makes the menu
        // show it.
        assertNull(main.findPreference("test"));
        prefs.edit().putBoolean("enable_test", true).commit();
        controller.pause().resume();
        idle();
        String[][] entries = {{"settings", "SettingsActivity"}, {"startup", "StartupActivity"},
                {"optimize", "OptimizeActivity"}, {"remap_keys", "RemapKeysActivity"},
                {"voice_assistant", "VoiceAssistantActivity"}, {"autorun_manager", "AutorunManagerActivity"},
                {"test", "TestActivity"}};
        // Each click must start the named activity. getNextStartedActivity consumes the intent it
        // returns, so each check sees only what its own click started.
        for (String[] entry : entries) {
            click(main, entry[0]);
            assertEquals("cn.talravan.hondahack." + entry[1],
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        openWithKeys(SettingsActivity.class, "com.android.music", "force_portrait", "auto_kill_amap2",
                "select_car_model", "check_for_updates", "adb_tcpip", "enable_ssl", "enable_debug",
                "enable_log_file", "enable_test", "view_app_log", "view_system_log");
        StartupActivity startup = openWithKeys(StartupActivity.class, "auto_confirm_agreement",
                "auto_start_app", "auto_start_app_delay", "auto_start_app_send_play_command",
                "auto_start_app_send_play_command_delay", "auto_start_app_tip", "startup_video",
                "restore_last_function", "auto_fix_wifi", "auto_calibrate_time");
        click(startup, "startup_video");
        assertEquals(StartupVideoActivity.class.getName(),
                shadowOf(startup).getNextStartedActivity().getComponent().getClassName());
        openWithKeys(OptimizeActivity.class, "free_memory", "free_memory_turbo", "clear_app_cache",
                "clean_internal_sd", "free_memory_whitelist", "clean_internal_sd_threshold2");

        // The autorun list saves the checked apps for MyService to force-stop.
        install("com.example.nag", 0);
        AutorunManagerActivity autorun = openWithKeys(AutorunManagerActivity.class, "prevent_auto_starting", "apps");
        // After prevent_auto_starting is switched and the app row clicked, the row is checked and
        // getPreventStartingList must hold exactly that package.
        click(autorun, "prevent_auto_starting");
        click(autorun, "com.example.nag");
        assertTrue(((CheckBoxPreference) autorun.findPreference("com.example.nag")).isChecked());
        assertEquals(Arrays.asList("com.example.nag"), Arrays.asList(AutorunManagerActivity.getPreventStartingList()));
    }

    // Job 3: the auto-start choice (behind the Pro check) is saved and updates the screen.
    @Test
    public void autoStartChoiceIsSavedAndUpdatesTheScreen() {
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        click(startup, "auto_confirm_agreement");
        // Without Pro the click leaves the switch off, and auto_start_app_delay stays disabled
        // while no app is chosen.
        assertFalse("Pro switch stays off", ((SwitchPreference) startup.findPreference("auto_confirm_agreement")).isChecked());
        assertFalse(startup.findPreference("auto_start_app_delay").isEnabled());

        // The picker is built here with the listener class the screen uses. Item 0 carries a null
        // package, which must end up as no stored auto_start_app.
        ArrayAdapter<AppEntry> adapter = new ArrayAdapter<>(startup, android.R.layout.simple_list_item_single_choice);
        adapter.add(new AppEntry(startup, "None", null));
        adapter.add(new AppEntry(startup, "Music", "com.example.music"));
        AlertDialog picker = new AlertDialog.Builder(startup)
                .setSingleChoiceItems(adapter, 0, new AutoStartAppSelectListener(startup, adapter, prefs)).show();
        // Choosing Music must close the dialog, store its package, put its label in the summary,
        // and enable the delay and play-command entries.
        shadowOf(picker).clickOnItem(1);
        idle();
        assertFalse(picker.isShowing());
        assertEquals("com.example.music", prefs.getString("auto_start_app", null));
        assertEquals("Music", startup.findPreference("auto_start_app").getSummary());
        assertTrue(startup.findPreference("auto_start_app_delay").isEnabled());
        assertTrue(startup.findPreference("auto_start_app_send_play_command").isEnabled());

        // The same dialog is shown again. Choosing None must clear the preference, set the summary
        // to None and disable the play-command entry.
        picker.show();
        shadowOf(picker).clickOnItem(0);
        idle();
        assertNull(prefs.getString("auto_start_app", null));
        assertEquals("None", startup.findPreference("auto_start_app").getSummary());
        assertFalse(startup.findPreference("auto_start_app_send_play_command").isEnabled());
    }

    // Job 4: the music switch runs pm enable/disable as root and then shows the app's real state.
    @Test
    public void appSwitchRunsPmAndShowsTheRealState() throws InterruptedException {
        install("com.android.music", 0);
        PackageManager pm = app.getPackageManager();
        pm.setApplicationEnabledSetting("com.android.music", PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SwitchPreference music = (SwitchPreference) settings.findPreference("com.android.music");
        // The switch shows checked while the package is disabled.
        assertTrue("checked = disabled", music.isChecked());

        // What pm enable does on the head unit (the su stand-in runs nothing).
        pm.setApplicationEnabledSetting("com.android.music", PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
        // The state is changed before the click because the su command is only logged and not run.
        // The test waits for the pm enable line and the operation_failed dialog, after which the
        // switch must show enabled, that is unchecked.
        click(settings, "com.android.music");
        String failed = app.getString(R.string.operation_failed);
        waitFor(() -> suLog().contains("pm enable com.android.music") && message(lastDialog()).equals(failed));
        assertFalse(music.isChecked());

        // pm disable has no effect here: the switch goes back to the real state.
        click(settings, "com.android.music");
        // The package is still enabled, so once pm disable is logged the switch must settle back
        // to unchecked.
        waitFor(() -> suLog().contains("pm disable com.android.music") && !music.isChecked());
    }

    // Job 4: view_app_log opens LogActivity on the app's log, which shows its lines.
    @Test
    public void appLogOpensLogActivityShowingTheLines() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, "view_app_log");
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(LogActivity.class.getName(), intent.getComponent().getClassName());
        // The extra must be the absolute path of files/log under the app's data directory.
        assertEquals("/data/data/cn.talravan.hondahack/files/log", intent.getStringExtra("file"));

        File log = new File(app.getFilesDir(), "log");
        FileUtils.write(log, "first\nsecond\n", UTF_8);
        // The viewer reads the path in the file extra. Its logView is filled off the main thread,
        // so the test polls until it holds the whole file, line ends included.
        LogActivity viewer = Robolectric.buildActivity(LogActivity.class,
                new Intent(app, LogActivity.class).putExtra("file", log.getPath())).setup().get();
        waitFor(() -> viewer.logView.getText().toString().equals("first\nsecond\n"));
    }

    // Job 4: resetting the car model clears it and asks again; the choice refreshes the summary.
    @Test
    public void carModelResetClearsAndAsksAgain() {
        prefs.edit().putString("car_model", "crv").putString("car_display_name", "old").commit();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, "select_car_model");
        // The click itself clears car_model before the chooser appears.
        assertNull(prefs.getString("car_model", null));
        AlertDialog chooser = lastDialog();
        assertEquals(app.getString(R.string.select_car_model_prompt), shadowOf(chooser).getTitle().toString());

        // An index into CarModel selects the same index in CarDisplayName, so the summary must
        // carry the display name at crv's position.
        int crv = Arrays.asList(app.getResources().getStringArray(R.array.CarModel)).indexOf("crv");
        shadowOf(chooser).clickOnItem(crv);
        // The choice is saved when the positive button is pressed; idling lets the summary update
        // run.
        lastDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("crv", prefs.getString("car_model", null));
        String name = app.getResources().getStringArray(R.array.CarDisplayName)[crv];
        assertEquals(app.getString(R.string.select_car_model_summary, name),
                settings.findPreference("select_car_model").getSummary());
    }

    // Job 4: force portrait, debug, log-file and test switches.
    @Test
    public void switchesDoWhatTheirListenersSay() throws IOException {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, "force_portrait");
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The newest broadcast comes from this click and must carry force_portrait true after one
        // click.
        Intent lock = sent.get(sent.size() - 1);
        assertEquals("cn.talravan.hondahack.UPDATE_ORIENTATION_LOCK", lock.getAction());
        assertTrue(lock.getBooleanExtra("force_portrait", false));

        click(settings, "enable_debug");
        idle();
        assertTrue(toasts().contains(app.getString(R.string.debug_toasts_on)));

        click(settings, "enable_log_file");
        // writeLog is called between the two clicks. With (?s) letting .* span lines, the pattern
        // needs, in order, the switch's true line, logged, and the false line at the very end, so
        // not logged must never be written.
        DebugLog.writeLog("logged");
        click(settings, "enable_log_file");
        DebugLog.writeLog("not logged");
        String log = FileUtils.readFileToString(new File(app.getFilesDir(), "log"), UTF_8);
        assertTrue(log, log.matches("(?s).*enable_log_file: true\n.*logged\n.*enable_log_file: false\n"));

        // Test mode needs the password.
        SwitchPreference test = (SwitchPreference) settings.findPreference("enable_test");
        click(settings, "enable_test");
        AlertDialog password = lastDialog();
        ((EditText) shadowOf(password).getView()).setText("wrong");
        password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(test.isChecked());
        click(settings, "enable_test");
        password = lastDialog();
        ((EditText) shadowOf(password).getView()).setText(PasswordDialogListener.PASSWORD);
        password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(test.isChecked() && prefs.getBoolean("enable_test", false));
    }

    // Job 5: the free-memory whitelist lists the installed user apps only.
    @Test
    public void whitelistListsUserApps() {
        install("com.example.user", 0);
        install("com.example.system", ApplicationInfo.FLAG_SYSTEM);
        OptimizeActivity optimize = Robolectric.buildActivity(OptimizeActivity.class).setup().get();
        // The entry values are package names. The user app must be listed, while FLAG_SYSTEM
        // packages and the app's own package must not.
        List<CharSequence> values = Arrays.asList(
                ((MultiSelectListPreference) optimize.findPreference("free_memory_whitelist")).getEntryValues());
        assertTrue(values.contains("com.example.user"));
        assertFalse(values.contains("com.example.system"));
        assertFalse(values.contains(app.getPackageName()));
    }

    // Job 5: clearing the app cache (behind the Pro check) empties it.
    @Test
    public void clearingAppCacheEmptiesIt() throws Exception {
        File cached = new File(app.getCacheDir(), "download/app.apk");
        FileUtils.write(cached, "x", UTF_8);
        // The clean runs off the main thread, so waitFor polls until the cache directory has no
        // entries left, which includes the download subdirectory.
        OptimizeActivity.startBackgroundClean(app, null);
        waitFor(() -> app.getCacheDir().list().length == 0);
    }

    // Job 5: low internal storage leads to Optimize, which asks and then deletes the caches.
    @Test
    public void lowStorageLeadsToCleaningAfterConfirm() throws Exception {
        // An app's cache file and a LOST.DIR entry must be deleted, while the file under the app's
        // files directory must be kept.
        File sdcard = Environment.getExternalStorageDirectory();
        File cache = new File(sdcard, "Android/data/com.example.user/cache/tiles.bin");
        File kept = new File(sdcard, "Android/data/com.example.user/files/maps.bin");
        File lost = new File(sdcard, "LOST.DIR/0001");
        for (File f : new File[] {cache, kept, lost})
            FileUtils.write(f, "x", UTF_8);

        // The threshold extra of 200 must appear as 200 MB in the warning. Confirming must finish
        // the warning activity and start OptimizeActivity.
        ActivityController<CleanInternalSdActivity> warning = Robolectric.buildActivity(
                CleanInternalSdActivity.class, new Intent().putExtra("threshold", 200)).setup();
        assertTrue(message(lastDialog()).contains("200 MB"));
        lastDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(warning.get().isFinishing());
        Intent open = shadowOf(warning.get()).getNextStartedActivity();
        assertEquals(OptimizeActivity.class.getName(), open.getComponent().getClassName());

        // Started with that intent, OptimizeActivity must ask with clean_internal_sd_prompt before
        // deleting anything, as the cache.exists check shows.
        Robolectric.buildActivity(OptimizeActivity.class, open).setup();
        String prompt = app.getString(R.string.clean_internal_sd_prompt);
        waitFor(() -> lastDialog() != null && message(lastDialog()).equals(prompt));
        assertTrue(cache.exists());
        lastDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion runs off the main thread after the positive button, so the test polls until
        // both files are gone.
        waitFor(() -> !cache.exists() && !lost.exists());
        assertTrue(kept.exists());
    }
}
