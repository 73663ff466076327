/*
 * Checks strings against fixed patterns for phone numbers, login passwords, six-digit safe
 * passwords and integers, and masks phone numbers. It also formats list times by comparing the
 * given instant with the current one in the device's default calendar. Every check returns false
 * for null.
 */
package com.norberen.jiayu.merchant.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 字符串工具：判空、手机号/密码/安全密码校验、手机号打码、列表时间格式化
 */
public class StringUtils {

	/** 11 位手机号，1 开头，第二位 3-9 */
	private static final Pattern CELLPHONE = Pattern.compile("^1[3-9]\\d{9}$");

	/** 登录密码：6-16 位字母或数字 */
	private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,16}$");

	/** 安全密码：6 位数字 */
	private static final Pattern SAFE_PASSWORD = Pattern.compile("^\\d{6}$");

	/** 整数（可带负号） */
	private static final Pattern NUMERIC = Pattern.compile("^-?\\d+$");

	private StringUtils() {

	}

	/** null 或空串 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isValidCellphone(String phone) {
		// matches() requires the whole string to fit, so 13812345678 passes but a leading space or
		// a +86 prefix fails.
		return phone != null && CELLPHONE.matcher(phone).matches();
	}

	public static boolean isValidPassword(String pwd) {
		return pwd != null && PASSWORD.matcher(pwd).matches();
	}

	public static boolean ifValidSafePassword(String pwd) {
		return pwd != null && SAFE_PASSWORD.matcher(pwd).matches();
	}

	public static boolean isNumeric(String s) {
		return s != null && NUMERIC.matcher(s).matches();
	}

	/** 手机号中间四位打码：138****5678 */
	public static String getSecPhoneNo(String phone) {
		// phone must be non-null and at least 4 characters long, or substring throws. 13812345678
		// becomes 138****5678.
		return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
	}

	/**
	 * 列表时间：今天为 HH:mm，今年为 MM-dd HH:mm，更早为 yyyy-MM-dd
	 */
	public static String converToSimpleStrDate(long timeMillis) {
		Calendar now = Calendar.getInstance();
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(timeMillis);
		String pattern;
		// The year is compared first, so the same day-of-year in another year still shows the full
		// date. Any other day in the current year, including a later one, takes the MM-dd HH:mm
		// form.
		if (time.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
			pattern = "yyyy-MM-dd";
		} else if (time.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR)) {
			pattern = "MM-dd HH:mm";
		} else {
			pattern = "HH:mm";
		}
		return new SimpleDateFormat(pattern).format(new Date(timeMillis));
	}
}
