/*
 * Shows the startup video settings from pref_startup_video. These are a switch whose changes go to
 * StartupVideoToggleListener and two entries that open the local and online video pickers. After
 * its own handling, each click is passed on to the superclass, and the home button closes the
 * screen.
 */
package cn.talravan.hondahack;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.MenuItem;
import android.view.View;

/**
 *
 * 用于设置启动时播放的视频
 */
public class StartupVideoActivity extends PreferenceActivity
{
	/**
	 * 初始化界面各个控件
	 */
	@SuppressWarnings ("deprecation")
    @Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		addPreferencesFromResource (R.xml.pref_startup_video);

		View listView = (View) getListView ().getParent ();
		// 1 << 4 gives the same 16 pixels of left padding as the other settings screens.
		listView.setPadding (1 << 4, 0, 0, 0);

		//////////////////////////////////////////////////////////
		// 启用或关闭开机视频

		findPreference ("enable_startup_video").setOnPreferenceChangeListener (
			new StartupVideoToggleListener (this));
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
		// 本地视频

		case "select_local_video":
		{
			// Both pickers are separate activities, and this screen stays on the back stack
			// beneath them.
			Intent intent = new Intent (this, SelectLocalVideoActivity.class);
			startActivity (intent);
		}
			break;
			
		/////////////////////////////////////////////////////////////////
		// 在线视频

		case "select_online_video":
		{
			Intent intent = new Intent (this, SelectOnlineVideoActivity.class);
			startActivity (intent);
		}
			break;
		}
		return super.onPreferenceTreeClick (preferenceScreen, preference);
	}
}
