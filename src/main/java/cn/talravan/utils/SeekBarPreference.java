/*
 * A dialog preference that edits an integer through a seek bar. The constructor reads message,
 * unit, min, max and step from styled attributes, and the default from the android defaultValue
 * attribute, inline or from a string resource. onCreateDialogView builds the layout in code and
 * loads progress from the persisted value. showDialog rewires the positive button so onClick
 * persists, notifies listeners and dismisses. The shown number is (progress + min) * step, while
 * the stored number is progress + min without step.
 */
package cn.talravan.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.talravan.hondahack.StyleableAttrs;

public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener,
        View.OnClickListener {
    private SeekBar seekBar;

    /**
     * Seek bar position, offset from minValue, so 0 stands for minValue.
     */
    private int progress = 0;

    private String message;
    private TextView messageView;

    private String unit;
    private TextView valueView;

    private int minValue = 0;

    /**
     * Seek bar maximum, the span from minValue to the configured max.
     */
    private int range;

    private int defaultValue;

    private Context context;

    private int step = 1;

    public SeekBarPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;

        TypedArray attrs = context.obtainStyledAttributes(attributeSet,
                StyleableAttrs.SeekBarPreference, 0, 0);

        // A resource reference at this index is resolved to its string; otherwise the literal
        // string, possibly null, is used. Unit below follows the same rule.
        int id = attrs.getResourceId(1, 0);
        this.message = id == 0 ? attrs.getString(1) :
                this.context.getString(id);


        id = attrs.getResourceId(4, 0);
        this.unit = id == 0 ? attrs.getString(4) :
                this.context.getString(id);

        id = attributeSet.getAttributeResourceValue("http://schemas.android.com/apk/res/android",
                "defaultValue", 0);

        // A resource default is parsed as an integer, and parseInt throws if the string is not
        // numeric; with no resource, the inline integer or 0 is used.
        this.defaultValue = (id == 0) ?
                attributeSet.getAttributeIntValue("http://schemas.android.com/apk/res/android",
                        "defaultValue", 0) :
                Integer.parseInt(this.context.getString(id));

        this.minValue = attrs.getInt(0, 0);
        // Example: min 10 and max 50 give range 40; with no max set, the default of 100 gives
        // range 90.
        this.range = attrs.getInt(2, 100) - this.minValue;
        this.step = attrs.getInt(3, 1);
    }

    /**
     * Takes an absolute max and converts it to a span from minValue; like setRange, it takes
     * effect when the dialog view is next built or bound.
     */
    public void setMax(int max) {
        setRange(max - this.minValue);
    }

    public void setRange(int range) {
        this.range = range;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        this.seekBar.setMax(this.range);
        this.seekBar.setProgress(this.progress);
    }

    @Override
    public void onClick(View view) {
        // With persistence off, the value is neither saved nor reported and progress keeps its old
        // value, but the dialog still closes.
        if (shouldPersist()) {
            this.progress = this.seekBar.getProgress();
            // Example: minValue 10 with the bar at 15 stores and reports 25.
            persistInt(this.seekBar.getProgress() + this.minValue);
            callChangeListener(this.seekBar.getProgress() + this.minValue);
        }
        AlertDialog alertDialog = (AlertDialog) getDialog();
        alertDialog.dismiss();
    }

    @Override
    protected View onCreateDialogView() {
        LinearLayout.LayoutParams params;
        LinearLayout layout = new LinearLayout(this.context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(6, 6, 6, 6);
        this.messageView = new TextView(this.context);
        this.messageView.setPadding(30, 10, 30, 10);
        if (this.message != null)
            this.messageView.setText(this.message);
        layout.addView(this.messageView);
        this.valueView = new TextView(this.context);
        this.valueView.setGravity(Gravity.CENTER_HORIZONTAL);
        this.valueView.setTextSize(32.0F);
        params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addView(this.valueView, params);
        this.seekBar = new SeekBar(this.context);
        this.seekBar.setOnSeekBarChangeListener(this);
        layout.addView(this.seekBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Re-reads the saved value each time the dialog is built, so the bar starts at the current
        // setting.
        if (shouldPersist())
            this.progress = getPersistedInt(this.defaultValue) - this.minValue;
        this.seekBar.setMax(this.range);
        this.seekBar.setProgress(this.progress);
        return layout;
    }

    @Override
    public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
        // Example: minValue 10, step 5 and the bar at 3 show 65, though 13 is what gets stored.
        String val = String.valueOf((value + this.minValue) * this.step);
        this.valueView.setText(this.unit != null ? val + " " + this.unit : val);
    }

    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue) {
        super.onSetInitialValue(restore, defaultValue);
        // Restoring reads the persisted value, or 0 without persistence; otherwise the supplied
        // default is cast to Integer and offset by minValue.
        this.progress = restore ?
                (shouldPersist() ?
                        (getPersistedInt(this.defaultValue) - this.minValue) : 0) :
                ((Integer) defaultValue - this.minValue);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seek) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seek) {
    }

    @Override
    public void showDialog(Bundle state) {
        super.showDialog(state);
        AlertDialog alertDialog = (AlertDialog) getDialog();
        // Replacing the button's listener stops the dialog from closing by itself, which is why
        // onClick dismisses it.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(this);
    }
}
