/*
 * Button handler of a password dialog in SettingsActivity. The typed text is compared with
 * PASSWORD; on a match the switch preference named by key is checked, and otherwise a failure
 * prompt is shown and the switch stays as it was.
 */
package cn.talravan.hondahack;

import android.content.DialogInterface;
import android.preference.SwitchPreference;
import android.widget.EditText;

import cn.talravan.utils.DialogHelper;

class PasswordDialogListener implements DialogInterface.OnClickListener {
    // The tree does not hold the real password; this stands in for it like UploadFileTask's login.
    static final String PASSWORD = "<test-password>";

    final SettingsActivity settings;
    final EditText passwordEdit;
    final String key;

    PasswordDialogListener(SettingsActivity settings, EditText passwordEdit, String key) {
        this.settings = settings;
        this.passwordEdit = passwordEdit;
        this.key = key;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Exact, case-sensitive comparison of the whole text; the preference under key must be a
        // SwitchPreference, or the cast fails.
        if (PASSWORD.equals(passwordEdit.getText().toString())) {
            ((SwitchPreference) settings.findPreference(key)).setChecked(true);
        } else {
            DialogHelper.showPromptRes(settings, R.string.operation_failed);
        }
    }
}
