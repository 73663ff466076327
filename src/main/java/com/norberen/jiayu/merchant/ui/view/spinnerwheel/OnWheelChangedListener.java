package com.norberen.jiayu.merchant.ui.view.spinnerwheel;

/**
 * 滚轮当前项变化的监听
 */
public interface OnWheelChangedListener {

	/**
	 * @param wheel 滚轮
	 * @param oldValue 原来的当前项
	 * @param newValue 新的当前项
	 */
	public void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
