package cn.talravan.hondahack;

import android.view.View;

import cn.talravan.utils.ActionPreference;
import cn.talravan.utils.DialogHelper;

class FileItemClickListener
  implements View.OnClickListener
{
  final SelectLocalVideoActivity.VideoScanTask activity;
  final ActionPreference item;
  
  FileItemClickListener(SelectLocalVideoActivity.VideoScanTask paramVideoScanTask, ActionPreference paramActionPreference)
  {
    this.activity = paramVideoScanTask;
    this.item = paramActionPreference;
  }
  
  public void onClick(View paramView)
  {
    String str = this.item.getName();
    // Nothing happens for an item without a name. Otherwise the file is deleted only after the
    // user confirms with the positive button.
    if (str != null) {
      DialogHelper.createBuilderRes(this.activity.outer, R.string.title_prompt, R.string.delete_file_confirm)
        .setNegativeButton(17039369, null)
        .setPositiveButton(17039379, new DeleteFileClickListener(this, str))
        .show();
    }
  }
}
