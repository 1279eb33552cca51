/*
 * A SwitchPreference subclass that adds no behaviour; its constructors pass straight to the
 * superclass, so it can be used anywhere the base class is.
 */
package cn.talravan.utils;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

public class SwitchPreferenceFixed extends SwitchPreference {

    public SwitchPreferenceFixed(Context context) {
        super(context);
    }

    public SwitchPreferenceFixed(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public SwitchPreferenceFixed(Context context, AttributeSet attributeSet, int style) {
        super(context, attributeSet, style);
    }
}
