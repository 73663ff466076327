/*
 * A GridView that measures itself tall enough to show every row, so an enclosing scrolling
 * container scrolls instead of the grid.
 */
package com.norberen.jiayu.merchant.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的GridView：高度包住所有格子，用在ScrollView或列表项里
 */
public class UnscrollableGridview extends GridView {

	public UnscrollableGridview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The value is shifted right by 2 so it fits MeasureSpec's size bits, since the top two
		// bits hold the mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
