/*
 * Checks the tool screens reached from the main menu: key remapping, the startup video menus, the
 * navigation test screen and the voice assistant. Each test builds its activity and drives it as a
 * user would. Rows are clicked through the preference list adapter, and the started intents or
 * sent broadcasts are read back from the shadow application. Results are asserted against the
 * default SharedPreferences and the shown titles and summaries. Main-looper idling after each
 * click lets posted dialogs and delayed callbacks run before the checks.
 */
package cn.talravan.hondahack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

import cn.talravan.utils.HeadUnitManager;
import cn.talravan.voiceassistant.VoiceAssistant;
import cn.talravan.voiceassistant.VoiceAssistantService;

/** Remap keys, startup video screen, test screen, voice assistant screen. */
@RunWith(RobolectricTestRunner.class)
public class ToolScreensTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Default preferences shared by the tests. Values are written with commit before an activity
     * is built so that its setup already sees them.
     */
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a row of a preference screen as the list does. */
    static void click(PreferenceActivity activity, Preference preference) {
        // Finds the preference's position in the list adapter and clicks that position. The
        // listener therefore runs as it would on a real tap, then the looper is idled.
        ListView list = activity.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(null, i, 0);
                idle();
                return;
            }
        }
        // A preference that is hidden or not attached to the screen has no row, so the click fails
        // here.
        throw new AssertionError("not shown: " + preference.getKey());
    }

    /** Clicks the entry key of the screen and returns the activity it starts, opened. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(PreferenceActivity from, String key, Class<T> expected) {
        click(from, from.findPreference(key));
        // Reads the intent that the click started. The activity is then built from that same
        // intent, so any extras it carries reach the new screen.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(expected, started).setup().get();
    }

    Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Most recent broadcast. Callers check it right after the action that should have sent it.
        return sent.get(sent.size() - 1);
    }

    // Job 1: the screens open from the main menu (and startup) and show their entries.
    @Test
    public void screensOpenFromMenuWithTheirEntries() {
        // Committed before MainActivity is built. The later open of "test" goes through click,
        // which fails when the row is not listed.
        prefs.edit().putBoolean("enable_test", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RemapKeysActivity remap = open(main, "remap_keys", RemapKeysActivity.class);
        assertNotNull(remap.findPreference("enable_key_remapping"));
        assertNotNull(remap.findPreference("enable_switch_key_remapping"));
        // An unassigned slot shows the customize prompt, checked here on the tenth slot.
        assertEquals(app.getString(R.string.click_to_customize_key), remap.slots[9].getTitle());
        assertNotNull(open(main, "voice_assistant", VoiceAssistantActivity.class).findPreference("voice_assistant_test"));
        open(main, "test", TestActivity.class);

        StartupActivity startup = open(main, "startup", StartupActivity.class);
        // Opens the startup video screen from the startup screen, so the two screens are chained.
        StartupVideoActivity video = open(startup, "startup_video", StartupVideoActivity.class);
        for (String key : new String[] {"enable_startup_video", "startup_video_delay_time", "startup_video_max_time2", "fade_out_video"})
            assertNotNull(key, video.findPreference(key));
        open(video, "select_local_video", SelectLocalVideoActivity.class);
        // Only the class of the started activity is checked; the online screen is not built.
        click(video, video.findPreference("select_online_video"));
        assertEquals(SelectOnlineVideoActivity.class.getName(), shadowOf(video).getNextStartedActivity().getComponent().getClassName());
    }

    // Job 2: capture a key, choose function and press, the binding and interception lists are saved; remove clears them.
    @Test
    public void remapKeyCaptureAssignAndRemove() throws Exception {
        RemapKeysActivity activity = Robolectric.buildActivity(RemapKeysActivity.class).setup().get();
        // Slots stay disabled until enable_key_remapping is switched on.
        assertFalse(activity.slots[0].isEnabled());
        click(activity, activity.findPreference("enable_key_remapping"));
        assertTrue(activity.slots[0].isEnabled());

        // Clicking a slot opens key capture, which pauses the app's key functions while waiting.
        click(activity, activity.slots[0]);
        assertTrue(MyApplication.remappingPaused);
        // A Mitsubishi unit (this machine's type) hands keys only to MyService's binder.
        assertTrue(HeadUnitManager.getInstance().isMitsubishi());
        MyService service = Robolectric.buildService(MyService.class).create().get();
        // Key 12 is handed in through the service binder. The long-press summary asserted later
        // shows that the second argument 1 marks a long press.
        IMyService.Stub.asInterface(service.onBind(null)).configure(12, 1);
        // Remapping resumes on a delayed callback, so the clock is advanced 300 ms rather than
        // just idling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(MyApplication.remappingPaused);

        // The third function in the list is chosen; the saved value below shows it is
        // special:free_memory.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        idle();
        AlertDialog press = ShadowAlertDialog.getLatestAlertDialog();
        // The press dialog opens with the long press that was captured already checked. Clicking
        // position 1 keeps it.
        assertEquals(1, press.getListView().getCheckedItemPosition());
        shadowOf(press).clickOnItem(1);
        idle();
        // A binding is stored as key, function and press flag joined by "|" under the slot's
        // index. The key also joins the long-press interception list.
        assertEquals("12|special:free_memory|true", prefs.getString("key_function_0", null));
        assertEquals("12", prefs.getString("interception_key_long_press_list", null));
        assertEquals(app.getString(R.string.free_memory), activity.slots[0].getTitle());
        assertEquals("Key 12 (long press)", activity.slots[0].getSummary());

        click(activity, activity.slots[0]);
        // The neutral button removes the binding. This clears the slot's key, leaves the
        // interception list empty rather than absent, and brings back the prompt title.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertNull(prefs.getString("key_function_0", null));
        assertEquals("", prefs.getString("interception_key_long_press_list", null));
        assertEquals(app.getString(R.string.click_to_customize_key), activity.slots[0].getTitle());
    }

    // Closing the capture dialog without a key ends the pause of the key functions.
    @Test
    public void cancelledCaptureResumesRemapping() {
        prefs.edit().putBoolean("enable_key_remapping", true).commit();
        RemapKeysActivity activity = Robolectric.buildActivity(RemapKeysActivity.class).setup().get();
        // With remapping enabled before setup, the fourth slot is clickable and opens capture.
        click(activity, activity.slots[3]);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancelling takes the same delayed resume path as a capture, and no binding is saved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(MyApplication.remappingPaused);
        assertNull(prefs.getString("key_function_3", null));
    }

    // The switch keys join the short-press interception list with enable_switch_key_remapping.
    @Test
    public void switchKeyRemappingUpdatesInterceptionList() {
        prefs.edit().putBoolean("enable_key_remapping", true).commit();
        RemapKeysActivity activity = Robolectric.buildActivity(RemapKeysActivity.class).setup().get();
        click(activity, activity.findPreference("enable_switch_key_remapping"));
        // Switching this on writes the switch keys 5 and 6 to the short-press interception list.
        assertEquals("5,6", prefs.getString("interception_key_press_list", null));
    }

    // Job 7: the test screen's buttons and seek bars send their navigation and speed broadcasts.
    @Test
    public void testScreenSendsBroadcasts() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        activity.findViewById(R.id.startNavi).performClick();
        assertEquals("cn.talravan.hondahack.START_NAVI", lastBroadcast().getAction());
        ((SeekBar) activity.findViewById(R.id.distanceSeekBar)).setProgress(300);
        activity.findViewById(R.id.sendTurnRight).performClick();
        Intent navi = lastBroadcast();
        assertEquals("cn.talravan.hondahack.UPDATE_NAVI", navi.getAction());
        // Turn right is sent as event 4 with turnSide 2.
        assertEquals(4, navi.getIntExtra("event", 0));
        assertEquals(2, navi.getIntExtra("turnSide", 0));
        assertEquals(300, navi.getIntExtra("distance", 0));
        activity.findViewById(R.id.sendRoundaboutExit).performClick();
        assertEquals(12, lastBroadcast().getIntExtra("event", 0));
        ((SeekBar) activity.findViewById(R.id.speedSeekBar)).setProgress(88);
        assertEquals("cn.talravan.hondahack.SET_SPEED", lastBroadcast().getAction());
        assertEquals(88, lastBroadcast().getIntExtra("speed", 0));
        ((SeekBar) activity.findViewById(R.id.distanceUnitSeekBar)).setProgress(1);
        // The unit bar saves its progress to a preference instead of broadcasting.
        assertEquals(1, prefs.getInt("nav_distance_unit", -1));
        activity.findViewById(R.id.stopNavi).performClick();
        assertEquals("cn.talravan.hondahack.STOP_NAVI", lastBroadcast().getAction());
    }

    // Job 8: the voice assistant screen's test entry starts the assistant, a second click stops it.
    @Test
    public void voiceAssistantTestEntryStartsAssistant() {
        VoiceAssistantService overlay = Robolectric.setupService(VoiceAssistantService.class);
        // Routes binds to VoiceAssistantService to the binder of the instance set up above, since
        // Robolectric does not bind services by itself.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, VoiceAssistantService.class),
                new ComponentName(app, VoiceAssistantService.class), overlay.onBind(null));
        VoiceAssistantActivity activity = Robolectric.buildActivity(VoiceAssistantActivity.class).setup().get();
        click(activity, activity.findPreference("voice_assistant_test"));
        VoiceAssistant assistant = VoiceAssistant.getInstance();
        assertTrue(assistant.isRunning());
        // The assistant singleton is itself the ServiceConnection bound while it runs.
        assertTrue(shadowOf(app).getBoundServiceConnections().contains(assistant));
        // Clicking the same entry a second time toggles the assistant off.
        click(activity, activity.findPreference("voice_assistant_test"));
        assertFalse(assistant.isRunning());
    }
}
