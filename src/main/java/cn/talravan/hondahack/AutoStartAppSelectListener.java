/*
 * Maps the clicked position to its AppEntry and writes the choice in a single editor apply, which
 * AutoStartPrefListener then notices.
 */
package cn.talravan.hondahack;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.ArrayAdapter;

/**
 * Saves the chosen auto-start app ("launcher", "screen_saver" or a package; None removes it).
 */
class AutoStartAppSelectListener implements DialogInterface.OnClickListener {
    final StartupActivity activity;
    final ArrayAdapter<AppEntry> adapter;
    final SharedPreferences preferences;

    AutoStartAppSelectListener(StartupActivity activity, ArrayAdapter<AppEntry> adapter, SharedPreferences preferences) {
        this.activity = activity;
        this.adapter = adapter;
        this.preferences = preferences;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppEntry entry = adapter.getItem(which);
        SharedPreferences.Editor editor = preferences.edit();
        // A null package is the None entry, so the key is removed. The label is stored either way,
        // so the saved name always matches the last pick; apply writes it in the background.
        if (entry.packageName == null) {
            editor.remove("auto_start_app");
        } else {
            editor.putString("auto_start_app", entry.packageName);
        }
        editor.putString("auto_start_app_name", entry.label).apply();
        dialog.dismiss();
    }
}
