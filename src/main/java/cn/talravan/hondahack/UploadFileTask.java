/*
 * Uploads one local file to a fixed FTP server in the background and reports the result in a
 * dialog. Call withContext before execute, because onPreExecute builds the progress dialog from
 * the context. params[0] is the remote file name and params[1] the local path. Any failure returns
 * false and keeps the exception text in errorMessage for onPostExecute.
 */
package cn.talravan.hondahack;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import cn.talravan.utils.DebugLog;
import cn.talravan.utils.DialogHelper;

import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.PrintWriter;

final class UploadFileTask extends AsyncTask<String, Integer, Boolean>
{
    Context context;
    ProgressDialog progressDialog;
    String errorMessage;
    
    public UploadFileTask withContext (Context context)
    {
        this.context = context;
        return this;
    }
    
    @Override
    protected Boolean doInBackground (String... params)
    {
        DebugLog.logMessage ("UploadFileTask: " + params[0]);
        FTPClient client = new FTPClient ();
        
        try
        {
            // 输出 FTP 命令，隐藏登录信息
            client.addProtocolCommandListener (new PrintCommandListener (new PrintWriter (System.out), true));
            client.connect ("ftp.example");
            
            // A reply code that is not a positive completion means the server refused the
            // connection. The connection is closed here before the exception is thrown.
            if (!FTPReply.isPositiveCompletion (client.getReplyCode ()))
            {
                client.disconnect ();
                throw new Exception ("Connection failed.");
            }
            
            if (!client.login ("<ftp-user>", "<ftp-password>"))
                throw new Exception ("Login failed.");
            // Binary mode transfers the file's bytes unchanged, and passive mode makes the client
            // open the data connection to the server.
            client.setFileType (FTP.BINARY_FILE_TYPE);
            client.enterLocalPassiveMode ();
            
            File file = new File (params[1]);
            // try-with-resources closes the local stream even when storeFile returns false or
            // throws.
            try (FileInputStream in = new FileInputStream (file))
            {
                if (!client.storeFile (params[0], in))
                    throw new Exception ("Upload failed.");
            }
            client.logout ();
        }
        catch (Exception e)
        {
            e.printStackTrace ();
            errorMessage = e.toString ();
            return Boolean.FALSE;
        }
        finally
        {
            // Runs after both success and failure. Errors from disconnect are only printed, so
            // they cannot change the returned result.
            if (client.isConnected ())
            {
                try
                {
                    client.disconnect ();
                }
                catch (Exception e)
                {
                    e.printStackTrace ();
                }
            }
        }
        
        return Boolean.TRUE;
    }
    
    @Override
    protected void onPostExecute (Boolean result)
    {
        if (progressDialog != null && progressDialog.isShowing ())
        {
            progressDialog.dismiss ();
        }
        
        // Skips the result dialog when the activity is already finishing, after the progress
        // dialog has been closed.
        if (context instanceof Activity && ((Activity) context).isFinishing ())
        {
            return;
        }
        
        if (result.booleanValue ())
        {
            // 显示操作结果
            DialogHelper.showInfoRes (context, R.string.operation_succeeded);
        }
        else
        {
            // The exception text is preferred. The generic operation_failed string appears only
            // when no message was recorded.
            String message = errorMessage != null ? errorMessage : context.getString (R.string.operation_failed);
            
            // 显示操作结果
            DialogHelper.showPrompt (context, message);
        }
    }
    
    @Override
    protected void onPreExecute ()
    {
        // Requires context from withContext; without it the dialog cannot be built.
        progressDialog = new ProgressDialog (context);
        progressDialog.setTitle (context.getString (R.string.title_processing));
        progressDialog.setMessage (context.getString (R.string.waiting));
        progressDialog.setProgressStyle (ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable (false);
        progressDialog.setCanceledOnTouchOutside (false);
        progressDialog.show ();
    }
}
