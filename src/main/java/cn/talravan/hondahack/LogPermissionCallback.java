/*
 * Result handler for the root READ_LOGS grant. When the command succeeds and prints no lines, it
 * shows a restart prompt and hands the dismissal to ExitOnDismissListener.
 */
package cn.talravan.hondahack;

import java.util.List;

import cn.talravan.utils.DialogHelper;

class LogPermissionCallback implements RootCommandTask.ResultCallback {
    final LogPermissionPrefListener owner;

    LogPermissionCallback(LogPermissionPrefListener owner) {
        this.owner = owner;
    }

    @Override
    public boolean onResult(boolean success, List<String> lines) {
        // Only this case returns true and shows the dialog. A failure, a null list or any output
        // line returns false with no prompt.
        if (success && lines != null && lines.size() == 0) {
            DialogHelper.createBuilder(this.owner.activity,
                    this.owner.activity.getString(R.string.title_prompt),
                    this.owner.activity.getString(R.string.enable_custom_key_need_restart))
                    .setPositiveButton(R.string.restart_hondahack_now, null)
                    .setOnDismissListener(new ExitOnDismissListener(this)).show();
            return true;
        }
        return false;
    }
}
