/*
 * Handles a tap on a row of the car-model list. It reads the tapped item back from the adapter and
 * checks it with CarModelManager.isSupportedModel. An unsupported model shows a prompt and leaves
 * the list open. A supported one opens a confirmation dialog whose continue button hands the
 * model, its name and the list dialog to CarModelConfirmListener.
 */
package cn.talravan.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import cn.talravan.hondahack.R;

class CarModelSelectListener implements DialogInterface.OnClickListener {

    CarModelManager outer;
    Context context;
    DialogInterface.OnDismissListener listener;
    ArrayAdapter adapter;

    CarModelSelectListener(CarModelManager outer, ArrayAdapter adapter, Context context,
            DialogInterface.OnDismissListener listener) {
        this.outer = outer;
        this.adapter = adapter;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        // Negative positions are ignored, so only real row taps go on.
        if (which < 0) {
            return;
        }
        String carModel = ((CarModelItem) adapter.getItem(which)).model;
        String displayName = ((CarModelItem) adapter.getItem(which)).displayName;
        // The list dialog is not dismissed on either branch, so the user can pick again after the
        // prompt or after pressing reselect.
        if (!outer.isSupportedModel(carModel)) {
            DialogHelper.showPromptRes(context, R.string.prompt_car_model_invalid);
        } else {
            new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.title_prompt))
                    .setMessage(String.format(
                            context.getString(R.string.prompt_confirm_car_model),
                            displayName))
                    .setCancelable(false)
                    .setPositiveButton(context.getString(R.string.continue_title),
                            new CarModelConfirmListener(this, carModel, displayName, dialog))
                    .setNegativeButton(context.getString(R.string.reselect), null).show();
        }
    }
}
