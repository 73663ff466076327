/*
 * Builds a bottom dialog with one scroll wheel per string array passed in, and pre-selects earlier
 * values when they are given. On confirm it hands the chosen string from each wheel to a listener.
 * The constructor stores the data and a private copy of the old selection. initialize creates the
 * wheels at onCreate time and keeps mSelection in step with every wheel change. Cancel dismisses
 * without calling the listener, and two static helpers supply zero-padded hour and minute arrays
 * for use as wheel data.
 */
package com.norberen.jiayu.merchant.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.ui.view.spinnerwheel.AbstractWheel;
import com.norberen.jiayu.merchant.ui.view.spinnerwheel.OnWheelChangedListener;
import com.norberen.jiayu.merchant.ui.view.spinnerwheel.WheelVerticalView;
import com.norberen.jiayu.merchant.ui.view.spinnerwheel.adapters.ArrayWheelAdapter;

public class CommonWheelDialog extends Dialog
		implements View.OnClickListener {

	private TextView tvLeft;
	private TextView tvRight;
	private TextView tvTitle;
	private LinearLayout mllWheelPanel;
	
	private int mtitle;
	private int[] mIds;
	private String[] mSelection;
	/**
	 * One array per wheel: mData[i] feeds wheel i, and mSelection[i] holds that wheel's current
	 * string.
	 */
	private String[][] mData;
	
	private OnSelectedListener mListener;

	private CommonWheelDialog(Context context, int theme) {
		super(context, R.style.dialog_bottom);
	}
	
	public CommonWheelDialog(Context context, int titleRes, OnSelectedListener listener, String[] oldSelection, String[] ...data) {
		super(context, R.style.dialog_bottom);
		mtitle = titleRes;
		mListener = listener;
		// 用副本：取消时不改调用方的数组；与轮子数不符的按未选处理
		mSelection = oldSelection != null && oldSelection.length == data.length ? oldSelection.clone() : null;
		this.mData = data;
		// Each generated wheel gets a distinct view id made of a fixed base plus its index, so two
		// wheels get base and base + 1.
		mIds = new int[data.length];
		// view ids for the generated wheels
		for(int i=0; i<mIds.length; i++) {
			mIds[i] = i + 4353;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dg_common_wheel);
		initialize();
		getWindow().getAttributes().windowAnimations = R.style.dialog_bottom; // 设置窗口弹出动画
		Window window = getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		// 设置窗口位于屏幕底部
		wlp.gravity = Gravity.BOTTOM;
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(wlp);
	}

	public CommonWheelDialog setListener(OnSelectedListener listener){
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
				// The same internal array is passed each time, and each entry holds the last value
				// its wheel reported.
				mListener.onSelected(mSelection);
			}
			dismiss();
			break;
		}
	}
	
	private void initialize() {
		tvLeft = (TextView) findViewById(R.id.tvLeft);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvRight = (TextView) findViewById(R.id.tvRight);
		mllWheelPanel = (LinearLayout) findViewById(R.id.llWheelsPanel);

		
		tvLeft.setOnClickListener(this);
		tvRight.setOnClickListener(this);
		tvTitle.setText(mtitle);
		
		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		// Every wheel is added with the same weight of 1 inside the panel.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		
		for (int i = 0; i < mIds.length; i++) {
			WheelVerticalView wvv = (WheelVerticalView) layoutInflater.inflate(
					R.layout.v_common_wvv, mllWheelPanel, false);
			wvv.setId(mIds[i]);
			mllWheelPanel.addView(wvv, layoutParams);
			wvv.setViewAdapter(new ArrayWheelAdapter<String>(getContext(),
					mData[i]));
			int indexSelection = 0;
			// Looks up the earlier string in this wheel's data. If it appears more than once, the
			// last match wins, and a value not found falls back to index 0. For data "00".."23"
			// and an earlier "08", the wheel starts at index 8.
			if (mSelection != null && mSelection.length == mData.length) {
				for (int j = 0; j < mData[i].length; j++) {
					if (mData[i][j].equals(mSelection[i])) {
						indexSelection = j;
					}
				}
				wvv.setCurrentItem(indexSelection);
			}
			final int whichWheel = i;
			// The change listener is added after setCurrentItem, so the initial positioning does
			// not go through it. mSelection is filled by the block after the loop before the user
			// can scroll.
			wvv.addChangingListener(new OnWheelChangedListener() {
				@Override
				public void onChanged(AbstractWheel wheel, int oldValue,
									  int newValue) {
					// newValue is used as an index into this wheel's own data array.
					mSelection[whichWheel] = mData[whichWheel][newValue];
				}
			});
		}
		// With no usable earlier selection, each wheel's first item is recorded as chosen; these
		// wheels were not moved by setCurrentItem.
		if (mSelection == null) {
			mSelection = new String[mIds.length];
			for (int j = 0; j < mData.length; j++) {
				mSelection[j] = mData[j][0];
			}
		}
	}
	
	public static String[] get24HoursData(){
		String[] hours = new String[24];
		for(int i=0; i<24; i++){
			hours[i] = String.format("%02d", i);
		}
		return hours;
	}
	
	/**
	 * Returns 60 entries, "00" through "59".
	 */
	public static String[] get59MinuteData(){
		String[] minutes = new String[60];
		for(int i=0; i<=59; i++){
			minutes[i] = String.format("%02d", i);
		}
		return minutes;
	}
	
	public interface OnSelectedListener{
		public void onSelected(String[] result);
	}

}
