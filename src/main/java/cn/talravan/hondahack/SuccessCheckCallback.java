package cn.talravan.hondahack;

import java.util.List;

class SuccessCheckCallback
  implements RootCommandTask.ResultCallback
{
  final InstallTask owner;
  
  SuccessCheckCallback(InstallTask paramInstallTask)
  {
    this.owner = paramInstallTask;
  }
  
  public boolean onResult(boolean paramBoolean, List<String> paramList)
  {
    // Success needs both a true status and a non-null output list. An empty list still counts.
    if ((paramBoolean) && (paramList != null)) {
      paramBoolean = true;
    } else {
      paramBoolean = false;
    }
    return paramBoolean;
  }
}
