/*
 * Writes debug and error lines to Logcat under one fixed tag.
 */
package com.norberen.jiayu.merchant.utils;

import android.util.Log;

/**
 * 调试日志工具
 */
public class DebugUtil {

	private static final String TAG = "JiaYu";

	private DebugUtil() {

	}

	/** 普通调试输出 */
	public static void o(String msg) {
		// String.valueOf turns a null message into the text null, so it still logs.
		Log.d(TAG, String.valueOf(msg));
	}

	/** 错误输出 */
	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
