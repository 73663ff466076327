/*
 * Shows a notification when a download finishes. Tapping it opens the package installer on the
 * file through a content URI from DownloadFileProvider. The context and the system
 * NotificationManager are captured once at construction. On Android 8.0 and later the download
 * channel is created before the notification is built. One fixed notification id means each new
 * download notification replaces the previous one.
 */
package com.norberen.jiayu.merchant.controller;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.utils.DownloadFileProvider;

import java.io.File;

/**
 * 通知栏控制器：文件下载完成的通知，点击安装
 */
public class NotifycationController {

	private static final String CHANNEL_DOWNLOAD = "download";
	/**
	 * Because the id is fixed, a second call replaces the shown notification instead of adding
	 * another one.
	 */
	private static final int NOTIFICATION_ID_DOWNLOAD = 1;

	private Context mContext;
	private NotificationManager mNotificationManager;

	public NotifycationController(Context context) {
		mContext = context;
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** 下载完成通知，点击后安装该文件 */
	public void sendDownloadNotification(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// A content URI plus FLAG_GRANT_READ_URI_PERMISSION below lets the installer read the file
		// without direct file access.
		intent.setDataAndType(DownloadFileProvider.getUri(mContext, file), "application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// With request code 0 there is a single PendingIntent, and FLAG_UPDATE_CURRENT points it
		// at the newest file. FLAG_IMMUTABLE is only added from API 23, the first level that
		// defines it.
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, flags);

		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel whose id already exists does not change that channel, so doing
			// this on every call is harmless.
			mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_DOWNLOAD,
					mContext.getString(R.string.file_download_complete), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(mContext, CHANNEL_DOWNLOAD);
		} else {
			builder = new Notification.Builder(mContext);
		}
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(mContext.getString(R.string.file_download_complete))
				.setContentText(file.getName())
				.setContentIntent(pendingIntent)
				.setAutoCancel(true);
		// getNotification() returns the notification assembled by the builder above.
		mNotificationManager.notify(NOTIFICATION_ID_DOWNLOAD, builder.getNotification());
	}
}
