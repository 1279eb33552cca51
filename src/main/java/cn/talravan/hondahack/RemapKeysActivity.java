/*
 * Preference screen for steering key remapping, where each slot is edited through a chain of
 * dialogs. The capture dialog posts KeyCaptureTask on the handler to poll MyApplication.lastKey.
 * showFunctionDialog lists functions and apps for the captured key, RemapFunctionListener hands
 * the pick to showPressDialog, and RemapPressListener stores it through MyApplication.keyMapper
 * and redraws the row. lastIndex is the shared state every listener reads, so only one slot is
 * edited at a time. updateSlot keeps each row's title and summary in step with keyMapper.
 */
package cn.talravan.hondahack;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Custom steering wheel keys: the 10 slots of MyApplication.keyMapper. A slot click waits for a
 * key, then offers a function and short or long press, and assigns them to the slot.
 */
@SuppressWarnings("deprecation")
public class RemapKeysActivity extends PreferenceActivity {
    /**
     * Parallel to SPECIAL_LABELS: entry i here is the value stored for the label at index i there.
     * Both arrays must keep the same length and order, so a new function is added to both.
     */
    static final String[] SPECIAL_FUNCTIONS = {
            "special:toggle_voice_assistant",
            "special:restart_amapauto",
            "special:free_memory",
            "special:free_memory_turbo",
            "special:screen_saver",
            "special:toggle_rear_camera",
            "special:enable_custom_meter",
            "special:play_road_information_voice",
            "special:enable_screen_cast",
            "special:media_previous",
            "special:media_next",
            "special:media_play_pause",
            "special:media_play",
            "special:media_pause",
    };
    static final int[] SPECIAL_LABELS = {
            R.string.toggle_voice_assistant,
            R.string.restart_amapauto,
            R.string.free_memory,
            R.string.free_memory_turbo,
            R.string.screen_saver,
            R.string.toggle_rear_camera,
            R.string.toggle_custom_meter,
            R.string.toggle_play_road_information_voice,
            R.string.toggle_screen_cast,
            R.string.media_previous,
            R.string.media_next,
            R.string.media_play_pause,
            R.string.media_play,
            R.string.media_pause,
    };

    /**
     * Slot whose key is being captured
     */
    int lastIndex = -1;
    /**
     * Kept so that onDestroy can dismiss a capture that is still open.
     */
    AlertDialog captureDialog;
    /**
     * Created on the thread that builds the activity, the main thread, so posted tasks run there.
     */
    Handler handler = new Handler();
    /**
     * One row per keyMapper slot; the length 10 sets the slot indexes 0 to 9 that are passed to
     * updateSlot and keyMapper.
     */
    Preference[] slots = new Preference[10];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_remap_keys);

        // Pads the list's container by 16 raw pixels on the left.
        View listView = (View) getListView().getParent();
        listView.setPadding(16, 0, 0, 0);

        // Rows are made in code and added to the key_slots category from the XML; each click
        // listener carries its own slot index.
        PreferenceGroup category = (PreferenceGroup) findPreference("key_slots");
        for (int i = 0; i < this.slots.length; i++) {
            this.slots[i] = new Preference(this);
            this.slots[i].setOnPreferenceClickListener(new RemapKeyClickListener(this, i));
            category.addPreference(this.slots[i]);
            // Filled at once from keyMapper, so stored bindings show when the screen opens.
            updateSlot(i);
        }

        findPreference("enable_key_remapping").setOnPreferenceChangeListener(new LogPermissionPrefListener(this));
        // The slots start enabled only if enable_key_remapping is stored as true; a missing value
        // counts as false.
        setRemapCategoryEnabled(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("enable_key_remapping", false));
    }

    void setRemapCategoryEnabled(Boolean enabled) {
        findPreference("key_slots").setEnabled(enabled);
    }

    /**
     * Re-reads the slot's label and description from keyMapper; called after every assign or
     * remove, so the row matches the stored binding.
     */
    void updateSlot(int index) {
        this.slots[index].setTitle(MyApplication.keyMapper.getLabel(index));
        this.slots[index].setSummary(MyApplication.keyMapper.getDescription(index));
    }

    /**
     * Waits for a steering wheel key (KeyCaptureTask polls what the logcat reader saw); the key's
     * own function is paused meanwhile. A bound slot can also be cleared here.
     */
    void showKeyCaptureDialog() {
        // Reset to -1 so that a key seen before the dialog opened is not taken as the answer; -1
        // means nothing has been captured yet.
        MyApplication.lastKey = -1;
        MyApplication.remappingPaused = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(MyApplication.keyMapper.getDescription(this.lastIndex))
                .setMessage(R.string.press_key_to_customize)
                .setNegativeButton(R.string.cancel, null);
        // A slot with no binding has nothing to clear, so it gets no remove button.
        if (MyApplication.keyMapper.getBinding(this.lastIndex) != null)
            builder.setNeutralButton(R.string.remove_key, new RemapRemoveListener(this));
        this.captureDialog = builder.show();
        // The first poll runs 200 ms later on the main thread.
        this.handler.postDelayed(new KeyCaptureTask(this), 200);
    }

    /**
     * Offers the special functions, the media keys and the launchable apps for the captured key.
     */
    void showFunctionDialog(int keyCode, boolean longPress) {
        // Special functions come first, then every launcher app; each RemapKeyChoice pairs a shown
        // label with the value that is stored.
        ArrayAdapter<RemapKeyChoice> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        for (int i = 0; i < SPECIAL_FUNCTIONS.length; i++) {
            // Label and value come from the same index, e.g. i = 4 gives R.string.screen_saver
            // with special:screen_saver.
            adapter.add(new RemapKeyChoice(this, getString(SPECIAL_LABELS[i]), SPECIAL_FUNCTIONS[i]));
        }
        PackageManager pm = getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // An app with several launcher activities is listed once per activity, each time with the
        // same package value.
        List<ResolveInfo> apps = pm.queryIntentActivities(launcher, 0);
        for (ResolveInfo app : apps) {
            String packageName = app.activityInfo.packageName;
            // This app itself is left out.
            if (!packageName.equals(getPackageName()))
                adapter.add(new RemapKeyChoice(this, app.loadLabel(pm).toString(), packageName));
        }
        // The key code and press kind travel in the listener, because no field holds them.
        new AlertDialog.Builder(this)
                .setTitle(R.string.select_key_function)
                .setAdapter(adapter, new RemapFunctionListener(this, adapter, keyCode, longPress))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Short or long press for the chosen function; the captured press is preselected.
     */
    void showPressDialog(RemapKeyChoice choice, int keyCode, boolean longPress) {
        // The option values are the strings false and true; RemapPressListener parses them back
        // with Boolean.parseBoolean.
        ArrayAdapter<RemapKeyOption> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice);
        adapter.add(new RemapKeyOption(this, getString(R.string.short_press_option), "false"));
        adapter.add(new RemapKeyOption(this, getString(R.string.long_press_option), "true"));
        // Index 1 is the long press row, so the preselected row follows the captured press;
        // tapping a row commits at once, with no confirm button.
        new AlertDialog.Builder(this)
                .setTitle(R.string.select_key_press)
                .setSingleChoiceItems(adapter, longPress ? 1 : 0, new RemapPressListener(this, adapter, choice, keyCode))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    protected void onDestroy() {
        // Ends a running capture, so the key functions do not stay paused
        if (this.captureDialog != null)
            this.captureDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home arrow closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // The switch keys join the interception lists while switch key remapping is on
        if ("enable_switch_key_remapping".equals(preference.getKey())) {
            MyApplication.keyMapper.saveLists();
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }
}
