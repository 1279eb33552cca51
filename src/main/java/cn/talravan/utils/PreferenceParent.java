/*
 * A preference row that shows a "new" marker until it has been clicked once. The clicked state is
 * kept in default shared preferences under the preference key plus "_clicked". onClick sets that
 * flag to true and hides the marker, and onCreateView applies the stored state to each newly
 * created view. Example: a key of display gives the flag display_clicked.
 */
package cn.talravan.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import cn.talravan.hondahack.R;

public final class PreferenceParent extends Preference {
    View itemView = null;

    public PreferenceParent(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    void updateNewMark() {
        Context context = getContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String key = getKey() + "_clicked";
        boolean clicked = preferences.getBoolean(key, false);
        setNewMarkVisible(!clicked);
    }

    public void setNewMarkVisible(boolean visible) {
        // Does nothing before a view exists; onCreateView applies the stored state later.
        if (this.itemView != null) {
            View newMarkView = this.itemView.findViewById(R.id.new_mark);
            newMarkView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onClick() {
        super.onClick();
        Context context = getContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String key = getKey() + "_clicked";
        prefs.edit().putBoolean(key, true).apply();
        updateNewMark();
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        this.itemView = super.onCreateView(parent);
        updateNewMark();
        return this.itemView;
    }
}
