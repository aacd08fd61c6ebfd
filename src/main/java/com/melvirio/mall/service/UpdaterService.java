/*
 * Downloads an updated APK from the URL in the start intent, shows its progress in an ongoing
 * notification, and hands the file to the system package installer once its package name and
 * signatures match the running app. The download callbacks drive the notification in order:
 * onStart creates it and the shared builder, onLoading updates that builder, and success or
 * failure reuses it under one notification id. A file that fails the check is deleted and an error
 * is shown, and both onSuccess and onFailure end by stopping the service.
 */
package com.melvirio.mall.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.melvirio.mall.R;
import com.melvirio.mall.util.LogUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.Arrays;

public class UpdaterService extends Service {

	/**
	 * Set from the "updateUrl" extra; an absent key yields the empty string rather than null.
	 */
	private String updateUrl;
	private String localPath;
	
	/**
	 * Built in createNotification and reused by the update and error methods, which rely on the
	 * download's onStart having run first.
	 */
	private NotificationCompat.Builder mBuilder = null;
	private Notification mUpdateNotification = null;
	private NotificationManager notifcationManager = null;
	
	@Override
	public IBinder onBind(Intent intent) {
		
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A restart with a null intent, or with no extras, starts no download.
		if (intent != null && intent.getExtras() != null) {
			updateUrl = intent.getExtras().getString("updateUrl", "");
			// The path is fixed, so every download targets the same file, which startDownload
			// deletes first.
			File file = new File(Environment.getExternalStorageDirectory().getPath() + "/melvirio_mall.apk");
			localPath = file.getPath();
			startDownload(updateUrl, localPath);
		}
		
		return super.onStartCommand(intent, flags, startId);
	}

	// Notfication创建下载进度
	private void createNotification() {

		notifcationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		mBuilder = new NotificationCompat.Builder(getApplicationContext());
		mBuilder.setSmallIcon(R.mipmap.ic_launcher)
				.setDefaults(Notification.DEFAULT_ALL)
				.setContentTitle(getResources().getString(R.string.download_title))
				.setContentText("0%")
				.setProgress(100, 0, false)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(false);
		
		mUpdateNotification = mBuilder.build();
		// FLAG_NO_CLEAR stops the user from clearing the notification while the download runs;
		// assigning it after build replaces any flags the builder set.
		mUpdateNotification.flags = Notification.FLAG_NO_CLEAR;
		notifcationManager.notify(R.id.update_notify, mUpdateNotification);

	}

	// 更新Notification下载进度
	private void updateNotification(long total, long current, boolean isUploading) {

		// The multiplication happens in long before the cast, so large sizes don't overflow. For
		// example, 512 of 2048 bytes gives 25, and a total of 0 or less gives 0.
		int progress = total > 0 ? (int)(100 * current / total) : 0;
		// Only lights stay as defaults, so repeated progress updates don't replay sound or
		// vibration.
		mUpdateNotification = mBuilder.setDefaults(Notification.DEFAULT_LIGHTS)
				.setProgress(100, progress, false)
				.setContentText(progress + "%")
				.build();
		
		mUpdateNotification.flags = Notification.FLAG_NO_CLEAR;
		notifcationManager.notify(R.id.update_notify, mUpdateNotification);
	}

	private void errorNotification() {
		
		// Unlike the progress updates, the flags are left as built, so the error notification can
		// be cleared.
		mUpdateNotification = mBuilder.setDefaults(Notification.DEFAULT_ALL)
				.setContentText(getResources().getString(R.string.download_error))
				.build();
		
		notifcationManager.notify(R.id.update_notify, mUpdateNotification);
	}
	
	/**
	 * 开始下载
	 * 
	 * @param downUrl
	 *          downUrl
	 * @param updateFile
	 *            updateFile
	 */
	private void startDownload(String downUrl, final String updateFile) {

		// A file left from an earlier run is removed first; any error while doing so is ignored.
		try {
			File locationFile = new File(updateFile);
			if (locationFile.exists()) {
				locationFile.delete();
			}
		} catch (Exception e) {

		}

		HttpUtils httpUtil = new HttpUtils();
		httpUtil.download(downUrl, updateFile, true, true,
				new RequestCallBack<File>() {

					@Override
					public void onStart() {
						LogUtil.i("download onStart");
						createNotification();
						super.onStart();
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						LogUtil.i("download onLoading " + current + "/" + total);
						updateNotification(total, current, false);
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						LogUtil.i("download onSuccess " + responseInfo.result.getPath());
						if (isSignedAsThisApp(responseInfo.result.getPath())) {
							InstallApk(responseInfo.result.getPath());
						} else {
							LogUtil.i("download signature mismatch");
							responseInfo.result.delete();
							errorNotification();
						}
						
						// 下载完成后，取消Servce
						UpdaterService.this.stopSelf();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtil.i("download onFailure " + msg);
						errorNotification();
						
						// 下载失败取消Servce
						UpdaterService.this.stopSelf();
					}
				});

	}
	
	private boolean isSignedAsThisApp(String filePath) {
		PackageManager pm = getPackageManager();
		try {
			PackageInfo archive = pm.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// An unparseable archive, missing signatures or a different package name all count as
			// a mismatch; otherwise Arrays.equals requires the same signatures in the same order.
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed.signatures == null || !getPackageName().equals(archive.packageName)) {
				return false;
			}
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 安装APK
	 * 
	 * @param filePath
	 *          filePath
	 */
	 private void InstallApk(String filePath) {
	     // 调用android内置的packageinstaller安装apk
	     Intent installIntent = new Intent(Intent.ACTION_VIEW).setDataAndType(
	              Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
	     // The context here is a Service, not an Activity, so the new-task flag is needed to start
	     // the installer.
	     installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	     startActivity(installIntent);
	     notifcationManager.cancel(R.id.update_notify);
	     
	     this.stopSelf();
	 }
	
}
