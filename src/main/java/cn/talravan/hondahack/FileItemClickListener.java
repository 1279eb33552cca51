/*
 * Click handler for a video list row that asks for confirmation before handing the row's file path
 * to DeleteFileClickListener.
 */
package cn.talravan.hondahack;

import android.view.View;

import cn.talravan.utils.ActionPreference;
import cn.talravan.utils.DialogHelper;

class FileItemClickListener
  implements View.OnClickListener
{
  final SelectLocalVideoActivity.VideoScanTask task;
  final ActionPreference item;
  
  FileItemClickListener(SelectLocalVideoActivity.VideoScanTask task, ActionPreference item)
  {
    this.task = task;
    this.item = item;
  }
  
  public void onClick(View view)
  {
    String path = this.item.getName();
    // A row whose name is null opens no dialog at all.
    if (path != null) {
      // The "no" button has a null listener, so it only closes the dialog; only "yes" triggers the
      // delete.
      DialogHelper.createBuilderRes(this.task.outer, R.string.title_prompt, R.string.delete_file_confirm)
        .setNegativeButton(android.R.string.no, null)
        .setPositiveButton(android.R.string.yes, new DeleteFileClickListener(this, path))
        .show();
    }
  }
}
