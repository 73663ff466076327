/*
 * A TextView that reports taps on its right compound drawable to a listener and, while a listener
 * is set, consumes every touch event inside that icon's horizontal band.
 */
package com.norberen.jiayu.merchant.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右边图标(drawableRight)可以点击的文字，如对话框标题上的关闭按钮
 */
public class XTextView extends TextView {

	private DrawableRightListener mRightListener;

	public XTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDrawableRightListener(DrawableRightListener listener) {
		mRightListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mRightListener != null) {
			Drawable right = getCompoundDrawables()[2];
			// A touch counts when x is at least the width minus the right padding minus the icon
			// width; a 300 px view with 20 px padding and a 40 px icon responds from x 240.
			if (right != null && event.getX() >= getWidth() - getPaddingRight()
					- right.getBounds().width()) {
				// 按下时也要返回true，才能收到抬起
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mRightListener.onDrawableRightClick(this);
				}
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	public interface DrawableRightListener {
		public void onDrawableRightClick(View view);
	}
}
