/*
 * Reads the screen width, dimension resources and the installed versionCode through a Context.
 */
package com.norberen.jiayu.merchant.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 设备工具：屏幕尺寸、尺寸资源、版本号
 */
public class DeviceUtil {

	private DeviceUtil() {

	}

	/** 屏幕宽度的四分之一（px） */
	public static int getQuoterWithOfScreen(Context context) {
		// Integer division drops the remainder: a 1080 px wide screen gives 270, and so does a
		// 1082 px one.
		return context.getResources().getDisplayMetrics().widthPixels / 4;
	}

	/** 尺寸资源转为 px */
	public static int getDimentionFromResource(Context context, int dimenResId) {
		return context.getResources().getDimensionPixelSize(dimenResId);
	}

	/** 当前安装包的 versionCode */
	public static int getCurrentVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Returns 0 when the package manager reports the package name as unknown.
			return 0;
		}
	}
}
