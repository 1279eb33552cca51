/*
 * Downloads the store's JSON text on a worker thread, then on the UI thread parses it as an array
 * and passes it to showApps.
 */
package cn.talravan.hondahack;

import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;

import cn.talravan.utils.DialogHelper;

/**
 * Loads the store page for AppsInstallOnlineActivity.
 */
final class AppStoreTask extends AsyncTask<String, Void, String>
{
	final AppsInstallOnlineActivity activity;

	AppStoreTask (AppsInstallOnlineActivity activity)
	{
		this.activity = activity;
	}

	@Override
	protected String doInBackground (String... params)
	{
		try
		{
			HttpURLConnection connection = (HttpURLConnection) new URL (params[0]).openConnection ();
			// Allows 30 s to connect and 60 s per read; a timeout throws, which ends in a null
			// result.
			connection.setConnectTimeout (30000);
			connection.setReadTimeout (60000);
			try
			{
				return IOUtils.toString (connection.getInputStream (), Charset.forName ("UTF-8"));
			}
			finally
			{
				connection.disconnect ();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace ();
		}
		return null;
	}

	@Override
	protected void onPostExecute (String response)
	{
		// The activity may have closed during the download, and in that case it is left alone.
		if (activity.isFinishing ())
			return;

		try
		{
			// A null response, text that isn't a JSON array, or a row that showApps can't read all
			// end in the catch and show the error prompt.
			activity.showApps (new JSONArray (response));
		}
		catch (Exception e)
		{
			e.printStackTrace ();
			DialogHelper.showPromptRes (activity, R.string.error_open_web_page);
		}
	}
}
