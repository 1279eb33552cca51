/*
 * Hosts the main settings screen built from pref_settings. onCreate attaches a listener to each
 * switch, and onPreferenceTreeClick runs the click action for each key. Commands that enable or
 * disable apps run as a RootCommandTask on the thread pool. While started, the activity listens to
 * the default SharedPreferences and refreshes the car model summary and the Amap switch when those
 * values change elsewhere. The adb_tcpip entry exists only on Mitsubishi head units and needs the
 * Pro license.
 */
package cn.talravan.hondahack;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import cn.talravan.utils.CarModelManager;
import cn.talravan.utils.DebugLog;
import cn.talravan.utils.HeadUnitManager;

/**
 *
 * 应用程序设置
 */
public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
    /**
     * 启动 ADB over TCP 服务
     */
    private void startAdbOverTcp (final int port)
    {
        AdbTcpTask task = new AdbTcpTask (this, 0);
        // Uses the shared thread pool, so it does not wait behind other AsyncTasks on the default
        // serial executor.
        task.executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 设置一个应用是否可以使用
     * 
     * @param packageName	要设置的应用的Package Name
     * @param disabled	是否禁用应用
     */
    final void setAppDisabled (String packageName, boolean disabled)
    {
        // For example, ("com.android.music", true) builds pm disable com.android.music. It runs as
        // root with a progress dialog and a success message that matches the action.
        String command = (disabled ? "pm disable " : "pm enable ") + packageName;
        RootCommandTask task = new RootCommandTask (this, new String[] { command });
        task.setShowProgress (true);
        task.setCallback (new SingleResultCallback(this));
        task.setSuccessMessage (getString (disabled ? R.string.app_disabled : R.string.app_enabled));
        task.executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 开启并显示指定日志文件的内容
     * 
     * @param logFile	日志文件名
     */
    private void openLogFile (String logFile)
    {
        try
        {
            Intent intent = new Intent (this, LogActivity.class);
            intent.putExtra ("file", logFile);
            startActivity (intent);
        }

        // 捕捉其它异常
        catch (Exception e)
        {
            e.printStackTrace ();
        }
    }

    /**
     * 更新车型设置的概述
     */
    void updateCarModelSummary ()
    {
        CarModelManager manager = CarModelManager.getInstance ();
        // The summary string is filled with the display name of the saved car model.
        findPreference ("select_car_model").setSummary (getString (R.string.select_car_model_summary, manager.getSavedCarDisplayName ()));
    }
    
    /**
     * 显示输入密码对话框
     * @param key 检查的设置项
     */
    void showPasswordDialog (final String key)
    {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder (this);
        builder.setTitle (R.string.prompt_input_password);
        
        // 输入密码控件
        final EditText passwordEdit = new EditText (this);
        // Plain text input, so the typed password stays visible. OK hands the field and the key to
        // PasswordDialogListener for checking.
        passwordEdit.setInputType (InputType.TYPE_CLASS_TEXT);
        builder.setView (passwordEdit);

        // 确认逻辑
        builder.setPositiveButton (android.R.string.ok, new PasswordDialogListener(this, passwordEdit, key));
        builder.setNegativeButton (android.R.string.cancel, null);

        builder.show ();
    }

    /**
     * 取指定应用的当前状态
     * 
     * @param packageName	要取状态的应用的Package Name
     */
    void updateAppEnabledState (String packageName)
    {
        try
        {
            // getApplicationEnabledSetting throws for a package that is not installed. The catch
            // then leaves the switch unchanged.
            int value = this.getPackageManager ().getApplicationEnabledSetting (packageName);
            DebugLog.logMessage (packageName + ": " + value);

            SwitchPreference preference = (SwitchPreference) findPreference (packageName);
            // The switch is checked when the app is disabled: any state other than DEFAULT or
            // ENABLED, such as DISABLED_USER, counts as disabled.
            preference.setChecked (value != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT && value != PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        }
        catch (Exception e)
        {
            e.printStackTrace ();
        }
    }

    @SuppressWarnings ("deprecation")
    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        addPreferencesFromResource (R.xml.pref_settings);

        View listView = (View) getListView ().getParent ();
        // 1 << 4 gives 16 pixels of left padding on the list's parent view.
        listView.setPadding (1 << 4, 0, 0, 0);

        ////////////////////////////////////////////////////////////
        // 激活或取消应用设置

        findPreference ("com.android.music").setOnPreferenceChangeListener (
                new SwitchPreferenceListener (this));

        //////////////////////////////////////////////////////////
        // 启用或取消强制竖屏模式设置
        findPreference ("force_portrait").setOnPreferenceChangeListener (
                new RemoteSwitchListener (this));

        ////////////////////////////////////////////////////////////
        // 启用或取消调试模式设置

        findPreference ("enable_debug").setOnPreferenceChangeListener (
                new DebugSwitchListener (this));

        ////////////////////////////////////////////////////////////
        // 测试功能
        
        findPreference("enable_test").setOnPreferenceChangeListener (
                new TestSwitchListener (this));

        //////////////////////////////////////////////////////////
        // 启用或取消日志文件设置

        findPreference ("enable_log_file").setOnPreferenceChangeListener (
                new LogFileSwitchListener (this));

        //////////////////////////////////////////////////////////
        // 高德离线数据保护

        findPreference ("auto_kill_amap2").setOnPreferenceChangeListener (
                new AmapSwitchListener (this));

        //////////////////////////////////////////////////////////
        // 车型重设设置

        updateCarModelSummary ();
        
        //////////////////////////////////////////////////////////
        // 更新各应用状态

        updateAppEnabledState ("com.android.music");
        
        //////////////////////////////////////////////////////////
        // 只一汽三菱头显上支持
        
        PreferenceScreen screen = this.getPreferenceScreen ();
        // Removing adb_tcpip here also means its click case below cannot be reached on other head
        // units.
        if (!HeadUnitManager.getInstance ().isMitsubishi ())
        {
            screen.removePreference (findPreference ("adb_tcpip"));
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
        //////////////////////////////////////////////////////////////
        // 查看系统日志

        case "view_system_log":
        {
            // Each log entry opens LogActivity with the file path as the "file" extra. openLogFile
            // only prints a failure to start it.
            String logFile = "/data/data/cn.talravan.hondahack/log/error.log";
            openLogFile (logFile);
        }
            break;

        //////////////////////////////////////////////////////////////
        // 查看应用日志

        case "view_app_log":
        {
            String logFile = "/data/data/cn.talravan.hondahack/files/log";
            openLogFile (logFile);
        }
            break;

        //////////////////////////////////////////////////////////////
        // 重设车型

        case "select_car_model":
        {
            // Clears the saved car model by saving null, then calls SettingsFragment.apply with
            // false.
            CarModelManager.getInstance ().saveCarModel (null);
            SettingsFragment.apply (this, false);
        }
            break;
            
        //////////////////////////////////////////////////////////////
        // 强制竖屏

        case "force_portrait":
        {
        }
            break;

        //////////////////////////////////////////////////////////////
        // 检验更新

        case "check_for_updates":
        {
            Intent intent = new Intent (this, AppsInstallOnlineActivity.class);
            startActivity (intent);
        }
            break;
            
        //////////////////////////////////////////////////////////////
        // 启动 WiFi ADB 服务

        case "adb_tcpip":
        {
            // The service starts only when the Pro license check passes; otherwise the click does
            // nothing here.
            if (LicenseManager.isProUnlocked (this, false))
            {
                startAdbOverTcp (0);
            }
        }
            break;
        }

        // Every click still reaches the superclass after the key-specific handling.
        return super.onPreferenceTreeClick (preferenceScreen, preference);
    }

    @Override
    public void onSharedPreferenceChanged (SharedPreferences sharedPreferences, String key)
    {
        if ("car_model".equals (key))
        {
            updateCarModelSummary ();
        }
        // AmapPathCallback turns the switch off in the preferences only
        else if ("auto_kill_amap2".equals (key))
        {
            ((SwitchPreference) findPreference (key)).setChecked (sharedPreferences.getBoolean (key, false));
        }
    }

    @Override
    protected void onStart ()
    {
        super.onStart ();
        
        // Registering in onStart and removing in onStop limits updates to the time the activity is
        // visible. The same this instance is used for both calls.
        PreferenceManager.getDefaultSharedPreferences (this).registerOnSharedPreferenceChangeListener (this);
    }

    @Override
    protected void onStop ()
    {
        super.onStop ();

        PreferenceManager.getDefaultSharedPreferences (this).unregisterOnSharedPreferenceChangeListener (this);
    }
}
