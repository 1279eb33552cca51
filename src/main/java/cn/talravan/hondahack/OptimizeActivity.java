/*
 * Settings screen for cleanup actions. It loads its preference items from XML and fills a
 * multi-select whitelist with installed non-system apps. When an item is clicked, it runs the
 * matching action, but only if LicenseManager reports the pro unlock. Freeing memory goes to
 * SystemUtils.freeMemory, clearing the cache starts ClearCacheRunnable on a new thread, and
 * cleaning internal storage first asks for confirmation through CleanSdCardClickListener. An
 * intent extra "clean" set to true schedules ActivityTimerTask half a second after creation.
 */
package cn.talravan.hondahack;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.StatFs;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.MenuItem;
import android.view.View;

import cn.talravan.utils.DebugLog;
import cn.talravan.utils.DialogHelper;
import cn.talravan.utils.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class OptimizeActivity
  extends PreferenceActivity
{
  public static void startBackgroundClean(Context context, Handler handler)
  {
    // Starting a fresh thread means the caller, here clearAppCache on the UI thread, does not wait
    // for the cleaning to finish.
    new Thread(new ClearCacheRunnable(context)).start();
  }
  
  public static boolean deleteRecursively(File file)
  {
    // Children are deleted before the directory itself, because File.delete fails on a non-empty
    // directory. The first failure stops the walk and returns false, leaving the remaining entries
    // in place.
    if (file.isDirectory())
    {
      String[] names = file.list();
      int count = names.length;
      int i = 0;
      while (i < count)
      {
        String name = names[i];
        if (!deleteRecursively(new File(file, name))) {
          return false;
        }
        i += 1;
      }
    }
    return file.delete();
  }
  
  public static int getSdcardFreeMb()
  {
    StatFs statFs = new StatFs("/mnt/sdcard");
    int i = statFs.getBlockSize();
    // The block size is first turned into whole KB with integer division. For example, a 4096-byte
    // block and 262144 free blocks give 262144 * 4 / 1024 = 1024 MB.
    i = (int)(statFs.getAvailableBlocks() * (i / 1024) / 1024);
    DebugLog.writeLog("sdcard: " + i + "MB");
    return i;
  }
  
  void confirmCleanInternalSd()
  {
    DialogHelper.createBuilderRes(this, R.string.title_prompt, R.string.clean_internal_sd_prompt)
     .setPositiveButton(android.R.string.yes, new CleanSdCardClickListener(this))
     .setNeutralButton(android.R.string.no, null)
     .show();
  }
  
  void clearAppCache()
  {
    startBackgroundClean(this, null);
  }
  
  void loadWhitelistPackages()
  {
    MultiSelectListPreference whitelist = (MultiSelectListPreference)findPreference("free_memory_whitelist");
    PreferenceManager.getDefaultSharedPreferences(this);
    ArrayList packageNames = new ArrayList();
    ArrayList labels = new ArrayList();
    PackageManager pm = getPackageManager();
    List packages = pm.getInstalledPackages(0);
    int i = 0;
    while (i < packages.size())
    {
      PackageInfo info = (PackageInfo)packages.get(i);
      // System apps and this app itself are left out of the whitelist choices.
      if (((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) && (!info.packageName.equals(getPackageName())))
      {
        packageNames.add(info.applicationInfo.packageName);
        labels.add(info.applicationInfo.loadLabel(pm).toString());
      }
      i += 1;
    }
    // Labels and package names are added in the same loop step, so entry i always shows the label
    // for value i.
    whitelist.setEntries((CharSequence[])labels.toArray(new String[0]));
    whitelist.setEntryValues((CharSequence[])packageNames.toArray(new String[0]));
  }
  
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.pref_optimize);
    View listParent = (View)getListView().getParent();
    // Adds 16 pixels of left padding to the list's parent view.
    listParent.setPadding(16, 0, 0, 0);
    loadWhitelistPackages();
    if (getIntent().getBooleanExtra("clean", false)) {
      // Timer runs the task on its own background thread after 500 ms.
      new Timer().schedule(new ActivityTimerTask(this), 500L);
    }
  }
  
  public boolean onOptionsItemSelected(MenuItem item)
  {
    if (item.getItemId() != android.R.id.home) {
      return super.onOptionsItemSelected(item);
    }
    finish();
    return true;
  }
  
  public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
  {
    String key = preference.getKey();
    int i;
    // Maps each preference key to an action code: 0 frees memory, 1 frees memory in turbo mode, 2
    // clears the app cache and 3 cleans internal storage.
    switch (key)
    {
    case "free_memory_turbo":
      i = 1;
      break;
    case "free_memory":
      i = 0;
      break;
    case "clean_internal_sd":
      i = 3;
      break;
    case "clear_app_cache":
      i = 2;
      break;
    default:
      i = -1;
      break;
    }
    // Each action runs only when isProUnlocked returns true; otherwise the click does nothing
    // beyond the call to super below.
    if (i == 0)
    {
      if (LicenseManager.isProUnlocked(this, false)) {
        SystemUtils.freeMemory(this, Boolean.valueOf(false));
      }
    }
    else if (i == 1)
    {
      if (LicenseManager.isProUnlocked(this, false)) {
        SystemUtils.freeMemory(this, Boolean.valueOf(true));
      }
    }
    else if (i == 2)
    {
      if (LicenseManager.isProUnlocked(this, false)) {
        clearAppCache();
      }
    }
    else if ((i == 3) && (LicenseManager.isProUnlocked(this, false)))
    {
      confirmCleanInternalSd();
    }
    // Reached for every key, including unknown ones mapped to -1, so the default preference
    // handling always runs.
    return super.onPreferenceTreeClick(preferenceScreen, preference);
  }
}
