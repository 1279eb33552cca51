/*
 * A checkbox preference whose title is struck through when checked, and white only when unchecked
 * and enabled, otherwise dark grey.
 */
package cn.talravan.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.widget.TextView;

public final class StrikeCheckBoxPreference extends CheckBoxPreference {

    public StrikeCheckBoxPreference(Context context) {
        super(context);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        TextView title = view.findViewById(android.R.id.title);
        title.setTextColor(!isChecked() && isEnabled() ? Color.WHITE : Color.DKGRAY);
        // Sets or clears only the strike-through bit, leaving the other paint flags as they were.
        title.setPaintFlags(isChecked() ? title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG :
                title.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
    }
}
