/*
 * Result callback that reports success only when the command succeeded and produced an output
 * list; an empty list still counts.
 */
package cn.talravan.hondahack;

import java.util.List;

class SuccessCheckCallback
  implements RootCommandTask.ResultCallback
{
  final InstallTask owner;
  
  SuccessCheckCallback(InstallTask task)
  {
    this.owner = task;
  }
  
  public boolean onResult(boolean success, List<String> output)
  {
    if ((success) && (output != null)) {
      success = true;
    } else {
      success = false;
    }
    return success;
  }
}
