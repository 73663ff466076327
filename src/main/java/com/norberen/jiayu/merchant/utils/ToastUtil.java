/*
 * Shows a short Toast from a string resource id or from plain text.
 */
package com.norberen.jiayu.merchant.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 提示工具
 */
public class ToastUtil {

	private ToastUtil() {

	}

	public static void showToast(Context context, int stringResId) {
		// Toast.makeText needs a thread with a Looper, normally the main thread.
		Toast.makeText(context, stringResId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
