/*
 * Adds a limit to the platform multi-select list preference: showDialog lets the superclass build
 * the dialog, then gives its OK button to MultiSelectConfirmListener, which either keeps the
 * dialog open or closes it and confirms.
 */
package cn.talravan.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.MultiSelectListPreference;
import android.util.AttributeSet;

public class MultiSelectListPreferenceEx extends MultiSelectListPreference {

    public MultiSelectListPreferenceEx(Context context) {
        super(context);
    }

    public MultiSelectListPreferenceEx(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void showDialog(Bundle bundle) {
        // The positive button exists only after super.showDialog. Its own listener stops the
        // automatic dismiss, so MultiSelectConfirmListener dismisses and calls
        // onDialogClosed(true) itself.
        super.showDialog(bundle);
        AlertDialog alertDialog = (AlertDialog) getDialog();
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                new MultiSelectConfirmListener(this, alertDialog));
    }

    /**
     * Overriding it here lets MultiSelectConfirmListener, in this package, call this protected
     * method.
     */
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
    }
}
