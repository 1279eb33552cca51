/*
 * FilenameFilter that accepts every entry, so a listing filtered through it returns all names.
 */
package cn.talravan.hondahack;

import java.io.File;
import java.io.FilenameFilter;

class AcceptAllFilter
  implements FilenameFilter
{
  final SelectLocalVideoActivity.VideoScanTask task;
  
  AcceptAllFilter(SelectLocalVideoActivity.VideoScanTask task)
  {
    this.task = task;
  }
  
  public boolean accept(File dir, String name)
  {
    return true;
  }
}
