/*
 * Main preference screen whose entries open the other settings activities by key. On create it
 * runs SettingsFragment.apply and a silent update check. On every resume it shows or hides the
 * test entry according to the enable_test preference. The entry's Preference object is kept in a
 * field so it can be added back after removal.
 */
package cn.talravan.hondahack;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;

/**
 *
 * 主界面: 各设置界面的入口
 */
public class MainActivity extends PreferenceActivity
{
    /**
     * 测试功能入口, 只在测试模式下显示
     */
    Preference testEntry;

    @SuppressWarnings ("deprecation")
    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        addPreferencesFromResource (R.xml.pref_main);

        View listView = (View) getListView ().getParent ();
        // 1 << 4 gives 16 pixels of left padding on the list's parent view.
        listView.setPadding (1 << 4, 0, 0, 0);

        // Looked up before any removal, because findPreference cannot find an entry once it has
        // been taken off the screen.
        testEntry = findPreference ("test");

        // 首次运行或车型不支持时选择车型
        SettingsFragment.apply (this, true);

        // 静默检查更新
        new UpdateCheckTask (this).setShowFeedback (false).executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressWarnings ("deprecation")
    @Override
    protected void onResume ()
    {
        super.onResume ();

        PreferenceScreen screen = getPreferenceScreen ();
        // Read on every resume, so turning test mode on in another screen takes effect when the
        // user comes back here.
        if (PreferenceManager.getDefaultSharedPreferences (this).getBoolean ("enable_test", false))
        {
            screen.addPreference (testEntry);
        }
        else
        {
            screen.removePreference (testEntry);
        }
    }

    /**
     * 处理设置点击的入口
     */
    @SuppressWarnings ("deprecation")
    @Override
    public boolean onPreferenceTreeClick (PreferenceScreen preferenceScreen, Preference preference)
    {
        Class<?> screen = null;

        // A switch on a String throws NullPointerException for a null key, so every clickable
        // entry needs a key; an unknown key leaves screen null.
        switch (preference.getKey ())
        {
        case "settings":
            screen = SettingsActivity.class;
            break;

        case "startup":
            screen = StartupActivity.class;
            break;

        case "optimize":
            screen = OptimizeActivity.class;
            break;

        case "remap_keys":
            screen = RemapKeysActivity.class;
            break;

        case "voice_assistant":
            screen = VoiceAssistantActivity.class;
            break;

        case "autorun_manager":
            screen = AutorunManagerActivity.class;
            break;

        case "test":
            screen = TestActivity.class;
            break;
        }

        if (screen != null)
        {
            startActivity (new Intent (this, screen));
        }
        // The superclass still runs, so entries that carry their own intent or a nested screen
        // behave as usual.
        return super.onPreferenceTreeClick (preferenceScreen, preference);
    }
}
