package com.norberen.jiayu.merchant.ui.view.spinnerwheel.adapters;

/**
 * 滚轮的数据
 */
public interface WheelViewAdapter {

	/** 项数 */
	public int getItemsCount();

	/** 第index项显示的文字 */
	public CharSequence getItemText(int index);
}
