/*
 * An EditText that, while a listener is set, treats a finger lift inside the right compound
 * drawable's horizontal band as a tap on that icon and consumes it; all other touches go to normal
 * text editing.
 */
package com.norberen.jiayu.merchant.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * 右边图标(drawableRight)可以点击的输入框，如清除按钮
 */
public class XEditText extends EditText {

	private DrawableRightListener mRightListener;

	public XEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDrawableRightListener(DrawableRightListener listener) {
		mRightListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mRightListener != null && event.getAction() == MotionEvent.ACTION_UP) {
			// Index 2 of getCompoundDrawables is the right drawable; the hit area is the icon's
			// width left of the right padding, across the full height of the view.
			Drawable right = getCompoundDrawables()[2];
			if (right != null && event.getX() >= getWidth() - getPaddingRight()
					- right.getBounds().width()) {
				mRightListener.onDrawableRightClick(this);
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	public interface DrawableRightListener {
		public void onDrawableRightClick(View view);
	}
}
