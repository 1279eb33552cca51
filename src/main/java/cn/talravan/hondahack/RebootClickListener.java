package cn.talravan.hondahack;

import android.content.DialogInterface;
import android.os.AsyncTask;

class RebootClickListener
  implements DialogInterface.OnClickListener
{
  final InstallTask owner;
  
  RebootClickListener(InstallTask paramInstallTask)
  {
    this.owner = paramInstallTask;
  }
  
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // Runs reboot on the thread pool so the dialog's UI thread is not blocked.
    new RootCommandTask(this.owner.context, new String[] { "reboot" }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
  }
}
