/*
 * Keeps up to ten key bindings, each a key code, a target function and a long-press flag. They are
 * mirrored in default shared preferences under key_function_0 to key_function_9 as
 * "keyCode|function|longPress". assign and remove update the in-memory slot and its stored string,
 * then saveLists rebuilds the comma-separated interception lists from storage. reloadAll refreshes
 * every slot from storage. A function starting with "special:" names a built-in action, and any
 * other function is treated as a package name.
 */
package cn.talravan.hondahack;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

public class KeyMapper {
    Context context;
    /**
     * Fixed at ten slots, and a null entry is a free slot. Indexes given to assign, getLabel and
     * getDescription must be in 0..9 because they index the array directly.
     */
    KeyBinding[] bindings = new KeyBinding[10];

    KeyMapper(Context context) {
        this.context = context;
    }

    /**
     * Returns the lowest empty index, or -1 when all ten slots are taken.
     */
    public int findFreeSlot() {
        for (int i = 0; i < bindings.length; i++)
            if (getBinding(i) == null)
                return i;

        return -1;
    }

    /**
     * Both the key code and the long-press flag must match, so one key can hold a separate
     * short-press and long-press binding. The first matching slot wins.
     */
    public KeyBinding findBinding(int keyCode, Boolean longPress) {
        for (int i = 0; i < bindings.length; i++)
            if (bindings[i] != null && bindings[i].keyCode == keyCode && bindings[i].longPress == longPress)
                return bindings[i];

        return null;
    }

    /**
     * True only for the five media functions that mediaKeyCode also maps.
     */
    Boolean isMediaKey(String key) {
        switch (key) {
            case "special:media_next":
            case "special:media_play_pause":
            case "special:media_play":
            case "special:media_pause":
            case "special:media_previous":
                return true;
            default:
                return false;
        }
    }

    public void remove(int index) {
        // The negative key code makes assign clear the slot and store null instead of writing a
        // binding.
        assign(index, - 1, null, false);
    }

    public void assign(int index, int keyCode, String functionName, Boolean longPress) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());

        SharedPreferences.Editor editor;

        // For example, key 24 bound to special:media_next as a long press is stored as
        // "24|special:media_next|true".
        String value = keyCode + "|" + functionName + "|" + longPress;

        if (keyCode >= 0) {
            // Reuses the KeyBinding already in the slot, so references returned earlier by
            // getBinding or findBinding see the new values.
            KeyBinding keyBinding = bindings[index];
            if (keyBinding == null) {
                keyBinding = new KeyBinding();
                bindings[index] = keyBinding;
            }

            keyBinding.keyCode = keyCode;
            keyBinding.function = functionName;
            keyBinding.longPress = longPress;
            editor = sp.edit().putString("key_function_" + index, value);
        } else {
            bindings[index] = null;
            editor = sp.edit().putString("key_function_" + index, null);
        }

        // The commit must land before saveLists, because saveLists reads bindings back from
        // preferences rather than from the array.
        editor.commit();

        saveLists();
    }

    /**
     * Unlike getLabel and getDescription, an out-of-range index yields null instead of throwing.
     */
    public KeyBinding getBinding(int index) {
        if (index >= 0 && index < bindings.length)
            return bindings[index];
        else
            return null;
    }

    Boolean isSpecialKey(String function) {
        return function != null && function.startsWith("special:");
    }

    /**
     * Replaces in-memory state. Slots whose stored string is missing or unparsable become null.
     */
    public void reloadAll() {
        for (int i = 0; i < bindings.length; i++)
            bindings[i] = loadBinding(i);
    }

    /**
     * Returns -1 for anything other than the five media functions.
     */
    int mediaKeyCode(String function) {
        switch (function) {
            case "special:media_next":
                return KeyEvent.KEYCODE_MEDIA_NEXT;
            case "special:media_previous":
                return KeyEvent.KEYCODE_MEDIA_PREVIOUS;
            case "special:media_play_pause":
                return KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
            case "special:media_pause":
                return KeyEvent.KEYCODE_MEDIA_PAUSE;
            case "special:media_play":
                return KeyEvent.KEYCODE_MEDIA_PLAY;
            default:
                return -1;
        }
    }

    public String getLabel(int index) {
        KeyBinding keyBinding = bindings[index];

        if (keyBinding == null)
            return context.getString(R.string.click_to_customize_key);

        //special function
        if (isSpecialKey(keyBinding.function)) {
            int resId;
            // Each known special function maps to a string resource. An unrecognised special
            // function makes getLabel return null rather than a label.
            switch (keyBinding.function) {
                case "special:enable_custom_meter": resId = R.string.toggle_custom_meter; break;
                case "special:play_road_information_voice": resId = R.string.toggle_play_road_information_voice; break;
                case "special:restart_amapauto": resId = R.string.restart_amapauto; break;
                case "special:free_memory": resId = R.string.free_memory; break;
                case "special:free_memory_turbo": resId = R.string.free_memory_turbo; break;
                case "special:screen_saver": resId = R.string.screen_saver; break;
                case "special:toggle_rear_camera": resId = R.string.toggle_rear_camera; break;
                case "special:toggle_voice_assistant": resId = R.string.toggle_voice_assistant; break;
                case "special:media_previous": resId = R.string.media_previous; break;
                case "special:media_next": resId = R.string.media_next; break;
                case "special:media_play_pause": resId = R.string.media_play_pause; break;
                case "special:media_play": resId = R.string.media_play; break;
                case "special:media_pause": resId = R.string.media_pause; break;
                case "special:enable_screen_cast": resId = R.string.toggle_screen_cast; break;
                default: return null;
            }

            return context.getString(resId);
        }

        //application
        PackageManager packageManager = context.getPackageManager();

        try {
            // Any other function is looked up as an installed package, and that package's
            // application label is shown. A missing package falls back to the app_not_exists text.
            return packageManager.getPackageInfo(keyBinding.function, 0).applicationInfo.loadLabel(packageManager).toString();//CharSequence
        } catch (Exception e) {
            e.printStackTrace();
            return context.getString(R.string.app_not_exists);
        }
    }

    /**
     * For example, slot 0 holding key 24 as a short press and slot 3 holding key 25 as a long
     * press, with switch remapping on, store "24,5,6" and "25".
     */
    void saveLists() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        String keyPressList = "";
        String keyLongPressList = "";

        for (int i = 0; i < bindings.length; i++) {
            KeyBinding keyBinding = loadBinding(i);

            if (keyBinding == null)
                continue;

            if (!keyBinding.longPress) {
                // The separator is added only after the first entry, so no list starts with a
                // comma.
                if (keyPressList.length() > 0)
                    keyPressList += ",";

                keyPressList += keyBinding.keyCode;
            } else {
                if (keyLongPressList.length() > 0)
                    keyLongPressList += ",";

                keyLongPressList += keyBinding.keyCode;
            }
        }

        //keys 5 and 6 are also intercepted when switch key remapping is on
        if (sp.getBoolean("enable_switch_key_remapping", false)) {
            if (keyPressList.length() > 0)
                keyPressList += ",";

            // Appended even when no slot is bound, which gives just "5,6".
            keyPressList += "5,6";
        }

        sp.edit().putString("interception_key_press_list", keyPressList).commit();
        sp.edit().putString("interception_key_long_press_list", keyLongPressList).commit();
    }

    public String getDescription(int index) {
        KeyBinding keyBinding = bindings[index];

        if (keyBinding == null)
            return context.getString(R.string.custom_key);
        else
            return context.getString(R.string.key_number) + keyBinding.keyCode + (keyBinding.longPress ? context.getString(R.string.long_press) : "");
    }

    public KeyBinding loadBinding(int index) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        PackageManager packageManager = context.getPackageManager();

        try {
            String value = sp.getString("key_function_" + index, null);
            if (value != null) {
                // The bar is escaped because split takes a regular expression.
                String[] params = value.split("\\|");
                // A value with fewer than two fields yields null.
                if (params != null && params.length >= 2) {
                    KeyBinding keyBinding = new KeyBinding();
                    keyBinding.keyCode = Integer.parseInt(params[0]);
                    keyBinding.function = params[1];

                    // Values saved with only two fields load as short-press bindings.
                    if (params.length == 3)
                        keyBinding.longPress = Boolean.parseBoolean(params[2]);
                    else
                        keyBinding.longPress = false;

                    return keyBinding;
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // Reached when nothing is stored, too few fields are present, or the key code is not a
        // number.
        return null;
    }

    /**
     * Mutable holder for one slot, shared between the array and callers.
     */
    class KeyBinding {
        int keyCode;
        String function;
        boolean longPress;
    }
}
