/*
 * A vertical wheel that draws its items as centred text rows, using the current index, cyclic
 * flag, scrolling offset and adapter it inherits from AbstractWheel. It gives the base class the
 * row height, the vertical touch coordinate and the centre line. Rows fade with distance from the
 * centre, and two divider lines frame the centre row.
 */
package com.norberen.jiayu.merchant.ui.view.spinnerwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

/**
 * 竖向滚轮：中间一项为当前项，上下各显示两项
 */
public class WheelVerticalView extends AbstractWheel {

	private static final int VISIBLE_ITEMS = 5;

	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mDividerPaint = new Paint();
	private final int mItemHeight;

	public WheelVerticalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				getResources().getDisplayMetrics());
		mTextPaint.setTextSize(textSize);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setColor(Color.parseColor("#FF333333"));
		mDividerPaint.setColor(Color.parseColor("#FFDDDDDD"));
		mDividerPaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
		// The row height is 2.2 times the text size; 18 sp at scale 3 is 54 px, giving 118 px
		// rows.
		mItemHeight = (int) (textSize * 2.2f);
	}

	@Override
	protected int getItemDimension() {
		return mItemHeight;
	}

	@Override
	protected float getMotionEventPosition(MotionEvent event) {
		return event.getY();
	}

	@Override
	protected float getCenterPosition() {
		return getHeight() / 2f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float maxWidth = 0;
		for (int i = 0; i < getItemsCount(); i++) {
			maxWidth = Math.max(maxWidth, mTextPaint.measureText(mViewAdapter.getItemText(i).toString()));
		}
		// The width adds one row height of margin to the widest item text; the height fits five
		// rows, e.g. 590 px plus padding for 118 px rows.
		int width = (int) maxWidth + mItemHeight + getPaddingLeft() + getPaddingRight();
		int height = VISIBLE_ITEMS * mItemHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float center = getCenterPosition();
		float halfItem = mItemHeight / 2f;
		canvas.drawLine(0, center - halfItem, getWidth(), center - halfItem, mDividerPaint);
		canvas.drawLine(0, center + halfItem, getWidth(), center + halfItem, mDividerPaint);

		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// Enough rows on each side to reach from the centre to the edge, plus one; a 590 px view
		// has centre 295, so half is 3 and indices from current−3 to current+3 are drawn.
		int half = (int) (center / mItemHeight) + 1;
		float x = getWidth() / 2f;
		// Half of ascent plus descent is the distance from the baseline to the middle of the
		// glyphs, so subtracting it centres the text on y.
		float textOffset = (mTextPaint.ascent() + mTextPaint.descent()) / 2;
		for (int i = -half; i <= half; i++) {
			int index = mCurrentItemIdx + i;
			if (index < 0 || index >= count) {
				if (!mIsCyclic) {
					continue;
				}
				// In cyclic mode, out-of-range indices wrap around; index −1 with 12 items becomes
				// 11.
				index = ((index % count) + count) % count;
			}
			float y = center + i * mItemHeight + mScrollingOffset;
			// 离中心越远越淡
			float distance = Math.min(1f, Math.abs(y - center) / (half * mItemHeight));
			mTextPaint.setAlpha((int) (255 * (1 - 0.75f * distance)));
			canvas.drawText(mViewAdapter.getItemText(index).toString(), x, y - textOffset, mTextPaint);
		}
	}
}
