/*
 * Dialog button listener that runs the single command "reboot" through RootCommandTask on the
 * shared thread-pool executor, using the owning InstallTask's context.
 */
package cn.talravan.hondahack;

import android.content.DialogInterface;
import android.os.AsyncTask;

class RebootClickListener
  implements DialogInterface.OnClickListener
{
  final InstallTask owner;
  
  RebootClickListener(InstallTask owner)
  {
    this.owner = owner;
  }
  
  public void onClick(DialogInterface dialog, int which)
  {
    new RootCommandTask(this.owner.context, new String[] { "reboot" }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }
}
