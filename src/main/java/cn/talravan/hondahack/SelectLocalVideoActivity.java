/*
 * Fills an empty preference screen with one row per video file found on shared storage. onCreate
 * starts VideoScanTask on the thread pool; its background step gathers the storage roots and walks
 * each of them recursively. onPostExecute, on the main thread, turns each path into an
 * ActionPreference whose use, preview and delete buttons get their listeners. The scan runs once
 * per onCreate, and rows are added in scan order.
 */
package cn.talravan.hondahack;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.view.MenuItem;
import android.view.View;

import cn.talravan.utils.ActionPreference;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the video files on the storage folders; each row can be used as the startup video,
 * previewed or deleted.
 */
public class SelectLocalVideoActivity extends PreferenceActivity
{
	/**
	 * The screen holding one row per video found
	 */
	PreferenceGroup videoScreen;

	@SuppressWarnings ("deprecation")
	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		// Built in code rather than from XML, so the screen stays empty until the scan ends.
		videoScreen = getPreferenceManager ().createPreferenceScreen (this);
		setPreferenceScreen ((android.preference.PreferenceScreen) videoScreen);

		View listView = (View) getListView ().getParent ();
		// 1 << 4 is 16 raw pixels of left padding.
		listView.setPadding (1 << 4, 0, 0, 0);

		// THREAD_POOL_EXECUTOR lets the scan run alongside other tasks instead of queuing on the
		// serial default executor.
		new VideoScanTask ().executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item)
	{
		switch (item.getItemId ())
		{
			case android.R.id.home:
				finish ();
				return true;
		}
		return super.onOptionsItemSelected (item);
	}

	/**
	 * Scans the storage folders for video files and adds a row for each
	 */
	class VideoScanTask extends AsyncTask<Void, Void, List<String>>
	{
		/**
		 * Kept so that listeners built by the task can reach the activity, e.g.
		 * PreviewVideoListener sends its broadcast through it.
		 */
		final SelectLocalVideoActivity outer = SelectLocalVideoActivity.this;
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute ()
		{
			progressDialog = new ProgressDialog (outer);
			progressDialog.setMessage (getString (R.string.waiting));
			progressDialog.setIndeterminate (true);
			// Not cancelable, so the user waits for the whole scan.
			progressDialog.setCancelable (false);
			progressDialog.show ();
		}

		@Override
		protected List<String> doInBackground (Void... params)
		{
			List<String> videos = new ArrayList<> ();
			// The main storage, then the root of every other shared or removable storage (the part
			// of its app folder before /Android/data/<package>)
			List<File> folders = new ArrayList<> ();
			// The main storage goes first.
			folders.add (Environment.getExternalStorageDirectory ());
			// Entries are null for storage that is not available, hence the skip.
			for (File dir : getExternalFilesDirs (null))
			{
				if (dir == null)
					continue;
				String path = dir.getAbsolutePath ();
				// e.g. /storage/sdcard1/Android/data/<pkg>/files becomes /storage/sdcard1; a path
				// that lacks the marker, or starts with it, is kept as it is, because end > 0
				// fails.
				int end = path.indexOf ("/Android/data/");
				File folder = new File (end > 0 ? path.substring (0, end) : path);
				// File equality compares path strings, so a root already listed under the same
				// path is not scanned twice; the same folder reached by another path would be.
				if (!folders.contains (folder))
					folders.add (folder);
			}
			for (File folder : folders)
				scan (folder, videos);
			return videos;
		}

		void scan (File folder, List<String> videos)
		{
			// The filter passed here chooses the entries; files is null when the folder cannot be
			// listed.
			File[] files = folder.listFiles (new AcceptAllFilter (this));
			if (files == null)
				return;
			for (File file : files)
			{
				// Lower-cased so that extensions match in any case, e.g. CLIP.MP4.
				String name = file.getName ().toLowerCase ();
				if (file.isDirectory ())
				{
					// Hidden folders and the app data folders hold no user videos
					if (!name.startsWith (".") && !name.equals ("android"))
						scan (file, videos);
				}
				else if (name.endsWith (".mp4") || name.endsWith (".3gp") || name.endsWith (".mkv")
						|| name.endsWith (".avi") || name.endsWith (".mov") || name.endsWith (".webm"))
				{
					// Absolute paths are stored, in the order listFiles returns, which is not
					// sorted.
					videos.add (file.getAbsolutePath ());
				}
			}
		}

		@Override
		protected void onPostExecute (List<String> videos)
		{
			// Rows follow the order of the list.
			progressDialog.dismiss ();
			for (String video : videos)
			{
				// Each row's name holds the full path, which the use, preview and delete listeners
				// read back.
				ActionPreference item = new ActionPreference (outer, null);
				item.setLayoutResource (R.layout.action_preference);
				// The title shows only the file name and the summary the full path, so files with
				// the same name in different folders stay apart.
				item.setTitle (new File (video).getName ());
				item.setSummary (video);
				item.setName (video);
				item.setUseListener (new CopyStartupVideoListener (this, item));
				item.setPreviewListener (new PreviewVideoListener (this, item));
				item.setDeleteListener (new FileItemClickListener (this, item));
				videoScreen.addPreference (item);
			}
		}
	}
}
