/*
 * An image tile for photo picking that flips its checked flag on each click, redraws, and passes
 * the new value to the listener. setCheckedWithoutNotify sets the flag and redraws without the
 * callback, which suits restoring state when a tile is bound to data. onDraw reads the same flag,
 * so mChecked is the only state the click path, the setter and drawing share.
 */
package com.norberen.jiayu.merchant.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.norberen.jiayu.merchant.persistence.SimplePhotoModel;

/**
 * 可选中的图片(相册选图)：点击切换选中，选中时盖一层半透明并在右上角画一个勾
 */
public class CheckableImageView extends ImageView {

	private boolean mChecked = false;
	private OnCheckedChangeListener mListener;
	private Paint mMaskPaint;
	private Paint mMarkPaint;

	public CheckableImageView(Context context) {
		super(context);
		// The tile is a quarter of the screen width tall, e.g. 270 px on a 1080 px wide screen;
		// AbsListView.LayoutParams lets it sit directly in a grid or list.
		int size = context.getResources().getDisplayMetrics().widthPixels / 4;
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
		setScaleType(ScaleType.CENTER_CROP);
		mMaskPaint = new Paint();
		mMaskPaint.setColor(Color.parseColor("#66000000"));
		mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mMarkPaint.setStyle(Paint.Style.STROKE);
		// The stroke is 3 dp, e.g. 9 px at density 3.
		mMarkPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
		mMarkPaint.setColor(Color.WHITE);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mChecked = !mChecked;
				invalidate();
				if (mListener != null) {
					mListener.onChange(mChecked);
				}
			}
		});
	}

	/** 设置选中状态(model为这张图片)，不通知监听器 */
	public void setCheckedWithoutNotify(boolean checked, SimplePhotoModel model) {
		mChecked = checked;
		invalidate();
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mChecked) {
			int w = getWidth();
			int h = getHeight();
			canvas.drawRect(0, 0, w, h, mMaskPaint);
			// The check mark lies in a square whose side is a fifth of the shorter edge, half a
			// side in from the top and right; on a 270 px tile s is 54, so the mark spans x 189 to
			// 243 and y 27 to 81.
			float s = Math.min(w, h) / 5f;
			float left = w - s * 1.5f;
			float top = s * 0.5f;
			canvas.drawLine(left, top + s / 2, left + s / 3, top + s, mMarkPaint);
			canvas.drawLine(left + s / 3, top + s, left + s, top, mMarkPaint);
		}
	}

	public interface OnCheckedChangeListener {
		public void onChange(boolean checked);
	}
}
