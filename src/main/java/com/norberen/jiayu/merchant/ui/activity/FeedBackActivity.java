/*
 * Collects feedback text and submits it with the user's session id when the title bar's right-hand
 * text is tapped. Empty text is rejected with a toast before any request is made, and a successful
 * submission shows a toast and closes the screen.
 */
package com.norberen.jiayu.merchant.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.controller.UserController;
import com.norberen.jiayu.merchant.network.BaseNetworkTask;
import com.norberen.jiayu.merchant.network.JiaYuHttpResponse;
import com.norberen.jiayu.merchant.utils.StringUtils;
import com.norberen.jiayu.merchant.utils.ToastUtil;

/**
 * 意见反馈界面
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    /*----------------- Variable ---------------------*/

	private EditText et_feedBack;
	private TextView submit;

    /*----------------- Function ---------------------*/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getTitleBar().setTitle(R.string.feedback).setRightTextViewRes(R.string.submit);
		init();
	}

	private void init() {
		et_feedBack = (EditText) findViewById(R.id.et_feedback);
		// The submit control is the title bar's tvRight view, which onCreate labels with the
		// submit string before init runs.
		submit = (TextView) findViewById(R.id.tvRight);
		submit.setOnClickListener(this);
	}

	@Override
	public int getLayoutId() {
		return R.layout.ac_feedback;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvRight:
			String content = et_feedBack.getText().toString();
			feedback(content);
			break;
		default:
			break;
		}
	}

	private void feedback(final String content) {
		// StringUtils.isEmpty decides here, so nothing is sent for blank input.
		if (StringUtils.isEmpty(content)) {
			ToastUtil.showToast(getApplicationContext(), R.string.valid_feedback_not_null);
		} else {
			new BaseNetworkTask(getLoadingView(), this, false) {

				@Override
				protected JiaYuHttpResponse onWorking() {
					return UserController.getInstance().feedback(
							UserController.getInstance().getUserInfo(getApplicationContext()).mer_session_id, content);
				}

				@Override
				protected void onFinish(JiaYuHttpResponse response, boolean isSuccess) {
					// On failure the screen stays open and keeps the typed text, so the user can
					// tap submit again.
					if (isSuccess) {
						ToastUtil.showToast(getApplicationContext(), R.string.toast_feedback_success);
						finish();
					}
				}
			}.execute();
		}
	}
}
