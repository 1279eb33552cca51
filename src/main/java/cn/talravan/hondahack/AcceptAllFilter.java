package cn.talravan.hondahack;

import java.io.File;
import java.io.FilenameFilter;

class AcceptAllFilter
  implements FilenameFilter
{
  final SelectLocalVideoActivity.VideoScanTask activity;
  
  AcceptAllFilter(SelectLocalVideoActivity.VideoScanTask paramVideoScanTask)
  {
    this.activity = paramVideoScanTask;
  }
  
  public boolean accept(File paramFile, String paramString)
  {
    // Accepts every name, so a listing with this filter returns all entries.
    return true;
  }
}
