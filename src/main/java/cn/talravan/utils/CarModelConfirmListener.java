/*
 * Handles the positive button of the car-model confirmation dialog. It commits the chosen model
 * code and display name to the default preferences, then closes the selection dialog it was given
 * and calls the dismiss listener held by the select listener.
 */
package cn.talravan.utils;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.talravan.hondahack.MyApplication;

class CarModelConfirmListener implements DialogInterface.OnClickListener {

    CarModelSelectListener outer;
    String carModel;
    String displayName;
    DialogInterface dialog;

    CarModelConfirmListener(CarModelSelectListener outer, String carModel, String displayName, DialogInterface dialog) {
        this.outer = outer;
        this.carModel = carModel;
        this.displayName = displayName;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                MyApplication.getContext()).edit();
        // commit writes synchronously, so both values are stored before the dismiss listener below
        // runs.
        editor.putString("car_model", carModel)
                .putString("car_display_name", displayName).commit();
        // This is the earlier selection dialog, not d. The listener is called by hand because the
        // selection dialog is never given it as its own dismiss listener.
        dialog.dismiss();
        outer.listener.onDismiss(dialog);
    }
}
