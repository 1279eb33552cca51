/*
 * Installs a package as root on a background thread and reports the outcome in dialogs.
 * onPreExecute shows a modal spinner, doInBackground checks for root and runs one of two shell
 * scripts, and onPostExecute closes the spinner. The outcome comes from the script's last output
 * line: "Success", "Reboot", or anything else as an error message. When this app installs itself
 * and SystemUtils reports it as already installed, the APK is copied over /system/app instead of
 * going through the install tool. Set the public fields before execute, because doInBackground
 * reads them directly.
 */
package cn.talravan.hondahack;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import cn.talravan.utils.DebugLog;
import cn.talravan.utils.DialogHelper;
import cn.talravan.utils.SystemUtils;

import eu.chainfire.libsuperuser.Shell;

import java.util.List;

/**
 *
 * 使用 Root 权限安装软件包，并显示安装结果
 */
class InstallTask extends AsyncTask<Void, Void, Void>
{
	/**
	 * 要安装软件包的路径
	 */
	public String apkPath;
	/**
	 * 要安装软件的包名
	 */
	public String packageName;
	/**
	 * 传给安装工具的参数
	 */
	public String installPath;
	/**
	 * 安装工具的路径
	 */
	public String toolPath;
	/**
	 * 传给安装工具的参数
	 */
	public String installOptions;
	/**
	 * 传给安装工具的参数
	 */
	public String installFlags;
	
	/**
	 * 是否禁止任何友好提示
	 */
	public boolean silent;

	/**
	 * 提示进度条
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * 相关上下文
	 */
	Context context = null;
	/**
	 * Root 是否可用
	 */
	private boolean rootAvailable = false;
	/**
	 * 基本版本信息
	 */
	private String version = null;
	/**
	 * 内部版本信息
	 */
	private String internalVersion = null;
	/**
	 * 脚本输出的行
	 */
	private java.util.List<String> outputLines = null;

	/**
	 * 初始化
	 */
	public InstallTask (Context parentContext)
	{
		context = parentContext;
	}

	/**
	 * 将参数包装为单个 shell 参数
	 */
	private static String shellQuote (String value)
	{
		// Wraps the value in single quotes and turns each inner quote into '\'' so the shell keeps
		// it as one word. For example, it's becomes 'it'\''s', and null becomes 'null' through
		// String.valueOf.
		return "'" + String.valueOf (value).replace ("'", "'\\''") + "'";
	}

	@Override
	protected Void doInBackground (Void... params)
	{
		// Root 是否可用
		rootAvailable = Shell.SU.available ();
		
		// 开始脚本执行，如果Root不可用，脚本也不执行
		if (rootAvailable)
		{
			// 取得版本和内部版本信息
			version = Shell.SU.version (false);
			// Both version strings are used only in the log text built in onPostExecute.
			internalVersion = Shell.SU.version (true);
			
			// 执行安装
			// 如果需要安装自己，安装到/system/app
			List<String> tempOutputLines;
			// packageName must be set before execute, or equals throws on the worker thread.
			if (packageName.equals (context.getPackageName ()) && SystemUtils.isHondaHackInstalled ())
			{
				DebugLog.logMessage ("Install to system");

				// Remounts /system writable, copies the APK over the existing file, sets its mode
				// and remounts it read-only. The final echo makes "Success" the last output line,
				// which onPostExecute checks for.
				String[] commands =
					{
						"mount -o remount,rw,sync /system", // 设置系统可写
						String.format ("cp %s /system/app/HondaHack.apk", shellQuote (apkPath)), // 覆盖文件
						"chmod 666 /system/app/HondaHack.apk", // 修改权限
						"mount -o remount,ro /system", // 设置系统只读
						"echo \"Success\"", // 执行成功
					};
				// 执行脚本
				tempOutputLines = Shell.SU.run (commands);
			}
			else // 其它应用正常安装处理
			{
				DebugLog.logMessage ("Normal installation");

				// The install tool gets the APK path, package name and install path as quoted
				// arguments, while installOptions and installFlags are inserted as they are and
				// may expand to several arguments. 2>&1 merges error output into the captured
				// lines, so the last line can carry a failure message.
				String[] commands =
					{
						"pm set-install-location 0", // 设置安装到内部存储
						"chmod 777 " + shellQuote (toolPath) + " 2>&1", // 修改安装工具的权限
						String.format ("%s %s %s %s %s %s 2>&1", shellQuote (toolPath), shellQuote (apkPath), shellQuote (packageName), shellQuote (installPath), installOptions, installFlags),
					};

				// 执行脚本
				tempOutputLines = Shell.SU.run (commands);
			}
			
			// 保存到成员变量
			outputLines = tempOutputLines;
		}

		try
		{
			Thread.sleep (1);
		}
		catch (Exception e)
		{

		}

		return null;
	}

	@Override
	protected void onPostExecute (Void result)
	{
		// 关闭等待对话框
		progressDialog.dismiss ();

		///////////////////////////////////////////////
		// 检查脚本执行结果

		// 如果 Root 不可用则停止
		if (!rootAvailable)
		{
			// Without root no script ran and outputLines is still null, so there is nothing more
			// to report.
			DialogHelper.showPromptRes (context, R.string.su_not_available);
			return;
		}

		// 输出错误信息
		StringBuilder builder = new StringBuilder ();
		builder.append ("Root? ").append (rootAvailable ? "Yes" : "No").append ('\n');
		builder.append ("Version: ").append (version == null ? "N/A" : version).append ('\n');
		builder.append ("Version (internal): ").append (internalVersion == null ? "N/A" : internalVersion).append ('\n');
		builder.append ('\n');

		// If outputLines is null, all reporting below is skipped and no dialog appears.
		if (outputLines != null)
		{
			for (String line : outputLines)
			{
				builder.append (line).append ('\n');
			}

			String fullMessage = builder.toString ();
			DebugLog.logMessage (fullMessage);

			if (outputLines.size () <= 0) // 没有输出
			{
				DialogHelper.showPrompt (context, context.getString (R.string.installation_failed));
			}
			else
			{
				// 拿到最后一行
				String lastLine = outputLines.get (outputLines.size () - 1);

				// Unless silent is set, a root command kills the launcher's process with busybox
				// pkill. SuccessCheckCallback then decides between the installed_succeeded and
				// installed_need_restart messages.
				if (lastLine.equals ("Success")) // 安装成功
				{
				    if (!silent)
				    {
	                    RootCommandTask task = new RootCommandTask (context, new String[] { "busybox pkill " + SystemUtils.getLauncherPackage () });
	                    task.setCallback (new SuccessCheckCallback(this));
	                    task.setSuccessMessage (context.getString (R.string.installed_succeeded));
	                    task.setFailureMessage (context.getString (R.string.installed_need_restart));
	                    task.executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR);
				    }
				}
				else if (lastLine.equals ("Reboot")) // 返回重新启动
				{
					// A last line of "Reboot" asks the user to restart. The positive button goes
					// to RebootClickListener, and the negative button only closes the dialog.
					AlertDialog.Builder tempBuilder = DialogHelper.createBuilderRes (context, R.string.title_prompt, R.string.reboot_to_install);
					tempBuilder.setPositiveButton (R.string.reboot_now, new RebootClickListener(this));
					tempBuilder.setNegativeButton (R.string.reboot_later, null);
					tempBuilder.show ();
				}
				else
				{
					String tempString = context.getString (R.string.installation_failed);
					// Any other last line is shown as the error text. The neutral button hands the
					// full log held in builder to ClipboardClickListener.
					AlertDialog.Builder tempBuilder = DialogHelper.createBuilder (context, tempString, lastLine);
					tempBuilder.setNeutralButton (context.getString (R.string.view_log), new ClipboardClickListener(this, builder));
					tempBuilder.show ();
				}
			}
		}
	}

	@Override
	protected void onPreExecute ()
	{
		// Modal and not cancelable, so the user cannot act until onPostExecute dismisses it.
		progressDialog = new ProgressDialog (context);
		progressDialog.setTitle (context.getString (R.string.installing));
		progressDialog.setMessage (context.getString (R.string.waiting));
		progressDialog.setIndeterminate (true);
		progressDialog.setCancelable (false);
		progressDialog.show ();
	}
}
