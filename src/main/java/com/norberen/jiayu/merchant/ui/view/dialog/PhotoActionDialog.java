/*
 * Offers preview and delete actions for a photo in a full-width dialog at the bottom of the
 * screen. Tapping either row passes TYPE_PREVIEW or TYPE_DELETE to the listener, when one is set,
 * and then dismisses the dialog.
 */
package com.norberen.jiayu.merchant.ui.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norberen.jiayu.merchant.R;

public class PhotoActionDialog extends Dialog implements View.OnClickListener{

	private TextView tvPreview;
	private TextView tvDelete;
	
	/**
	 * May be null; the rows then only close the dialog.
	 */
	private OnResultListener mListener;
	
	/**
	 * Takes an Activity rather than any Context, but here it is used only by the Dialog
	 * superclass.
	 */
	public PhotoActionDialog(Activity anchor, OnResultListener listener) {
		super(anchor, R.style.dialog_bottom);
		this.mListener = listener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dg_photo_action);
		getWindow().getAttributes().windowAnimations = R.style.dialog_bottom; // 设置窗口弹出动画
		Window window = getWindow();
	    WindowManager.LayoutParams wlp = window.getAttributes();
	    // 设置窗口位于屏幕底部
	    wlp.gravity = Gravity.BOTTOM;
	    wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
	    window.setAttributes(wlp);
	    initialize();
	}
	
	private void initialize() {
		tvPreview = (TextView) findViewById(R.id.tvPreview);
		tvDelete = (TextView) findViewById(R.id.tvDelete);
		
		tvDelete.setOnClickListener(this);
		tvPreview.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tvPreview:
			if(mListener != null){
				mListener.onResult(TYPE_PREVIEW);
			}
			dismiss();
			break;
		case R.id.tvDelete:
			if(mListener != null){
				mListener.onResult(TYPE_DELETE);
			}
			dismiss();
			break;
		}
	}
	
	/**
	 * Codes handed to OnResultListener.onResult: 0 for preview and 1 for delete.
	 */
	public final static int TYPE_PREVIEW = 0;
	public final static int TYPE_DELETE = 1;
	
	public interface OnResultListener{
		public void onResult(int type);
	}

}
