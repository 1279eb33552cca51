/*
 * Builds an empty preference screen, then starts the update check and the store download side by
 * side on the thread pool. AppStoreTask later calls showApps on the UI thread to fill the screen.
 */
package cn.talravan.hondahack;

import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.talravan.utils.AppItemPreference;
import cn.talravan.utils.SystemUtils;

/**
 * The app store (UrlBuilder.getAppStoreUrl): one AppItemPreference row per app, whose install
 * button downloads it and installs it (APK through InstallTask, zip through ZipInstallTask).
 */
public class AppsInstallOnlineActivity extends PreferenceActivity
{
	PreferenceScreen screen;

	@SuppressWarnings ("deprecation")
	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		setTitle (R.string.apps_install_online);

		screen = getPreferenceManager ().createPreferenceScreen (this);
		setPreferenceScreen (screen);

		// The tree does not say who checks with feedback on; Settings' check_for_updates opens
		// this screen, so HondaHack's own check runs here.
		new UpdateCheckTask (this).setShowFeedback (true).executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR);
		new AppStoreTask (this).executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR, UrlBuilder.getAppStoreUrl ());
	}

	/**
	 * apps: [{name, package, version, summary, size, file}]. An app already installed in that
	 * version gets no install listener.
	 */
	void showApps (JSONArray apps) throws Exception
	{
		for (int i = 0; i < apps.length (); i++)
		{
			JSONObject app = apps.getJSONObject (i);
			// getString throws when package, version, file or name is missing, and getLong does
			// the same for size; rows added before that stay on screen. summary is optional.
			String packageName = app.getString ("package");
			String version = app.getString ("version");
			String file = app.getString ("file");

			AppItemPreference item = new AppItemPreference (this, null);
			item.setLayoutResource (R.layout.app_item_preference);
			item.setTitle (app.getString ("name"));
			item.setSummary (app.optString ("summary"));
			item.setPackageName (packageName);
			// The size is in bytes and shown in MB, so 5242880 / 1048576.0 gives 5.0.
			item.setProperties (getString (R.string.app_properties, version, app.getLong ("size") / 1048576.0f));
			// Plain string equality with the installed version name, so an installed app of any
			// other version, older or newer, can still be installed.
			item.setInstallListener (version.equals (SystemUtils.getPackageVersionName (this, packageName))
				? null : new AppInstallClickListener (this, file));
			screen.addPreference (item);
		}
	}
}
