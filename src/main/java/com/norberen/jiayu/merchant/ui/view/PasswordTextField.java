/*
 * A digit-only password box capped at six characters that paints an outlined box split into six
 * cells, with one filled dot for each typed digit. onDraw does not call super.onDraw, so the typed
 * characters themselves are never drawn. onSelectionChanged pins the caret to the end, so edits
 * only append or delete at the end and the dots stay in step with the text length. showGridLine
 * toggles the divider lines between cells.
 */
package com.norberen.jiayu.merchant.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 六位安全密码输入框：六个格子，每输入一位显示一个圆点
 */
public class PasswordTextField extends EditText {

	private static final int LENGTH = 6;

	private boolean mShowGridLine = false;
	private Paint mLinePaint;
	private Paint mDotPaint;
	private RectF mRect = new RectF();

	public PasswordTextField(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setStrokeWidth(density);
		mLinePaint.setColor(Color.parseColor("#FFCCCCCC"));
		mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mDotPaint.setStyle(Paint.Style.FILL);
		mDotPaint.setColor(Color.parseColor("#FF333333"));

		setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		// The length filter and LENGTH must agree, because onDraw splits the width into LENGTH
		// cells and draws at most LENGTH dots.
		setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
		setCursorVisible(false);
		setLongClickable(false);
		setBackgroundDrawable(null);
		// A minimum height given in XML is kept; otherwise 48 dp is used, e.g. 144 px at density
		// 3.
		if (getMinimumHeight() == 0) {
			setMinHeight((int) (48 * density));
		}
	}

	/** 是否画出格子之间的竖线 */
	public void showGridLine(boolean show) {
		mShowGridLine = show;
		invalidate();
	}

	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		super.onSelectionChanged(selStart, selEnd);
		// 光标始终在最后
		int length = getText() != null ? getText().length() : 0;
		// Any caret move or selection away from the end is undone; the check ends the recursion,
		// since setSelection(length) calls back here with both values equal to length.
		if (selStart != length || selEnd != length) {
			setSelection(length);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The outline is inset by half the stroke width so the whole stroke stays inside the
		// padded area rather than being clipped at the edges.
		float half = mLinePaint.getStrokeWidth() / 2;
		mRect.set(getPaddingLeft() + half, getPaddingTop() + half,
				getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
		canvas.drawRect(mRect, mLinePaint);
		float cell = mRect.width() / LENGTH;
		if (mShowGridLine) {
			for (int i = 1; i < LENGTH; i++) {
				float x = mRect.left + cell * i;
				canvas.drawLine(x, mRect.top, x, mRect.bottom, mLinePaint);
			}
		}
		int count = getText() != null ? getText().length() : 0;
		// The dot radius is an eighth of the smaller of cell width and box height; a 600 by 144 px
		// box gives 100 px cells and a radius of 12.5.
		float radius = Math.min(cell, mRect.height()) / 8;
		for (int i = 0; i < count && i < LENGTH; i++) {
			canvas.drawCircle(mRect.left + cell * i + cell / 2, mRect.centerY(), radius, mDotPaint);
		}
	}
}
