/*
 * Shows a centred, full-width confirm dialog with an optional title, a message and up to two
 * buttons, and reports which button was tapped as a boolean. The constructors only store their
 * arguments. onCreate inflates the layout and then initialize applies those values to the views,
 * so they take effect only when the dialog is first created. Either tap calls the listener first
 * and then dismisses the dialog.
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

public class CommonAlertDialog extends Dialog implements android.view.View.OnClickListener{

	/**
	 * Public and may be null; with a null listener either button still closes the dialog.
	 */
	public OnChoisenListener mListener;
	
	/**
	 * A string resource id for the title, or -1 to hide the title row.
	 */
	private int resIdTitle;

	private String strContent;

	private TextView tvTitle;
	private TextView tvContent;
	private TextView tvNegative;
	private TextView tvPositive;
	private boolean hideNegative;	//affirm dialog is only affirm button
	private boolean hidePositive;
	/**
	 * Applied to the message view in initialize; it stays Gravity.CENTER unless the seven-argument
	 * constructor supplies another value.
	 */
	private int txtContentGravity = Gravity.CENTER;

	public CommonAlertDialog(Context context, int resId, String content, OnChoisenListener listener) {
		super(context, R.style.dialog_center);
		this.resIdTitle = resId;
		this.strContent = content;
		this.mListener = listener;
	}

	public CommonAlertDialog(Context context, int resId, String content, OnChoisenListener listener, boolean hidePositive,boolean hideNegative) {
		super(context, R.style.dialog_center);
		this.resIdTitle = resId;
		this.strContent = content;
		this.mListener = listener;
		this.hidePositive = hidePositive;
		this.hideNegative = hideNegative;
	}

	public CommonAlertDialog(Context context, int resId, String content, OnChoisenListener listener, boolean hidePositive,boolean hideNegative,int textGravity) {
		super(context, R.style.dialog_center);
		this.resIdTitle = resId;
		this.strContent = content;
		this.mListener = listener;
		this.hidePositive = hidePositive;
		this.hideNegative = hideNegative;
		this.txtContentGravity = textGravity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dg_common_alert);

		Window window = getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.CENTER;
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(wlp);
		
		initialize();
	}
	
	private void initialize() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvContent = (TextView) findViewById(R.id.tvContent);
		tvPositive = (TextView) findViewById(R.id.tvPositive);
		tvNegative = (TextView) findViewById(R.id.tvNegative);
		
		// -1 is the only value treated as no title; any other value is passed to setText as a
		// resource id.
		if(resIdTitle == -1) {
			tvTitle.setVisibility(View.GONE);
		} else {
			tvTitle.setText(resIdTitle);
			tvTitle.setVisibility(View.VISIBLE);
		}
		tvContent.setGravity(txtContentGravity);
		tvContent.setText(strContent);
		
		tvPositive.setOnClickListener(this);
		tvNegative.setOnClickListener(this);

		// Hiding only changes visibility, so the click wiring above stays in place for whichever
		// button is shown.
		if(hideNegative){
			tvNegative.setVisibility(View.GONE);
		}
		if(hidePositive){
			tvPositive.setVisibility(View.GONE);
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.tvPositive:
			if(mListener != null) {
				mListener.onResult(true);
			}
			dismiss();
			break;
		case R.id.tvNegative:
			if(mListener != null) {
				mListener.onResult(false);
			}
			dismiss();
			break;
		}
	}

	public interface OnChoisenListener {
		public void onResult(boolean isAffirm);
	}
}
