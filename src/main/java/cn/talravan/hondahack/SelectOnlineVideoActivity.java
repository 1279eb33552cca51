package cn.talravan.hondahack;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.talravan.utils.DebugLog;
import cn.talravan.utils.SystemUtils;
import cn.talravan.utils.ToastUtils;

/**
 *
 * 用于选择在线视频
 */
public class SelectOnlineVideoActivity extends Activity
{
	WebView webView;

	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		setContentView (R.layout.activity_select_online_video);

		webView = findViewById (R.id.web_view);
		// Hidden, on a black background, until onPageFinished confirms the index page loaded.
		webView.setVisibility (View.INVISIBLE);
		webView.setBackgroundColor (0xFF000000);

		WebSettings settings = webView.getSettings ();
		settings.setLayoutAlgorithm (WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setJavaScriptEnabled (true);
		settings.setSupportZoom (false);
		settings.setDisplayZoomControls (false);
		
		webView.setHorizontalScrollBarEnabled (false);
		DebugLog.logMessage (UrlBuilder.getVideoIndexUrl ());
		webView.loadUrl (UrlBuilder.getVideoIndexUrl ());
		webView.setWebViewClient (new PageClient ());
		webView.setWebChromeClient (new ChromeClient ());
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
	 * 用于处理网页加载页面事件
	 */
	class PageClient extends WebViewClient
	{
		SelectOnlineVideoActivity activity = SelectOnlineVideoActivity.this;
		/**
		 * Kept in a field so that onPageFinished can close the dialog, or a later onPageStarted
		 * can replace it.
		 */
		ProgressDialog loadingDialog;
		/**
		 * 表示加载索引页是否发生错误
		 */
		boolean errorReceived = false;

		@Override
		public void onPageFinished (WebView view, String url)
		{
			if (loadingDialog != null)
			{
				loadingDialog.dismiss ();
				loadingDialog = null;
			}
			
			String title = webView.getTitle ();
			// errorReceived is never reset, so after one error every later finished page also
			// closes the activity.
			if (errorReceived || (title != null && title.contains ("404")))
			{
			    ToastUtils.showToast (SelectOnlineVideoActivity.this, getString (R.string.error_open_web_page), Toast.LENGTH_SHORT);
			    finish ();
			    return;
			}
			
			// 显示
			webView.setVisibility (View.VISIBLE);
		}

		@Override
		public void onPageStarted (WebView view, String url, Bitmap favicon)
		{
			// A redirect starts the page again before it finishes: one dialog is shown at a time.
			if (loadingDialog != null) loadingDialog.dismiss ();
			loadingDialog = new ProgressDialog (SelectOnlineVideoActivity.this);
			loadingDialog.setMessage (getString (R.string.waiting));
			loadingDialog.setIndeterminate (true);
			loadingDialog.setCancelable (false);
			loadingDialog.show ();
		}
		
		@Override
		public void onReceivedError (WebView view, int errorCode, String description, String failingUrl)
		{
			errorReceived = true;
		}

		@Override
		public boolean shouldOverrideUrlLoading (WebView view, String url)
		{
			if (url.startsWith ("preview://"))
			{
			    SystemUtils.playClickSound (SelectOnlineVideoActivity.this);
			    
				String videoUrl = Uri.decode (url.substring (10));
				Intent intent = new Intent ("cn.talravan.hondahack.PLAY_STARTUP_VIDEO");
				intent.putExtra ("file", videoUrl);
				sendBroadcast (intent);
				// Returning true stops the WebView from trying to load the custom scheme itself.
				return true;
			}
			
			/////////////////////////////////////////////////////////////////
			// 下载视频

			if (url.startsWith ("download://"))
			{
			    SystemUtils.playClickSound (SelectOnlineVideoActivity.this);
			    
				try
				{
					// 提取有用信息
					int len = "download://".length ();
					String videoUrl = Uri.decode (url.substring (len));

					// 启动下载任务
					DownloadFileTask task = new DownloadFileTask ();
					task.setContext (SelectOnlineVideoActivity.this);
					task.setAutoOpen (false);
					task.setExtension (".mp4");
					task.setCallback (new StartupVideoCopier (this));
					// Runs on the shared thread pool. If setting up the task throws, the error
					// shows as a toast and the link is still treated as handled.
					task.executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR, videoUrl);
				}
				catch (Exception e)
				{
					ToastUtils.showToast (SelectOnlineVideoActivity.this, e.toString (), Toast.LENGTH_SHORT);
				}
				return true;
			}
			
			// 处理未知链接
			return false;
		}
	};

	/**
	 * 网页的 Chrome 客户端
	 */
	class ChromeClient extends WebChromeClient
	{
	}
}
