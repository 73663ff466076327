/*
 * Formats an amount as yuan text with thousands separators and two decimals, with an optional
 * symbol in front.
 */
package com.norberen.jiayu.merchant.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 人民币金额格式化（单位：元，两位小数，千分位）
 */
public class RMBFormatUtil {

	private RMBFormatUtil() {

	}

	/** 如 1,234.50 */
	public static String getDoubleString(double amount) {
		// US symbols fix ',' and '.' on any device locale. For example, 0.5 gives 0.50 and 1234.5
		// gives 1,234.50.
		DecimalFormat format = new DecimalFormat("###,###,##0.00", DecimalFormatSymbols.getInstance(Locale.US));
		return format.format(amount);
	}

	/** 如 ¥1,234.50 */
	public static String getDoubleString(double amount, String currencySymbol) {
		return currencySymbol + getDoubleString(amount);
	}
}
