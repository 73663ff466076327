/*
 * Lets the user pick an hour and a minute on two cyclic wheels in a bottom dialog, and hands both
 * to a listener on confirm. Each wheel's change listener writes its new position into mValueLeft
 * or mValueRight. The confirm button reads those fields, so the result is whatever the wheels last
 * reported. Cancel dismisses without calling the listener.
 */
package com.norberen.jiayu.merchant.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.ui.view.spinnerwheel.AbstractWheel;
import com.norberen.jiayu.merchant.ui.view.spinnerwheel.OnWheelChangedListener;
import com.norberen.jiayu.merchant.ui.view.spinnerwheel.WheelVerticalView;
import com.norberen.jiayu.merchant.ui.view.spinnerwheel.adapters.NumericWheelAdapter;

public class PickTimeDialog extends Dialog
		implements View.OnClickListener {

	private TextView tvLeft;
	private TextView tvRight;
	private TextView tvTitle;
	private WheelVerticalView wvLeft;
	private WheelVerticalView wvRight;
	
	private int mtitle;
	/**
	 * Both start at 0, so confirming without scrolling reports 0 and 0; the wheels are never moved
	 * to a preset time.
	 */
	private int mValueLeft = 0;
	private int mValueRight = 0;
	
	private OnSelectedListener mListener;

	private PickTimeDialog(Context context, int theme) {
		super(context, R.style.dialog_bottom);
	}
	
	public PickTimeDialog(Context context, int titleRes, OnSelectedListener listener) {
		super(context, R.style.dialog_bottom);
		mtitle = titleRes;
		mListener = listener;
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dg_pick_time);
		initialize();
		getWindow().getAttributes().windowAnimations = R.style.dialog_bottom; // 设置窗口弹出动画
		Window window = getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		// 设置窗口位于屏幕底部
		wlp.gravity = Gravity.BOTTOM;
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(wlp);
	}

	/**
	 * Returns this so the call can be chained after the constructor, and it replaces any listener
	 * passed there.
	 */
	public PickTimeDialog setListener(OnSelectedListener listener) {
		this.mListener = listener;
		return this;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tvLeft:
			dismiss();
			break;
		case R.id.tvRight:
			if(mListener != null){
				mListener.onSelected(mValueLeft, mValueRight);
			}
			dismiss();
			break;
		}
	}
	
	private void initialize() {
		tvLeft = (TextView) findViewById(R.id.tvLeft);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvRight = (TextView) findViewById(R.id.tvRight);
		wvLeft = (WheelVerticalView) findViewById(R.id.wvLeft);
		wvRight = (WheelVerticalView) findViewById(R.id.wvRight);

		tvLeft.setOnClickListener(this);
		tvRight.setOnClickListener(this);
		tvTitle.setText(mtitle);
		
		// Hours are shown from 0 to 23; minutes run from 0 to 59 padded to two digits, so 5
		// appears as 05.
		wvLeft.setViewAdapter(new NumericWheelAdapter(getContext(), 0, 23));
		wvRight.setViewAdapter(new NumericWheelAdapter(getContext(), 0, 59, "%02d"));
		
		// Cyclic wheels wrap from the last value back to the first, so scrolling past 59 reaches
		// 00 again.
		wvLeft.setCyclic(true);
		wvRight.setCyclic(true);
		
		wvLeft.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(AbstractWheel wheel, int oldValue,
								  int newValue) {
				// The stored value is the wheel position, passed unchanged to onSelected.
				mValueLeft = newValue;
			}
		});
		
		wvRight.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(AbstractWheel wheel, int oldValue,
								  int newValue) {
				mValueRight = newValue;
			}
		});
	}
	
	public interface OnSelectedListener{
		public void onSelected(int left, int right);
	}

}
