/*
 * Checks a server for a newer app build and, if the user agrees, downloads and installs it.
 * checkAppUpdate starts CheckVersionTask, which appends the client's version data to the check URL
 * and parses the JSON reply. Its onPostExecute shows the update dialog when the server's
 * version_code is higher and the update flag is 1. Accepting builds a progress notification and
 * runs DownloadApkTask, which writes the apk to external storage and reports each stage to a
 * Handler through shared fields. The Handler updates the notification and, once a signer check
 * passes, opens the package installer.
 */
package com.lanvavio.android.baselib.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.lanvavio.android.baselib.base.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;

/**
 * @Description： 檢查升級工具類
 * 
 * <pre>
 * 使用方法：
 *   CheckVersionUtils.initialize().checkAppUpdate(context, checkVersionUrl, false);
 * 
 * 版本檢測接口返回 {"status":"1","data":{...}}，data 可包含：
 *   apkname:要保存到本地的apk名稱
 *   apkurl:服務器下載地址
 *   update_log / is_version_to_update / version_code
 * </pre>
 */
public class CheckVersionUtils {

	static final String TAG = CheckVersionUtils.class.getSimpleName();
	/**
	 * Replaced with a new object by every initialize call.
	 */
	private static CheckVersionUtils mInstance;

	/**
	 * The download state below is written on the download thread and read by the handler: fileSize
	 * is the reported content length, downLoadFileSize the running byte count, and message the
	 * text shown on failure.
	 */
	private int progress = 0;
	private String message;
	private int fileSize;
	private int downLoadFileSize;
	private ProgressDialog progressDialog;
	private boolean isloading;
	private Notification notif;
	private Context mContext;
	private NotificationManager manager = null;
	public String apkurl;
	public String apkname;
	public String CHECK_VERSION_URL;
	/**
	 * Resolved when the object is built, through BaseApplication's static context, so the
	 * application's onCreate must have run first.
	 */
	public int LAYOUT_CHECK_FAIL = ResourceUtils.getIdByName(BaseApplication.getContext(), "layout", "layout_check_version_fail");
	public int LAYOUT_CHECK_NOTICE = ResourceUtils.getIdByName(BaseApplication.getContext(), "layout", "layout_check_version_notice");
	private static final int NOTIFICATION_ID = 18;
	private static final int DOWNLOAD_START = 0;
	private static final int DOWNLOAD_ING = 1;
	private static final int DOWNLOAD_SUCC = 2;
	private static final int DOWNLOAD_FAIL = 3;

	public static CheckVersionUtils initialize() {
		mInstance = new CheckVersionUtils();
		return mInstance;
	}

	public void checkAppUpdate(Context c, String checkversionurl, boolean isloading) {

		mContext = c;
		manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// isloading marks a user-started check: it shows the wait dialog, sends isAppInit=0
		// instead of 1, and reports when no update exists.
		this.isloading = isloading;
		this.CHECK_VERSION_URL = checkversionurl;
		/**
		 * if isloading is true, progressDialog show the wait dialog and
		 * disappear when the request end
		 */
		if (isloading) {
			progressDialog = ProgressDialog.show(mContext, "", "正在检测中...", true);
			progressDialog.setCancelable(true);
		}

		new CheckVersionTask().execute();
	}

	private void notNewVersionShow() {
		StringBuffer sb = new StringBuffer();
		sb.append("当前已是最新版本");
		Dialog dialog = new AlertDialog.Builder(mContext).setTitle("版本更新").setMessage(sb.toString()).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		}).create();
		dialog.show();
	}

	private void doNewVersionUpdate(String updateLog) {
		int icon = ResourceUtils.getIdByName(BaseApplication.getContext(), "drawable", "ic_launcher");
		Dialog dialog = new AlertDialog.Builder(mContext).setTitle("版本更新").setMessage(updateLog).setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				// notif must be set before DownloadApkTask starts, because the handler's progress
				// and failure cases dereference it.
				notif = new Notification(icon, "正在下载新版本...", System.currentTimeMillis());
				notif.contentView = new RemoteViews(mContext.getPackageName(), LAYOUT_CHECK_NOTICE);
				notif.contentIntent = PendingIntent.getActivity(mContext, 0, mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName()), 0);
				new DownloadApkTask().execute();
			}
		}).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}).create();
		dialog.show();
	}

	class CheckVersionTask extends AsyncTask<String, Integer, HashMap<String, Object>> {

		@Override
		protected HashMap<String, Object> doInBackground(String... params) {
			HashMap<String, Object> result;
			// With no network the task returns null, and onPostExecute does nothing beyond
			// dismissing the wait dialog.
			if (!NetworkUtils.isNetworkConnected(mContext)) {
				result = null;
			} else {
				String isAppInit = (isloading) ? "0" : "1";
				// CHECK_VERSION_URL must already hold a query string, since the parameters are
				// joined with &.
				String urlString = CHECK_VERSION_URL + "&isAppInit=" + isAppInit + "&clientVersionCode=" + InfoUtils.getInstance().getVersionCode() + "&clientVersionName="
						+ InfoUtils.getInstance().getVersionName();

				String jsonData = HttpUtils.GetContentFromUrl(urlString);

				result = JsonUtils.mapperJson(jsonData);
			}
			return result;
		}

		@Override
		protected void onPostExecute(@SuppressWarnings("rawtypes") HashMap result) {
			if (isloading) {
				progressDialog.dismiss();
			}
			if (result != null && !result.equals("null") && !result.equals("")) {
				if (result.containsKey("status")) {
					String status = (String) result.get("status");
					@SuppressWarnings("unchecked")
					HashMap<String, Object> data = (result.containsKey("data")) ? (HashMap<String, Object>) result.get("data") : new HashMap<String, Object>();
					// Absent fields fall back to defaults: apkname latest.apk, an empty apkurl and
					// update log, flag 0 and version -1.
					if (status.equals("1")) {

						/**
						 * if a newer version is available and should be
						 * updated, the update log is shown in a dialog
						 */
						apkname = (data.containsKey("apkname")) ? (String) data.get("apkname") : "latest.apk";
						apkurl = (data.containsKey("apkurl")) ? (String) data.get("apkurl") : "";
						String updateLog = (data.containsKey("update_log")) ? (String) data.get("update_log") : "";
						String isVersionToUpdate = (data.containsKey("is_version_to_update")) ? (String) data.get("is_version_to_update") : "0";
						String serverVersionCodeTemp = (data.containsKey("version_code")) ? (String) data.get("version_code") : "-1";
						// For version_code 12, installed code 10 and is_version_to_update 1, the
						// update dialog opens; a non-numeric version_code makes parseInt throw
						// here.
						if (Integer.parseInt(serverVersionCodeTemp) > InfoUtils.getInstance().getVersionCode() && isVersionToUpdate.equals("1")) {

							doNewVersionUpdate(updateLog);
						} else if (isloading) {
							notNewVersionShow();
						}
					} else if (status.equals("0")) {

					}
				}
			}
		}
	}

	class DownloadApkTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			if (apkurl != null && !apkurl.equals("")) {
				HttpURLConnection conn = null;
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					URL url = new URL(apkurl);
					conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					// get file's length
					int length = conn.getContentLength();
					is = conn.getInputStream();
					// A length of zero or less, as when the server sends no Content-Length, is
					// reported as a failure before any file is written.
					fileSize = length;
					if (fileSize <= 0) {
						message = "下载更新包失败";
						sendMsg(DOWNLOAD_FAIL);

					} else {
						downLoadFileSize = 0;
						sendMsg(DOWNLOAD_START);
						if (is != null) {
							File file = getApkFile();
							fos = new FileOutputStream(file);
							// Reads in 1 MiB chunks and posts a progress message after each chunk.
							byte[] buf = new byte[1024 * 1024];

							while (true) {
								int numread = is.read(buf);
								if (numread == -1)
									break;
								fos.write(buf, 0, numread);

								downLoadFileSize += numread;
								sendMsg(DOWNLOAD_ING);
							}
						}

						fos.flush();

						if (fos != null) {
							fos.close();
						}

						// install apk, only when it is this app signed by the same key
						if (hasSameSigner(mContext, getApkFile())) {
							// Only an archive with this package name and matching signatures
							// reaches the installer; otherwise the file is deleted and a failure
							// is shown.
							sendMsg(DOWNLOAD_SUCC);
						} else {
							getApkFile().delete();
							message = "下载更新包失败";
							sendMsg(DOWNLOAD_FAIL);
						}
						is.close();
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					// Exception text, including the path error thrown by getApkFile, becomes the
					// failure message shown in the notification.
					message = e.getMessage();
					sendMsg(DOWNLOAD_FAIL);
				} catch (IOException e) {
					e.printStackTrace();
					message = e.getMessage();
					sendMsg(DOWNLOAD_FAIL);
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
						}
					}
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
						}
					}
					if (conn != null) {
						conn.disconnect();
					}
				}
			}

			return null;
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Runs on the Looper of the thread that created this object, because the Handler is
			// built without an explicit Looper; the view ids are looked up by name on each
			// message.
			if (!Thread.currentThread().isInterrupted()) {
				int progressbar_load = ResourceUtils.getIdByName(BaseApplication.getContext(), "id", "progressbar_load");
				int text_view_title = ResourceUtils.getIdByName(BaseApplication.getContext(), "id", "text_view_title");
				int download_fail_text = ResourceUtils.getIdByName(BaseApplication.getContext(), "id", "download_fail_text");
				switch (msg.what) {
					case DOWNLOAD_START:
						notif.contentView.setProgressBar(progressbar_load, 100, progress, false);
						break;
					case DOWNLOAD_ING:

						// Widened to long before multiplying so large files do not overflow int:
						// 30,000,000 bytes times 100 exceeds Integer.MAX_VALUE, and 7,500,000 of
						// 30,000,000 gives 25.
						progress = (int) (((long) downLoadFileSize * 100) / fileSize);
						notif.contentView.setProgressBar(progressbar_load, 100, progress, false);
						notif.contentView.setTextViewText(text_view_title, "当前进度:" + progress + "%");
						manager.notify(NOTIFICATION_ID, notif);
						break;
					case DOWNLOAD_SUCC:
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// Rebuilds the same path as getApkFile by concatenation and hands it to
						// the installer, then removes the progress notification.
						String fileName = Environment.getExternalStorageDirectory() + "/" + apkname;
						intent.setDataAndType(Uri.fromFile(new File(fileName)), "application/vnd.android.package-archive");
						mContext.startActivity(intent);
						manager.cancel(NOTIFICATION_ID);
						break;
					case DOWNLOAD_FAIL:
						// Swaps in the failure layout so the message replaces the progress bar.
						notif.contentView = new RemoteViews(mContext.getPackageName(), LAYOUT_CHECK_FAIL);
						notif.contentView.setTextViewText(download_fail_text, message);
						manager.notify(NOTIFICATION_ID, notif);
						break;
					default:
						break;
				}
			}
			super.handleMessage(msg);
		}
	};

	private File getApkFile() throws IOException {
		File dir = Environment.getExternalStorageDirectory();
		File file = new File(dir, apkname);
		String basePath = dir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// Appending a separator stops a sibling such as /storage/emulated/0x from passing as
		// inside /storage/emulated/0; an apkname like ../x.apk resolves outside the directory and
		// throws.
		if (!filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
			throw new IOException("下载更新包失败");
		}
		return file;
	}

	/** True when the apk at this path is this app's package, signed with the installed app's signatures. */
	public static boolean hasSameSigner(Context context, File apk) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			// A missing or unsigned archive, or an installed package without signatures, counts as
			// a mismatch; Arrays.equals compares the signature arrays element by element and in
			// order.
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed.signatures == null) {
				return false;
			}
			return context.getPackageName().equals(archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Messages go to the handler's thread, so the download thread never touches the notification
	 * views directly.
	 */
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}
}
