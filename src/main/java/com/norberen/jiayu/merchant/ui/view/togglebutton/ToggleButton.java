/*
 * An on/off switch drawn as a pill with a round knob. A click flips the state through toggleOn or
 * toggleOff, each of which redraws and notifies the listener, and onDraw paints from the same
 * flag. Calling toggleOn or toggleOff from code also notifies the listener, even when the state
 * does not change.
 */
package com.norberen.jiayu.merchant.ui.view.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮：点击切换开/关，开关变化时通知 OnToggleChanged
 */
public class ToggleButton extends View {

	private static final int ON_COLOR = Color.parseColor("#FF4EBB7F");
	private static final int OFF_BORDER_COLOR = Color.parseColor("#FFDADBDA");
	private static final int OFF_COLOR = Color.WHITE;
	private static final int SPOT_COLOR = Color.WHITE;

	private boolean mToggleOn = false;
	private OnToggleChanged mListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private final float mBorderWidth;

	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A 2 dp border, e.g. 6 px at density 3, used for the off-state outline and the knob
		// insets.
		mBorderWidth = 2 * getResources().getDisplayMetrics().density;
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mToggleOn) {
					toggleOff();
				} else {
					toggleOn();
				}
			}
		});
	}

	public void setOnToggleChanged(OnToggleChanged listener) {
		mListener = listener;
	}

	public void toggleOn() {
		mToggleOn = true;
		invalidate();
		if (mListener != null) {
			mListener.onToggle(true);
		}
	}

	public void toggleOff() {
		mToggleOn = false;
		invalidate();
		if (mListener != null) {
			mListener.onToggle(false);
		}
	}

	public boolean isToggleOn() {
		return mToggleOn;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// The default size is 50 by 30 dp, fitted to the parent's limits by resolveSize.
		int width = resolveSize((int) (50 * density), widthMeasureSpec);
		int height = resolveSize((int) (30 * density), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float left = getPaddingLeft();
		float top = getPaddingTop();
		// A corner radius of half the height makes the ends fully round.
		float radius = h / 2;
		// 底
		mRect.set(left, top, left + w, top + h);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mToggleOn ? ON_COLOR : OFF_BORDER_COLOR);
		canvas.drawRoundRect(mRect, radius, radius, mPaint);
		// When off, painting a white pill inset by the border width over the grey fill leaves the
		// grey as an outline.
		if (!mToggleOn) {
			mRect.inset(mBorderWidth, mBorderWidth);
			mPaint.setColor(OFF_COLOR);
			canvas.drawRoundRect(mRect, radius - mBorderWidth, radius - mBorderWidth, mPaint);
		}
		// 圆点：开在右边，关在左边
		float spotRadius = radius - mBorderWidth;
		// The knob centre sits one radius in from the right or left edge; for a 150 by 90 px area
		// the radius is 45, so centre x is 105 when on and 45 when off.
		float cx = mToggleOn ? left + w - radius : left + radius;
		mPaint.setColor(mToggleOn ? SPOT_COLOR : OFF_BORDER_COLOR);
		// When off, a grey disc and then a white disc half a border smaller leave a thin ring;
		// when on, only a white knob is drawn.
		canvas.drawCircle(cx, top + radius, spotRadius, mPaint);
		if (!mToggleOn) {
			mPaint.setColor(SPOT_COLOR);
			canvas.drawCircle(cx, top + radius, spotRadius - mBorderWidth / 2, mPaint);
		}
	}

	public interface OnToggleChanged {
		public void onToggle(boolean on);
	}
}
