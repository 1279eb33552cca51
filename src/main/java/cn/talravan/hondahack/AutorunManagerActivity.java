/*
 * Shows one unpersisted checkbox row for each installed non-system app, checked when its package
 * is in the saved list. Changes go to PreventStartingListener, and savePreventStartingList
 * rewrites the whole list from the rows. getPreventStartingList is static and uses the application
 * context, so code outside this activity can read the list.
 */
package cn.talravan.hondahack;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;

import cn.talravan.utils.StrikeCheckBoxPreference;
import cn.talravan.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 自启动管理: the installed apps to keep from starting; MyService force-stops the checked ones
 * at boot while "prevent_auto_starting" is on. The list is saved comma-separated.
 */
public class AutorunManagerActivity extends PreferenceActivity
{
    static final String LIST_KEY = "prevent_starting_list";

    /**
     * @return the packages to force-stop, or null when none were ever chosen
     */
    public static String[] getPreventStartingList ()
    {
        String list = PreferenceManager.getDefaultSharedPreferences (MyApplication.getContext ()).getString (LIST_KEY, null);
        // Splits on commas, so "a.b,c.d" gives {"a.b", "c.d"}.
        return list == null ? null : list.split (",");
    }

    /**
     * Saves the checked rows as the list.
     */
    void savePreventStartingList ()
    {
        // Every child of the group is cast to StrikeCheckBoxPreference, so only such rows may be
        // added to "apps".
        PreferenceGroup apps = (PreferenceGroup) findPreference ("apps");
        List<String> packages = new ArrayList<> ();
        for (int i = 0; i < apps.getPreferenceCount (); i++)
        {
            StrikeCheckBoxPreference row = (StrikeCheckBoxPreference) apps.getPreference (i);
            if (row.isChecked ())
            {
                // The row key is the package name, so the saved list holds the checked packages in
                // row order.
                packages.add (row.getKey ());
            }
        }
        PreferenceManager.getDefaultSharedPreferences (this).edit ().putString (LIST_KEY, SystemUtils.joinList (packages, ",")).apply ();
    }

    @SuppressWarnings ("deprecation")
    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        addPreferencesFromResource (R.xml.pref_autorun);

        View listView = (View) getListView ().getParent ();
        // 1 << 4 gives the list a 16 px left indent.
        listView.setPadding (1 << 4, 0, 0, 0);

        String[] list = getPreventStartingList ();
        // Using an empty list when nothing was saved lets contains below run without null checks.
        List<String> prevented = list == null ? new ArrayList<String> () : Arrays.asList (list);

        // 列出已安装的应用, 跳过系统应用和本程序
        PreferenceGroup apps = (PreferenceGroup) findPreference ("apps");
        PackageManager pm = getPackageManager ();
        List<PackageInfo> packages = pm.getInstalledPackages (0);
        for (PackageInfo pi : packages)
        {
            // System apps and this app are never listed, so they can't be prevented from here.
            if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || pi.packageName.equals (getPackageName ()))
            {
                continue;
            }
            StrikeCheckBoxPreference row = new StrikeCheckBoxPreference (this);
            row.setKey (pi.packageName);
            // Not persisted, because the checkbox would otherwise save a boolean under the package
            // name itself; the comma list is the only store.
            row.setPersistent (false);
            row.setTitle (pi.applicationInfo.loadLabel (pm));
            row.setSummary (pi.packageName);
            row.setChecked (prevented.contains (pi.packageName));
            row.setOnPreferenceChangeListener (new PreventStartingListener (this));
            apps.addPreference (row);
        }
    }

    /**
     * 处理菜单事件
     */
    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        switch (item.getItemId ())
        {
        // 回到上级
        case android.R.id.home:
            // The home button closes this screen.
            finish ();
            return true;
        }
        return super.onOptionsItemSelected (item);
    }
}
