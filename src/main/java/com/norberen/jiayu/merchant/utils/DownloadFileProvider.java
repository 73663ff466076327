package com.norberen.jiayu.merchant.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 把下载目录中的安装包以 content:// 地址交给安装程序（Android 7.0 起 file:// 地址不能离开本应用）。
 * 不导出，安装程序凭 Intent 上的临时读权限（FLAG_GRANT_READ_URI_PERMISSION）按文件名读取。
 */
public class DownloadFileProvider extends ContentProvider {

	/** 下载目录，相对外部存储 */
	public static final String DOWNLOAD_DIR = ".Ruhoo/DownloadCache/";

	/** 下载目录中文件的 content:// 地址 */
	public static Uri getUri(Context context, File file) {
		// Only the name is kept, so the file has to sit directly in DOWNLOAD_DIR for openFile to
		// find it. Uri.encode escapes spaces and reserved characters, and getLastPathSegment
		// decodes them again.
		return Uri.parse("content://" + context.getPackageName() + ".download/" + Uri.encode(file.getName()));
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File file = new File(new File(Environment.getExternalStorageDirectory(), DOWNLOAD_DIR), uri.getLastPathSegment());
		// The file is opened read-only whatever mode is asked for; if it does not exist,
		// ParcelFileDescriptor.open throws FileNotFoundException.
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return "application/vnd.android.package-archive";
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
