package cn.talravan.hondahack;

import android.content.DialogInterface;
import android.preference.PreferenceActivity;

import cn.talravan.utils.ToastUtils;

import java.io.File;

class DeleteFileClickListener
  implements DialogInterface.OnClickListener
{
  final FileItemClickListener parent;
  final String path;
  
  DeleteFileClickListener(FileItemClickListener paramFileItemClickListener, String paramString)
  {
    this.parent = paramFileItemClickListener;
    this.path = paramString;
  }
  
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // On success the list entry is removed so the screen matches the disk. On failure the entry
    // stays and a toast reports the error.
    if (new File(this.path).delete())
    {
      FileItemClickListener localParent = this.parent;
      localParent.activity.outer.videoScreen.removePreference(localParent.item);
      return;
    }
    PreferenceActivity localActivity = this.parent.activity.outer;
    ToastUtils.showToast(localActivity, localActivity.getString(R.string.operation_failed), 0);
  }
}
