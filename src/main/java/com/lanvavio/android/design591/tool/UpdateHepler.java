/*
 * Checks a server for a newer app version and, if the user accepts, downloads the APK to external
 * storage, tracks progress in a notification, checks the file's signer and opens the package
 * installer. checkAppUpdate must run first: it stores the context, application, source and
 * notification manager in fields of the shared singleton, which both tasks and the handler read
 * later. CheckVersionTask fetches and reads the version JSON, then shows either the update dialog
 * or, for the "more" source only, an "already latest" dialog. DownloadApkTask writes the file and
 * reports each stage through sendMsg to the handler, which updates the notification, starts the
 * install or shows the failure, and resets the checking flag that is mirrored into MoreFragment.
 */
package com.lanvavio.android.design591.tool;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.lanvavio.android.baselib.util.Base64Utils;
import com.lanvavio.android.baselib.util.CheckVersionUtils;
import com.lanvavio.android.baselib.util.InfoUtils;
import com.lanvavio.android.baselib.util.JsonUtils;
import com.lanvavio.android.baselib.util.Logger;
import com.lanvavio.android.baselib.util.NetworkUtils;
import com.lanvavio.android.baselib.util.SharedPreferencesUtils;
import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.base.BaseDesignApplication;
import com.lanvavio.android.design591.config.Constants;
import com.lanvavio.android.design591.config.Urls;
import com.lanvavio.android.design591.ui.MoreFragment;
import com.lanvavio.android.design591.util.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;

public class UpdateHepler {
	static final String TAG = "UpdateHepler";

	private SharedPreferencesUtils  mPrefs = null;
	private BaseDesignApplication 		mApp;
	
	private Context 			mContext;
	private ProgressDialog  	progressDialog;
	/**
	 * One instance shared by all callers, so the fields below keep the values from the latest
	 * checkAppUpdate call.
	 */
	private static UpdateHepler  updateHepler;
	private Notification 		notif;
	private String source;//来源
	/**
	 * Copied into MoreFragment.IS_CHECKING_VERSION whenever it is set; it is reset to 0 when the
	 * user declines, the download succeeds or the download fails.
	 */
	private int IS_CHECKING_VERSION = 0;	
	/**
	 * fileSize (Content-Length) and downLoadFileSize (running byte count) are written on the
	 * download thread and read by the handler to compute the percentage.
	 */
	private int fileSize;
	private String message;
	private int downLoadFileSize;
	/**
	 * Message codes for handler.what; each one selects a branch in handleMessage.
	 */
	private static final int DOWNLOAD_START = 0;
	private static final int DOWNLOAD_ING = 1;
	private static final int DOWNLOAD_SUCC = 2;
	private static final int DOWNLOAD_FAIL = 3;
	/**
	 * Last computed percentage (0 to 100); DOWNLOAD_START draws whatever value it holds from the
	 * previous download.
	 */
	private int progress = 0;
	private NotificationManager manager =null;
	private static final int NOTIFICATION_ID = 18;// 通知栏标识

    //.apk更新文件的URL
	public String UPDATE_SERVER_URL = "http://www.vendor.example/data/app/android/design591.latest.apk";
    //.Apk文件名字
	public String UPDATE_APK_NAME = "";
	
	public static UpdateHepler getUpdateHepler(){
		if(updateHepler == null){
			updateHepler = new UpdateHepler();
		}
		return updateHepler;
	}
	
	public void checkAppUpdate(Context context,BaseDesignApplication app,String Source){
		this.mContext = context;
		this.mApp = app;
		this.source = Source;
		mPrefs = new SharedPreferencesUtils(mContext, "design591");
		MoreFragment.IS_CHECKING_VERSION = IS_CHECKING_VERSION;
		manager = (NotificationManager)mContext.getSystemService(mContext.NOTIFICATION_SERVICE);
        //.获取更新文件名字
        int tempsize = "http://www.vendor.example/data/app/android/design591.latest.apk".lastIndexOf("/");
        UPDATE_APK_NAME = "http://www.vendor.example/data/app/android/design591.latest.apk".substring(tempsize+1);
		// Only the "more" source shows the cancelable progress spinner; onPostExecute dismisses it
		// under the same condition.
		if(source.equals("more")){
		progressDialog = ProgressDialog.show(mContext, "", "正在檢測中...", true);
		progressDialog.setCancelable(true);
		}
		// Started only after every field above is set, because the background work reads source
		// and mContext.
		new CheckVersionTask().execute();
	}
	
	class CheckVersionTask extends AsyncTask<String, Integer, HashMap<String, Object>>{

		@Override
		protected HashMap<String, Object> doInBackground(String... params) {
			boolean is_network = NetworkUtils.isNetworkConnected(mContext);
			// With no network the result is null, so onPostExecute only dismisses the spinner and
			// does nothing more.
			if(!is_network){
				return null;
			}
			// Slashes become '@' before Base64 encoding, so the user agent travels as a single
			// query value.
			String userAgentTmp = String.valueOf(InfoUtils.getInstance().getUserAgent().replace("/", "@"));
			String userAgent = Base64Utils.encode(userAgentTmp.getBytes());
			
			// Parameters are added with '&', so URL_APP_LATEST_VERSION must already contain a
			// query string.
			String url = new StringBuilder(Urls.URL_APP_LATEST_VERSION)
					.append("&source=")
					.append(source)
					.append("&clientVersionCode=")
					.append(InfoUtils.getInstance().getVersionCode())
					.append("&clientVersionName=")
					.append(InfoUtils.getInstance().getVersionName())
					.append("&userAgent=")
					.append(userAgent)
					.toString();
			    String content =  HttpUtils.GetContentFromUrl(url);
			    HashMap<String, Object> _content = JsonUtils.mapperJson(content);
			    
				Logger.initialize(mContext)
					.debug(Constants.SYS_IS_DEBUG)
					.i(TAG,url);
			return _content;
		}
		
	   @Override
	protected void onPostExecute(HashMap<String, Object> content) {
		   if(source.equals("more")){
		   progressDialog.dismiss();
		   }
		if (content != null && !content.equals("null") && !content.equals("")) {
			if (content.containsKey("status")) {
				String status = (String) content.get("status");
			HashMap<String, Object> data;
			if (content.containsKey("data")) {
				// When "data" is missing, an empty map is used so that every default below
				// applies.
				data = (HashMap<String, Object>) content.get("data");
			}else{
				data = new HashMap<String, Object>();
			}
			if (status.equals("1")) {
				String update_log;
				if (data.containsKey("update_log")) {
				update_log = (String) data.get("update_log");
				}else{
					update_log = "";
				}
				String is_version_to_update ;
				if (data.containsKey("is_version_to_update")) {
				is_version_to_update =(String) data.get("is_version_to_update");
				}else{
					// The defaults ("0" for the flag, -1 for the version) can never trigger an
					// update.
					is_version_to_update = "0";
				}
				String version_code_temp;
				if (data.containsKey("version_code")) {
					version_code_temp = (String) data.get("version_code");	
				}else{
					version_code_temp ="-1";
				}
				// Integer.parseInt throws NumberFormatException if version_code is not numeric.
				int SERVER_VERSION_CODE = Integer.parseInt(version_code_temp);
				String is_version_mark_new;
				if (data.containsKey("is_version_mark_new")) {	
					is_version_mark_new = (String) data.get("is_version_mark_new");
				}else{
					is_version_mark_new = "0";
				}
				// Only the "main" source stores the new-version mark in preferences.
				if(source.equals("main")){
					mPrefs.set("is_new_version", is_version_mark_new);
					mPrefs.save();
				}
				// Example: server 12, client 11 and flag "1" shows the update dialog; server 12
				// with flag "0" shows "already latest" for "more" and does nothing for "main".
				if (SERVER_VERSION_CODE > InfoUtils.getInstance().getVersionCode()&& is_version_to_update.equals("1")) {
					doNewVersionUpdate(update_log);
				}else if(source.equals("more")){
					notNewVersionShow();
				}
			}else if(status.equals("0")){

			}
		}
	}
}
}

/**
 * Informational dialog; its OK button only closes it.
 */
private void notNewVersionShow() {
StringBuffer sb = new StringBuffer();
sb.append("當前已是最新版本");
Dialog dialog = new AlertDialog.Builder(mContext)
.setTitle("版本更新")
.setMessage(sb.toString())
.setPositiveButton("確定",new DialogInterface.OnClickListener() {
public void onClick(DialogInterface dialog, int which) {
}
})
.create();
dialog.show();
}
	
	/**
     * 显示新版本更新对话框
     */
private void doNewVersionUpdate(String str) {
Dialog dialog = new AlertDialog.Builder(mContext)
.setTitle("版本更新")
.setMessage(str)
.setPositiveButton("立即升級",new DialogInterface.OnClickListener() {
public void onClick(DialogInterface dialog, int which) {
//通知栏显示
notif = new Notification(R.drawable.icon,"正在下載新版本...",System.currentTimeMillis());

notif.contentView = new RemoteViews(mContext.getPackageName(), R.layout.design_layout_check_version_notice);
notif.contentIntent = PendingIntent.getActivity(mContext, 0, mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName()), 0);
//后台开始异步下载apk
new DownloadApkTask().execute();
}
})
.setNegativeButton("以後再說",new DialogInterface.OnClickListener() {
public void onClick(DialogInterface dialog, int whichButton) {
// Declining ends the check, so the flag and its MoreFragment copy go back to 0.
IS_CHECKING_VERSION = 0;
MoreFragment.IS_CHECKING_VERSION = IS_CHECKING_VERSION;
}
})
.create();
dialog.show();
}

class DownloadApkTask extends AsyncTask<String, Integer, String> {
public DownloadApkTask(){
}
@Override
protected String doInBackground(String... params) {				  
    HttpURLConnection conn = null;
    InputStream is = null;
    FileOutputStream fos = null;
    try {
                // The APK always comes from the fixed UPDATE_SERVER_URL, not from any address in
                // the version response.
                URL url = new URL(UPDATE_SERVER_URL);
                conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                int length = conn.getContentLength();
                is = conn.getInputStream();
                fileSize = length;
                // An unknown (-1) or zero length counts as a failure; this also keeps fileSize
                // positive, since the progress calculation divides by it.
                if (fileSize <= 0) {
                	message = "下載更新包失敗";
                	sendMsg(DOWNLOAD_FAIL);
                } else {
                downLoadFileSize = 0;
                sendMsg(DOWNLOAD_START);
                fos = null;
                if (is != null) {
                    File file = new File(Environment.getExternalStorageDirectory(),UPDATE_APK_NAME);
                    fos = new FileOutputStream(file);
                    // Reads in 1 MiB chunks and posts one DOWNLOAD_ING message per chunk read.
                    byte[] buf = new byte[1024*1024];
                    int numread = 0;
                    while ((numread = is.read(buf)) != -1) {
                        fos.write(buf, 0, numread);
                        //通知栏刷新下载进度
                        downLoadFileSize = downLoadFileSize + numread;
                        sendMsg(DOWNLOAD_ING);
                        }
                    }                
                fos.flush();
                 if (fos != null) {
                      fos.close();
                 }
                 File apkFile = new File(Environment.getExternalStorageDirectory(),UPDATE_APK_NAME);
                 // The APK is accepted only if it is signed by the same signer as the installed
                 // app; otherwise it is deleted and reported as a failure.
                 if (CheckVersionUtils.hasSameSigner(mContext, apkFile)) {
                     sendMsg(DOWNLOAD_SUCC);
                 } else {
                     apkFile.delete();
                     message = "下載更新包失敗";
                     sendMsg(DOWNLOAD_FAIL);
                 }
                 is.close();
                }
                 } catch (ClientProtocolException e) {
                     e.printStackTrace();
                     message = e.getMessage();
                     sendMsg(DOWNLOAD_FAIL);
                    } catch (IOException e) {
                        e.printStackTrace();
                        message = e.getMessage();
                        sendMsg(DOWNLOAD_FAIL);
                    } finally {
                        try { if (fos != null) fos.close(); } catch (IOException e) { }
                        try { if (is != null) is.close(); } catch (IOException e) { }
                        if (conn != null) conn.disconnect();
                    }
        return null;
}
}

/**
 * Created in a field initializer, this Handler uses the Looper of the thread that first constructs
 * the singleton, so every notification and dialog change runs on that thread.
 */
private Handler handler = new Handler() {
	public void handleMessage(Message msg) {
		if (!Thread.currentThread().isInterrupted()) {
			switch (msg.what) {
				case DOWNLOAD_START:
					notif.contentView.setProgressBar(R.id.progressbar_load, 100, progress, false);					
					break;
				case DOWNLOAD_ING:
				        // The long arithmetic avoids int overflow: 30,000,000 of 60,000,000 bytes
				        // gives 3,000,000,000L / 60,000,000 = 50, a product that would not fit in
				        // an int.
				        progress = (int) (downLoadFileSize * 100L / fileSize);
						notif.contentView.setProgressBar(R.id.progressbar_load, 100, progress, false);
					    notif.contentView.setTextViewText(R.id.text_view_title, "當前進度:" + progress + "%");
						manager.notify(NOTIFICATION_ID, notif);
					break;
				
				case DOWNLOAD_SUCC:
					// Hands the saved file, as a file Uri with the APK MIME type, to whichever
					// activity installs packages.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					String FilePath = Environment.getExternalStorageDirectory()+"/"+UPDATE_APK_NAME;
					intent.setDataAndType(Uri.fromFile(new File(FilePath)),"application/vnd.android.package-archive");
					mContext.startActivity(intent);
					manager.cancel(NOTIFICATION_ID);
					IS_CHECKING_VERSION = 0;
					MoreFragment.IS_CHECKING_VERSION = IS_CHECKING_VERSION;
					break;
				case DOWNLOAD_FAIL:
					// Replaces the progress layout with the failure layout and shows the stored
					// error message.
					notif.contentView = new RemoteViews(mContext.getPackageName(),R.layout.design_layout_check_version_fail);
					notif.contentView.setTextViewText(R.id.download_fail_text, message);
					manager.notify(NOTIFICATION_ID, notif);
					IS_CHECKING_VERSION = 0;
					MoreFragment.IS_CHECKING_VERSION = IS_CHECKING_VERSION;
					break;
			}
		}
		super.handleMessage(msg);
	}
};

/**
 * Lets the background thread pass a stage code to the handler's thread; any related data travels
 * through the shared fields.
 */
private void sendMsg(int flag) {
	Message msg = new Message();
	msg.what = flag;
	handler.sendMessage(msg);

	}
}
