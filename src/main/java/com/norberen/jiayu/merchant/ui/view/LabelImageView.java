/*
 * Draws the view's content description as centred text over its image, using a black anti-aliased
 * paint whose size comes from a dimension resource.
 */
package com.norberen.jiayu.merchant.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norberen.jiayu.merchant.R;

/**
 * 只有图标的按钮：在图标上写出它的文字(contentDescription)，图标是占位图时也能看出用途
 */
public class LabelImageView extends ImageView {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LabelImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(getResources().getColor(R.color.jy_black));
		mPaint.setTextSize(getResources().getDimension(R.dimen.txt_s));
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The image is drawn first so that the label lands on top of it.
		super.onDraw(canvas);
		CharSequence label = getContentDescription();
		if (label != null) {
			// Centres the text vertically: ascent is negative and descent positive, so (height -
			// ascent - descent) / 2 puts the text's middle on the view's middle. E.g. height 100,
			// ascent -20 and descent 5 give a baseline of 57.5.
			float baseline = (getHeight() - mPaint.ascent() - mPaint.descent()) / 2;
			canvas.drawText(label.toString(), getWidth() / 2f, baseline, mPaint);
		}
	}
}
