/*
 * Each click plays the click sound and starts a new DownloadFileTask for the stored URL.
 */
package cn.talravan.hondahack;

import android.os.AsyncTask;
import android.view.View;

import cn.talravan.utils.SystemUtils;

/**
 * Install button of a store row: downloads the app, which DownloadFileTask then installs.
 */
final class AppInstallClickListener implements View.OnClickListener
{
	final AppsInstallOnlineActivity activity;
	final String url;

	AppInstallClickListener (AppsInstallOnlineActivity activity, String url)
	{
		this.activity = activity;
		this.url = url;
	}

	@Override
	public void onClick (View view)
	{
		SystemUtils.playClickSound (activity);

		DownloadFileTask task = new DownloadFileTask ();
		task.setContext (activity);
		// Only a URL ending in .zip gets .zip; everything else gets .apk. The thread pool keeps
		// the download from waiting behind other AsyncTasks on the serial default executor.
		task.setExtension (url.endsWith (".zip") ? ".zip" : ".apk");
		task.executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR, url);
	}
}
