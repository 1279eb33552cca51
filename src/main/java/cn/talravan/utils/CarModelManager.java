/*
 * Keeps the chosen car model in the default shared preferences and runs the dialog flow that picks
 * it. showCarModelDialog builds a single-choice list from two parallel string arrays.
 * CarModelSelectListener then checks the picked code with isSupportedModel, and
 * CarModelConfirmListener saves it after the user confirms. Model support depends on the head unit
 * type reported by HeadUnitManager, and the is* checks compare the saved code with fixed codes.
 */
package cn.talravan.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ArrayAdapter;

import cn.talravan.hondahack.MyApplication;
import cn.talravan.hondahack.R;

public final class CarModelManager {

    /**
     * Created lazily by the first getInstance call and then reused. The public constructor still
     * lets other callers make separate instances.
     */
    static CarModelManager instance;

    public static CarModelManager getInstance() {
        if (instance == null) {
            instance = new CarModelManager();
        }
        return instance;
    }

    public String getSavedCarDisplayName() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                MyApplication.getContext());
        // Returns null until a display name has been stored, which only the confirm listener does.
        return prefs.getString("car_display_name", null);
    }

    public void showCarModelDialog(final Context context, final DialogInterface.OnDismissListener listener) {
        ArrayAdapter<CarModelItem> adapter = new ArrayAdapter<>(context,
                android.R.layout.simple_list_item_single_choice);
        // The two arrays are read by the same index, so entry i of CarModelDisplayName names entry
        // i of CarModel, and the names array must be at least as long as the codes array.
        String[] modelCodes = context.getResources().getStringArray(R.array.CarModel);
        String[] modelNames = context.getResources().getStringArray(R.array.CarDisplayName);
        String selectedModel = CarModelManager.getInstance().getSavedCarModel();
        // -1 leaves no row checked. It stays -1 when nothing is saved, because no code equals
        // null.
        int checkedItem = -1;
        for (int i = 0; i < modelCodes.length; i++) {
            DebugLog.logMessage(modelCodes[i] + ": " + modelNames[i]);
            adapter.add(new CarModelItem(modelCodes[i], modelNames[i]));
            if (modelCodes[i].equals(selectedModel)) {
                checkedItem = i;
            }
        }
        // setCancelable(false) means back or an outside tap cannot close it. It closes only
        // through the confirm listener.
        new AlertDialog.Builder(context)
                .setTitle(R.string.select_car_model_prompt).setCancelable(false)
                .setSingleChoiceItems(adapter, checkedItem,
                        new CarModelSelectListener(this, adapter, context, listener))
                .show();
    }

    // A model is only supported on the head unit type it ships with
    public boolean isSupportedModel(String carModel) {
        if (carModel == null) return false;
        // Each known model is supported only on its head unit type. For example, "civic" passes
        // only on a Mitsubishi unit and "accord" passes only on a Clarion unit. Any other code
        // returns false.
        switch (carModel) {
            default:
                return false;
            case "avancier":
            case "avancier240":
            case "urv":
            case "civic":
            case "clarity":
            case "crv":
            case "breeze":
            case "cdx":
                return HeadUnitManager.getInstance().isMitsubishi();
            case "accord":
            case "spirior":
            case "pilot":
            case "ridgeline":
                return HeadUnitManager.getInstance().isClarion();
        }
    }

    /**
     * Saves only the code, not the display name, and writes in the background with apply. The
     * dialog path saves both with commit.
     */
    public void saveCarModel(String carModel) {
        PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).edit()
                .putString("car_model", carModel).apply();
    }

    public String getSavedCarModel() {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext())
                .getString("car_model", null);
    }

    public boolean isAvancier240() {
        // The literal comes first, so a null saved model gives false without throwing. The same
        // holds for each is* check below.
        return "avancier240".equals(getSavedCarModel());
    }

    public boolean isAvancier() {
        return "avancier".equals(getSavedCarModel());
    }

    public boolean isCdx() {
        return "cdx".equals(getSavedCarModel());
    }

    public boolean isCrv() {
        return "crv".equals(getSavedCarModel());
    }

    public boolean isCivic() {
        return "civic".equals(getSavedCarModel());
    }

    public boolean isClarity() {
        return "clarity".equals(getSavedCarModel());
    }

    public boolean isUrv() {
        return "urv".equals(getSavedCarModel());
    }

    public boolean isCurrentModelSupported() {
        // Also false when no model has been saved, since isSupportedModel rejects null.
        return isSupportedModel(getSavedCarModel());
    }

    public CarModelManager() {
    }
}
