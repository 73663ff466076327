/*
 * Maps wheel index i to the integer minValue + i over the inclusive range and formats it with the
 * optional format string, or as plain decimal when there is none.
 */
package com.norberen.jiayu.merchant.ui.view.spinnerwheel.adapters;

import android.content.Context;

/**
 * 整数区间 [minValue, maxValue] 的滚轮适配器，format 为 String.format 的格式(如 "%02d")
 */
public class NumericWheelAdapter implements WheelViewAdapter {

	private int mMinValue;
	private int mMaxValue;
	private String mFormat;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		mMinValue = minValue;
		mMaxValue = maxValue;
		mFormat = format;
	}

	@Override
	public int getItemsCount() {
		// The count is inclusive, so 1 to 12 gives 12 items; a max below min gives zero or a
		// negative count.
		return mMaxValue - mMinValue + 1;
	}

	@Override
	public CharSequence getItemText(int index) {
		int value = mMinValue + index;
		// String.format uses the default locale when applying the format.
		return mFormat != null ? String.format(mFormat, value) : Integer.toString(value);
	}
}
