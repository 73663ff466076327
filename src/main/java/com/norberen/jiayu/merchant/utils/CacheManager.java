/*
 * Measures and empties the app's internal cache directory and, while external storage is mounted,
 * its external cache directory as well. getTotalCacheSize adds up both trees with the recursive
 * getFolderSize and turns the byte total into text with getFormatSize. clearAllCache walks the
 * same two roots with deleteContents, which keeps the root directories and removes only what is
 * inside them.
 */
package com.norberen.jiayu.merchant.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存管理：统计并清除应用的缓存目录（内部缓存和外部缓存）
 */
public class CacheManager {

	private CacheManager() {

	}

	/** 缓存总大小的显示文本，如 1.25MB */
	public static String getTotalCacheSize(Context context) throws Exception {
		long size = getFolderSize(context.getCacheDir());
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			size += getFolderSize(context.getExternalCacheDir());
		}
		return getFormatSize(size);
	}

	/** 清除缓存目录中的内容 */
	public static void clearAllCache(Context context) {
		deleteContents(context.getCacheDir());
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			deleteContents(context.getExternalCacheDir());
		}
	}

	private static long getFolderSize(File file) {
		// A null root counts as 0 bytes, as does a path that does not exist. getExternalCacheDir
		// can give null when shared storage is unavailable.
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFolderSize(child);
			}
		}
		return size;
	}

	private static void deleteContents(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				// Each child is emptied before its own delete, because File.delete fails on a
				// non-empty directory.
				deleteContents(child);
				child.delete();
			}
		}
	}

	private static String getFormatSize(long size) {
		double kiloByte = size / 1024d;
		// Under 1024 bytes the result is 0K. Each step divides by 1024 and rounds half-up to two
		// places, so 1536 bytes gives 1.50KB and 1310720 bytes gives 1.25MB.
		if (kiloByte < 1) {
			return "0K";
		}
		double megaByte = kiloByte / 1024d;
		if (megaByte < 1) {
			return new BigDecimal(kiloByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
		}
		double gigaByte = megaByte / 1024d;
		if (gigaByte < 1) {
			return new BigDecimal(megaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
		}
		return new BigDecimal(gigaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
	}
}
