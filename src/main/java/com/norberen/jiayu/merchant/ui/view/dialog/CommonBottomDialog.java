/*
 * Places a full-width sheet at the bottom of the screen with two action rows and a cancel row. The
 * two action rows share one caller-supplied click listener, which has to tell them apart by view
 * id and close the dialog itself. Only the cancel row dismisses the dialog here.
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

/**
 * 在屏幕底部的对话框。
 * 
 */
public class CommonBottomDialog extends Dialog {

	private TextView tvCancel; // 取消按钮

	private TextView tvBankCard;
	private TextView  tvPwdManager;

	/**
	 * Null when built with the one-argument constructor, and that null is what both action rows
	 * are given as their handler.
	 */
	private View.OnClickListener mListener; // 监听器

	public CommonBottomDialog(Context context) {
		super(context, R.style.dialog_bottom_);
	}

	public CommonBottomDialog(Context context, View.OnClickListener listener) {
		this(context);
		this.mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dg_bottom);

		Window window = getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.BOTTOM;
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(wlp);
		initialize();

	}

	private void initialize() {
		tvPwdManager = (TextView) findViewById(R.id.tvPwdManager);
		tvBankCard = (TextView) findViewById(R.id.tvBankCard);

		tvCancel = (TextView) findViewById(R.id.tvCancel);

		tvPwdManager.setOnClickListener(mListener);
		tvBankCard.setOnClickListener(mListener);
		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonBottomDialog.this.dismiss();
			}
		});
	}

}
