/*
 * Change listener for the checkboxes of AutorunManagerActivity: it applies the new checked state
 * itself and then has the activity save the whole list.
 */
package cn.talravan.hondahack;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

class PreventStartingListener implements Preference.OnPreferenceChangeListener {
    final AutorunManagerActivity activity;

    PreventStartingListener(AutorunManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        ((CheckBoxPreference) preference).setChecked((boolean) newValue);
        // The box is updated first, so its new state is already set when the save runs.
        activity.savePreventStartingList();
        return true;
    }
}
