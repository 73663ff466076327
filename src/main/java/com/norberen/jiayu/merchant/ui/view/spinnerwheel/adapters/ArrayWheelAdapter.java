/*
 * Serves an array to a wheel: the count is the array length, and an item's text is the item itself
 * when it is a CharSequence, otherwise String.valueOf of it.
 */
package com.norberen.jiayu.merchant.ui.view.spinnerwheel.adapters;

import android.content.Context;

/**
 * 数组数据的滚轮适配器
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

	private T[] mItems;

	public ArrayWheelAdapter(Context context, T[] items) {
		mItems = items;
	}

	@Override
	public int getItemsCount() {
		return mItems.length;
	}

	@Override
	public CharSequence getItemText(int index) {
		T item = mItems[index];
		return item instanceof CharSequence ? (CharSequence) item : String.valueOf(item);
	}
}
