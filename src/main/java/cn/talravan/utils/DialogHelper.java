/*
 * Static helpers that build and show alert dialogs with a title, message, icon and an OK button
 * that only dismisses. The ...Res variants resolve string resource ids and delegate to the String
 * versions, which all go through createBuilder. showPrompt and showInfo share the prompt title and
 * differ only in the icon, alert or info. setDialogWidth sets a dialog window to a fraction of the
 * screen width.
 */
package cn.talravan.utils;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;

import cn.talravan.hondahack.R;

public final class DialogHelper {

    public static Builder createBuilderRes(Context context, int title, int message) {
        String titleString = context.getString(title);
        String msgString = context.getString(message);
        return createBuilder(context, titleString, msgString);
    }

    public static Builder createBuilder(Context context, String title, String message) {
        Builder builder = new Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        // The alert icon is the default; showInfo overrides it on the returned builder.
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        Resources resources = context.getResources();
        CharSequence positive = resources.getText(android.R.string.ok);
        builder.setPositiveButton(positive, new DismissListener());
        return builder;
    }

    public static AlertDialog showPromptRes(Context context, int message) {
        String msgString = context.getString(message);
        return showPrompt(context, msgString);
    }

    public static AlertDialog showPrompt(Context context, String message) {
        String title = context.getString(R.string.title_prompt);
        return createBuilder(context, title, message)
                .setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    public static void setDialogWidth(Context context, AlertDialog dialog, float ratio) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        // Example: a 1280-pixel-wide screen with ratio 0.8 gives a width of 1024; the cast
        // truncates any fraction and the height wraps content.
        int dialogWidth = (int) (screenWidth * ratio);
        Window window = dialog.getWindow();
        window.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static AlertDialog showInfoRes(Context context, int message) {
        String msgString = context.getString(message);
        return showInfo(context, msgString);
    }

    public static AlertDialog showInfo(Context context, String message) {
        String title = context.getString(R.string.title_prompt);
        return createBuilder(context, title, message).
                setIcon(android.R.drawable.ic_dialog_info).show();
    }
}
