/*
 * Downloads an update package in the background and hands it to the installer. onHandleIntent,
 * which IntentService runs on its worker thread, takes the UpdateInfo extra stored under TAG. It
 * streams info.url into the cache directory as info.name plus ".apk", refreshing a notification
 * with the percentage as it goes. Installation proceeds only if the saved archive has this app's
 * package name and the same signing certificates as the installed app. The builder and manager
 * fields are set at the start of onHandleIntent and must exist before down and updateProgress use
 * them. All notifications use id 0, so each replaces the last.
 */
package com.garrador.client.ui;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.garrador.client.R;
import com.garrador.client.bean.UpdateInfo;
import com.garrador.client.utils.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class DownloadService extends IntentService {
	public static final String TAG = "DownloadService";
	/**
	 * Filled with info.name by String.format; for example, name "ship-2" gives "ship-2.apk".
	 */
	private static final String WHOLE_APK = "%s.apk";
	private NotificationManager mNotifyManager;
	private NotificationCompat.Builder mBuilder;
	/**
	 * Bytes read per loop pass: 10240, i.e. 10 KiB.
	 */
	private static final int BUFFER_SIZE = 10240;

	private File getCacheDirectory(Context context) {
		return context.getCacheDir();
	}

	public DownloadService() {
		super("DownloadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		mNotifyManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(this);
		String appName = getString(this.getApplicationInfo().labelRes);
		int icon = this.getApplicationInfo().icon;
		UpdateInfo info = (UpdateInfo) intent
				.getSerializableExtra(TAG);
		mBuilder.setContentTitle(appName).setSmallIcon(icon);
		File dir = this.getCacheDirectory(this);
		String fileName = String.format(WHOLE_APK, info.name);
		// down swallows its own errors. Whether the file on disk is a usable, matching package is
		// therefore decided afterwards by isApkCanInstall, not by the outcome of the download.
		down(dir, fileName, info.url);
		File apk = new File(dir, fileName);
		if (isApkCanInstall(apk.getAbsolutePath())) {
			downFinish(new File(dir, fileName));
		} else {
			Log.e("oh fuck", "patch is invalid"); // 下载出现异常时也会走到这里
		}
	}

	private void downFinish(final File apk) {
		// setProgress(0, 0, false) removes the progress bar. Reusing id 0 turns the progress
		// notification into the finished one.
		mBuilder.setContentText(getString(R.string.download_success))
				.setProgress(0, 0, false);
		Intent installAPKIntent = new Intent(Intent.ACTION_VIEW);
		installAPKIntent.setDataAndType(Uri.fromFile(apk),
				"application/vnd.android.package-archive");
		installAPKIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 定义一个通知栏的intent
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				installAPKIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(pendingIntent);
		Notification noti = mBuilder.build();
		// Auto-cancel makes the notification go away once the user taps it to open the installer.
		noti.flags = Notification.FLAG_AUTO_CANCEL;
		mNotifyManager.notify(0, noti);
		// Besides the tappable notification, the installer is also launched immediately through
		// AppUtils.
		AppUtils.installApplication(this.getApplicationContext(), apk);
	}

	private void updateProgress(int progress) {
		// progress runs from 0 to 100 and fills the format argument of download_progress.
		mBuilder.setContentText(getString(R.string.download_progress, progress))
				.setProgress(100, progress, false);
		// 定义一个通知栏的空intent
		PendingIntent pendingintent = PendingIntent.getActivity(this, 0,
				new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(pendingintent);
		mNotifyManager.notify(0, mBuilder.build());
	}

	private void down(File dir, String apkName, String downUrl) {
		InputStream in = null;
		FileOutputStream out = null;
		try {
			URL url = new URL(downUrl);
			// 建立一个远程连接句柄，此时尚未真正连接
			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();
			urlConnection.setRequestMethod("GET"); // 设定请求的方法为GET
			urlConnection.setDoOutput(false); // 只从服务器读，不写
			urlConnection.setConnectTimeout(10 * 1000);
			urlConnection.setReadTimeout(10 * 1000);
			urlConnection.setRequestProperty("Connection", "Keep-Alive");
			urlConnection.setRequestProperty("Charset", "UTF-8");
			// 不压缩,保存的就是安装包本身
			urlConnection.setRequestProperty("Accept-Encoding",
					"identity");
			// 建立连接
			urlConnection.connect();
			// getContentLength returns -1 when the server sends no length. The bytetotal > 0 check
			// below relies on this to skip progress updates.
			long bytetotal = urlConnection.getContentLength();
			long bytesum = 0;
			int byteread = 0;
			in = urlConnection.getInputStream();
			File apkFile = new File(dir, apkName);
			// Any earlier file with the same name is removed before writing, so the bytes on disk
			// come only from this download.
			apkFile.delete();
			out = new FileOutputStream(apkFile);
			byte[] buffer = new byte[BUFFER_SIZE];

			int progress;
			int oldProgress = 0;
			while ((byteread = in.read(buffer)) != -1) {
				bytesum += byteread;
				out.write(buffer, 0, byteread);
				// 长度未知时不显示进度
				if (bytetotal > 0) {
					// bytesum is a long, so multiplying by 100 cannot overflow for large files;
					// for example, 5,120,000 of 10,240,000 bytes gives 50. Notifying only when the
					// whole percentage changes limits updates to about 100 per download.
					progress = (int) (bytesum * 100 / bytetotal);
					if (progress != oldProgress) {
						updateProgress(progress);
					}
					oldProgress = progress;
				}
			}
		} catch (Exception e) {
			// Every failure, including a connect or read timeout after 10 seconds, is only logged.
			// Whatever was written is left for isApkCanInstall to judge.
			Log.e(TAG, "download apk file error", e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private boolean isApkCanInstall(String apkPath) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo info = pm.getPackageArchiveInfo(apkPath,
					PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
			// Both the package name and the full set of signing certificates must match the
			// installed app. A null archive info, a lookup failure or any other exception yields
			// false.
			if (info != null && getPackageName().equals(info.packageName)) {
				PackageInfo self = pm.getPackageInfo(getPackageName(),
						PackageManager.GET_SIGNATURES);
				return hasSameSignatures(info.signatures, self.signatures);
			}
		} catch (Exception e) {
		}
		return false;
	}

	private static boolean hasSameSignatures(Signature[] a, Signature[] b) {
		// Null arrays, an empty first array and arrays of different sizes never match.
		if (a == null || b == null || a.length == 0 || a.length != b.length) {
			return false;
		}
		// Sorting copies by each certificate's char string makes the comparison ignore order
		// without reordering the PackageInfo arrays. Arrays.equals then compares the sorted arrays
		// pair by pair with Signature.equals.
		Signature[] left = a.clone();
		Signature[] right = b.clone();
		Arrays.sort(left, (x, y) -> x.toCharsString().compareTo(y.toCharsString()));
		Arrays.sort(right, (x, y) -> x.toCharsString().compareTo(y.toCharsString()));
		return Arrays.equals(left, right);
	}
}
