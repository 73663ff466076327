/*
 * Keeps the logged-in user, the saved login account and password, the city id and the
 * do-not-disturb switch and period in one private SharedPreferences file, reached through a shared
 * instance. Every setter writes its key with commit. Getters give null, false or the default
 * period for keys never written. The user is stored as Gson JSON and parsed into a new UserModel
 * on each read.
 */
package com.norberen.jiayu.merchant.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.norberen.jiayu.merchant.persistence.UserModel;

/**
 * 偏好设置：登录用户、账号密码、城市、免打扰模式及时段
 */
public class PrefUtil {

	/**
	 * This is the name of the preferences file; renaming it leaves earlier saved values unread.
	 */
	private static final String PREF_NAME = "jiayu_merchant";

	private static final String KEY_USER_INFO = "user_info";
	private static final String KEY_USER_ACCOUNT = "user_account";
	private static final String KEY_USER_PASSWORD = "user_password";
	private static final String KEY_USER_CITY_ID = "user_city_id";
	private static final String KEY_DISTURB_MODE = "disturb_mode";
	private static final String KEY_DISTURB_MODE_RANGE = "disturb_mode_range";

	/** 未设置时的免打扰时段 */
	private static final String DEFAULT_DISTURB_MODE_RANGE = "22:00-08:00";

	private static PrefUtil mInstance;

	private Context mContext;
	private SharedPreferences mPref;

	private PrefUtil(Context context) {
		mContext = context;
		mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static PrefUtil getInstance(Context context) {
		// The application context is held instead of the caller's, so a passed-in Activity is
		// never kept. A new instance is built only when that context differs from the stored one.
		Context appContext = context.getApplicationContext();
		if (mInstance == null || mInstance.mContext != appContext) {
			mInstance = new PrefUtil(appContext);
		}
		return mInstance;
	}

	/** 登录用户，未登录为 null */
	public UserModel getUserInfo() {
		String json = mPref.getString(KEY_USER_INFO, null);
		if (json == null) {
			return null;
		}
		return new Gson().fromJson(json, UserModel.class);
	}

	public void saveUserInfo(UserModel user) {
		// commit writes to disk before it returns.
		mPref.edit().putString(KEY_USER_INFO, new Gson().toJson(user)).commit();
	}

	public void removeUserInfo() {
		mPref.edit().remove(KEY_USER_INFO).commit();
	}

	public void saveUserAccount(String account, String password) {
		// Account and password go into one edit, so a single commit stores both.
		mPref.edit().putString(KEY_USER_ACCOUNT, account).putString(KEY_USER_PASSWORD, password).commit();
	}

	public String getUserAccount() {
		return mPref.getString(KEY_USER_ACCOUNT, null);
	}

	public String getUserPassword() {
		return mPref.getString(KEY_USER_PASSWORD, null);
	}

	public void saveUserPwd(String password) {
		mPref.edit().putString(KEY_USER_PASSWORD, password).commit();
	}

	/** 换绑手机后保存新的登录账号 */
	public void saveUserName(String account) {
		// Only the account changes; the stored password stays.
		mPref.edit().putString(KEY_USER_ACCOUNT, account).commit();
	}

	public void setUserCityId(String cityId) {
		mPref.edit().putString(KEY_USER_CITY_ID, cityId).commit();
	}

	public String getUserCityId() {
		return mPref.getString(KEY_USER_CITY_ID, null);
	}

	public boolean getDisturbMode() {
		return mPref.getBoolean(KEY_DISTURB_MODE, false);
	}

	public void setDisturbMode(boolean on) {
		mPref.edit().putBoolean(KEY_DISTURB_MODE, on).commit();
	}

	/** 免打扰时段，格式 HH:mm-HH:mm */
	public String getDisturbModeRange() {
		// Falls back to 22:00-08:00 when no range was saved. Neither this getter nor the setter
		// checks the format.
		return mPref.getString(KEY_DISTURB_MODE_RANGE, DEFAULT_DISTURB_MODE_RANGE);
	}

	public void setDisturbModeRange(String range) {
		mPref.edit().putString(KEY_DISTURB_MODE_RANGE, range).commit();
	}
}
