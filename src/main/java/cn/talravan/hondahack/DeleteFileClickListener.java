/*
 * Handles the confirm button for deleting a video file. It deletes the file at the stored path. If
 * that works, it removes the matching row from the activity's video screen. Otherwise it shows a
 * short "operation failed" toast.
 */
package cn.talravan.hondahack;

import android.content.DialogInterface;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import cn.talravan.utils.ToastUtils;

import java.io.File;

class DeleteFileClickListener
  implements DialogInterface.OnClickListener
{
  final FileItemClickListener parent;
  final String path;
  
  DeleteFileClickListener(FileItemClickListener parent, String path)
  {
    this.parent = parent;
    this.path = path;
  }
  
  public void onClick(DialogInterface dialog, int which)
  {
    if (new File(this.path).delete())
    {
      FileItemClickListener listener = this.parent;
      // The row is removed only after delete returns true, so the list never drops an entry whose
      // file is still on disk.
      listener.task.outer.videoScreen.removePreference(listener.item);
      return;
    }
    // The activity is reached through the parent listener's scan task, the same route used for the
    // video screen above.
    PreferenceActivity activity = this.parent.task.outer;
    ToastUtils.showToast(activity, activity.getString(R.string.operation_failed), Toast.LENGTH_SHORT);
  }
}
