/*
 * Configures startup behavior from pref_startup: automatic agreement confirmation, an app or
 * service to start automatically, and the delays for these. Choosing the auto-start target opens a
 * single-choice list of three fixed entries followed by every non-system app except this one.
 * AutoStartAppSelectListener receives the choice along with the adapter and the preferences.
 * AutoStartPrefListener watches the default SharedPreferences between onStart and onStop, and
 * which options appear depends on whether the head unit is a Mitsubishi.
 */
package cn.talravan.hondahack;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;

import cn.talravan.utils.DebugLog;
import cn.talravan.utils.HeadUnitManager;
import cn.talravan.utils.SeekBarPreference;

import java.util.List;

/**
 *
 * 启动配置界面
 */
public class StartupActivity extends PreferenceActivity
{
    /**
     * 设置变化的监听器
     */
    SharedPreferences.OnSharedPreferenceChangeListener prefChangeListener =
            new AutoStartPrefListener (this);

    /**
     * 显示选择自动启动服务列表
     */
    private void showAutoStartAppPicker ()
    {
        final ArrayAdapter<AppEntry> adapter = new ArrayAdapter<> (this, android.R.layout.simple_list_item_single_choice);
        // 没有自动启动的应用
        final AppEntry noneAppEntry = new AppEntry (this, getString (R.string.none), null);
        // The None entry has a null package name, the same null that getString returns below when
        // nothing is saved.
        adapter.add (noneAppEntry);
        // 系统桌面
        final AppEntry launcherAppEntry = new AppEntry (this, getString (R.string.default_launcher), "launcher");
        adapter.add (launcherAppEntry);
        // 屏幕保护
        final AppEntry screenSaver = new AppEntry (this, getString (R.string.screen_saver), "screen_saver");
        adapter.add (screenSaver);
        
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences (StartupActivity.this);
        String packageName = preferences.getString ("auto_start_app", null);
        // 当前选择的项
        int position = "launcher".equals (packageName) ? 1 : 0;
        // The fixed entries take indices 0 to 2. A saved "launcher" selects 1, "screen_saver"
        // selects 2, and anything else starts at 0 until a matching app is found below.
        position = "screen_saver".equals (packageName) ? 2 : position;

        // 列出所有已安装的应用
        PackageManager pm = getPackageManager ();
        List<PackageInfo> apps = pm.getInstalledPackages (0);
        for (int i = 0; i < apps.size (); i++)
        {
            PackageInfo pi = apps.get (i);

            // 跳过系统应用和本程序
            if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || pi.packageName.equals (getPackageName ()))
            {
                continue;
            }

            // 加入列表
            String disp = pi.applicationInfo.loadLabel (pm).toString ();
            AppEntry appEntry = new AppEntry (this, disp, pi.packageName);
            adapter.add (appEntry);
            DebugLog.logMessage ("[" + disp + "]");

            // An app's index is known only after it is added: with two apps listed before it, the
            // saved app lands at index 5. If the saved package is no longer installed or is a
            // system app, the None entry at 0 stays selected.
            if (packageName != null && pi.packageName.equals (packageName))
            {
                // 当前选择的项要在添加后才知道序号
                position = adapter.getCount () - 1;
            }
        }

        new AlertDialog.Builder (this)
                .setTitle (R.string.select_auto_start_app)
                .setSingleChoiceItems (adapter, position, new AutoStartAppSelectListener(this, adapter, preferences))
                .show ();
    }

    /**
     * 更新来源摘要信息
     */
    void updateAutoStartSummary ()
    {
        String displayName = PreferenceManager.getDefaultSharedPreferences (StartupActivity.this).getString ("auto_start_app_name", null);
        String packageName = PreferenceManager.getDefaultSharedPreferences (StartupActivity.this).getString ("auto_start_app", null);
        findPreference ("auto_start_app").setSummary (displayName);
        // The delay and play-command options apply only when a target is saved, so they stay
        // disabled while auto_start_app is null.
        findPreference ("auto_start_app_delay").setEnabled (packageName != null);
        findPreference ("auto_start_app_send_play_command").setEnabled (packageName != null);
    }

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        addPreferencesFromResource (R.xml.pref_startup);

        View listView = (View) getListView ().getParent ();
        listView.setPadding (1 << 4, 0, 0, 0);

        ////////////////////////////////////////////////////////////
        // 自动许可协议

        findPreference ("auto_confirm_agreement").setOnPreferenceChangeListener (new ProSwitchChangeListener(this));

        SeekBarPreference confirm = (SeekBarPreference) findPreference ("auto_confirm_agreement_delay");
        // The three seek bars go up to 10, 10 and 20 respectively.
        confirm.setMax (10);

        SeekBarPreference startup = (SeekBarPreference) findPreference ("auto_start_app_delay");
        startup.setMax (10);

        SeekBarPreference command = (SeekBarPreference) findPreference ("auto_start_app_send_play_command_delay");
        command.setMax (20);
        
        updateAutoStartSummary ();
        
        ////////////////////////////////////////////////////////////
        // 只一汽三菱头显上支持
        
        PreferenceScreen screen = this.getPreferenceScreen ();
        // Non-Mitsubishi units lose the startup video and restore-last-function entries.
        // Mitsubishi units instead lose the confirmation delay.
        if (!HeadUnitManager.getInstance ().isMitsubishi ())
        {
            screen.removePreference (findPreference ("startup_video"));
            screen.removePreference (findPreference ("restore_last_function"));
        }
        else
        {
            screen.removePreference (findPreference ("auto_confirm_agreement_delay"));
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
            finish ();
            return true;
        }
        return super.onOptionsItemSelected (item);
    }

    /**
     * 处理设置点击的入口
     */
    @SuppressWarnings ("deprecation")
    @Override
    public boolean onPreferenceTreeClick (PreferenceScreen preferenceScreen, Preference preference)
    {
        String key = preference.getKey ();

        switch (key)
        {
        ////////////////////////////////////////////////////////////
        // 自动启动应用或服务
        
        case "auto_start_app":
        {
            // PRO 版功能
            if (LicenseManager.isProUnlocked (this, false))
            {
                // The picker opens only when the Pro license check passes.
                showAutoStartAppPicker ();
            }
        }
            break;
        
        ////////////////////////////////////////////////////////////
        // 自动启动视频设置
        
        case "startup_video":
        {
            Intent intent = new Intent (this, StartupVideoActivity.class);
            startActivity (intent);
        }
            break;
        }

        return super.onPreferenceTreeClick (preferenceScreen, preference);
    }

    /**
     * Because the listener is kept in a field, onStop unregisters the same instance that is
     * registered here.
     */
    @Override
    public void onStart ()
    {
        super.onStart ();
        
        // 注册设置变化监听器
        PreferenceManager.getDefaultSharedPreferences (this).registerOnSharedPreferenceChangeListener (prefChangeListener);
    }

    @Override
    public void onStop ()
    {
        super.onStop ();
        
        // 取消注册设置变化监听器
        PreferenceManager.getDefaultSharedPreferences (this).unregisterOnSharedPreferenceChangeListener (prefChangeListener);
    }
}
