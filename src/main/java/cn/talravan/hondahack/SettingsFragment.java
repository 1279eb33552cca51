/*
 * Opens the car-model chooser of CarModelManager from the settings, either every time or only when
 * the saved model is unset or unsupported. A fresh instance serves as the chooser's dismiss
 * listener and logs the saved model when the chooser closes.
 */
package cn.talravan.hondahack;

import android.content.Context;
import android.content.DialogInterface;

import cn.talravan.utils.CarModelManager;
import cn.talravan.utils.DebugLog;

/**
 * Applies the car-model setting: asks for the model through CarModelManager's chooser.
 */
final class SettingsFragment implements DialogInterface.OnDismissListener {

    /**
     * @param keepSupported true asks only when the saved model is unset or not supported here
     */
    static void apply(Context context, boolean keepSupported) {
        CarModelManager manager = CarModelManager.getInstance();
        // With keepSupported false the chooser opens even for a supported model, so the user can
        // change it.
        if (keepSupported && manager.isCurrentModelSupported()) {
            return;
        }
        // The chooser calls its listener after a confirmed choice; the choice is already saved.
        manager.showCarModelDialog(context, new SettingsFragment());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Logs what CarModelManager holds at dismissal. The instance keeps no state, so each
        // chooser gets a new one.
        DebugLog.writeLog("car model: " + CarModelManager.getInstance().getSavedCarModel());
    }
}
