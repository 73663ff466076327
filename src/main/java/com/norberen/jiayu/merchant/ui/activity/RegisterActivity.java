/*
 * Registers an account from cellphone, password, SMS code and agreement checkbox. The code button
 * checks the number format, then calls requestRegisterValidCode. On success it keeps the response
 * as regSecretKey and starts a 60-second countdown on the button. Submit validates the form, then
 * calls register with that key. On success it opens LoginActivity carrying the number and password
 * and closes this screen. requestValidCodeAvailable keeps code requests off until the countdown
 * ends. doingNetWork keeps either request from starting while another is in flight.
 */
package com.norberen.jiayu.merchant.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.controller.UserController;
import com.norberen.jiayu.merchant.network.BaseNetworkTask;
import com.norberen.jiayu.merchant.network.JiaYuHttpResponse;
import com.norberen.jiayu.merchant.utils.StringUtils;
import com.norberen.jiayu.merchant.utils.ToastUtil;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private EditText etCellPhone; // 手机号
	private EditText etValidCode; // 验证码
	private TextView tvRequestValidCode; // 获取验证码
	private EditText etPassword; // 密码
	private EditText etConfirmNewPassword; // 确认密码
	private CheckBox chkAgree; // 同意甲鱼用户协议
	private TextView tvSubmit; // 确认注册按钮

	/**
	 * Cleared when a code request starts. Set again on request failure or when the countdown
	 * message reaches 0.
	 */
	private boolean requestValidCodeAvailable = true;
	private boolean doingNetWork = false;
	/**
	 * Stays empty until a code request succeeds; register sends whatever it holds at that moment.
	 */
	private String regSecretKey = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getTitleBar().setTitle(R.string.register);
		initialize();
	}

	@Override
	public int getLayoutId() {
		return R.layout.ac_register;
	}

	private void initialize() {
		etCellPhone = (EditText) findViewById(R.id.etCellPhone);
		etValidCode = (EditText) findViewById(R.id.etValidCode);
		tvRequestValidCode = (TextView) findViewById(R.id.tvRequestValidCode);
		etPassword = (EditText) findViewById(R.id.etPassword);
		etConfirmNewPassword = (EditText) findViewById(R.id.etConfirmNewPassword);
		chkAgree = (CheckBox) findViewById(R.id.chkAgree);
		tvSubmit = (TextView) findViewById(R.id.tvSubmit);

		tvSubmit.setOnClickListener(this);
		tvRequestValidCode.setOnClickListener(this);
	}

	/**
	 * Each call starts a new thread running the same shared runnable.
	 */
	private void countDown() {
		new Thread(runCountDown).start();
	}

	private Runnable runCountDown = new Runnable() {
		@Override
		public void run() {
			int countNumber = 60;
			// Stops early once the activity is finishing, so the final 0 message may never be
			// posted.
			while (countNumber > 0 && !isFinishing()) {
				countNumber--;
				try {
					Message message = new Message();
					message.arg1 = countNumber;
					updateCountDown.sendMessage(message);
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * Shows the remaining seconds as a bare number. On 0 it restores the label and allows a new
	 * code request.
	 */
	private Handler updateCountDown = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == 0) {
				requestValidCodeAvailable = true;
				tvRequestValidCode.setText(R.string.request_valid_code);
			} else
				tvRequestValidCode.setText(String.valueOf(msg.arg1));
		};
	};

	private void request4ValidCode(final String cellPhone) {
		// When a countdown or request is still pending, the tap does nothing. When another request
		// is in flight, only the busy toast is shown and the flags are left as they were.
		if (requestValidCodeAvailable) {
			if (!doingNetWork) {
				// Both flags are set before the task starts, so a second tap during the request
				// cannot start another one.
				requestValidCodeAvailable = false;
				doingNetWork = true;
				new BaseNetworkTask(getLoadingView(), this, true) {
					@Override
					protected void onFinish(JiaYuHttpResponse result,
							boolean success) {
						doingNetWork = false;
						if (success) {
							// The countdown starts on success; the returned key is kept for the
							// later register call.
							countDown();
							regSecretKey = result.response;
						} else {
							// allow another request after a failure
							requestValidCodeAvailable = true;
						}
					};

					@Override
					protected JiaYuHttpResponse onWorking() {
						return UserController.getInstance()
								.requestRegisterValidCode(cellPhone);
					};
				}.execute();
			} else {
				ToastUtil.showToast(getApplicationContext(),
						R.string.promote_network_busy_please_wait);
			}
		}
	}

	/**
	 * Checks run in order and only the first failure is shown: empty number or password, number
	 * format, password format, confirmation mismatch, empty code, unchecked agreement. For
	 * example, a valid number with a password that fails isValidPassword toasts
	 * valid_password_fail whatever the confirmation holds.
	 */
	private void register(final boolean checked, final String cellPhone,
			final String password, final String confirmPassword,
			final String validCode) {
		if (StringUtils.isEmpty(cellPhone) || StringUtils.isEmpty(password)) {
			ToastUtil.showToast(getApplicationContext(),
					R.string.valid_account_and_password_not_null);
		} else if (!StringUtils.isValidCellphone(cellPhone)) {
			ToastUtil.showToast(getApplicationContext(),
					R.string.valid_account_fail);
		} else if (!StringUtils.isValidPassword(password)) {
			ToastUtil.showToast(getApplicationContext(),
					R.string.valid_password_fail);
		} else if (!password.equals(confirmPassword)) {
			ToastUtil.showToast(getApplicationContext(),
					R.string.valid_confirm_password_fail);
		} else if (StringUtils.isEmpty(validCode)) {
			ToastUtil.showToast(getApplicationContext(),
					R.string.valid_incorrect_code);
		} else if (!checked) {
			ToastUtil.showToast(getApplicationContext(),
					R.string.valid_agreement);
		} else {
			// Shares doingNetWork with the code request, so registering is refused while a code
			// request is pending.
			if (!doingNetWork) {
				doingNetWork = true;
				new BaseNetworkTask(getLoadingView(), this, true) {
					@Override
					protected void onFinish(JiaYuHttpResponse result,
							boolean success) {
						doingNetWork = false;
						// On failure only the busy flag is cleared and the form keeps its
						// contents.
						if (success) {
							Intent intent = new Intent(RegisterActivity.this,
									LoginActivity.class);
							// The number and the plain password travel to the login screen under
							// these literal extra keys.
							intent.putExtra(
									"BUNDLE_KEY_REGISTER_ACCOUNT",
									cellPhone);
							intent.putExtra(
									"BUNDLE_KEY_REGISTER_PASSWORD",
									password);
							startActivity(intent);
							finish();
						}
					};

					@Override
					protected JiaYuHttpResponse onWorking() {
						return UserController.getInstance().register(cellPhone,
								password, validCode, regSecretKey);
					};
				}.execute();
			} else {
				ToastUtil.showToast(getApplicationContext(),
						R.string.promote_network_busy_please_wait);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvSubmit:
			// Any null field text is reported as empty account or password before register's own
			// checks run.
			if (etCellPhone.getText() == null || etPassword.getText() == null
					|| etConfirmNewPassword.getText() == null
					|| etValidCode.getText() == null)
				ToastUtil.showToast(getApplicationContext(),
						R.string.valid_account_and_password_not_null);
			else
				register(chkAgree.isChecked(), etCellPhone.getText()
						.toString(), etPassword.getText().toString(),
						etConfirmNewPassword.getText().toString(), etValidCode
								.getText().toString());
			break;

		case R.id.tvRequestValidCode:
			// The number format is checked here, so request4ValidCode only ever gets a well-formed
			// number.
			if (etCellPhone.getText() == null
					|| !StringUtils.isValidCellphone(etCellPhone.getText()
							.toString()))
				ToastUtil.showToast(getApplicationContext(),
						R.string.valid_account_fail);
			else
				request4ValidCode(etCellPhone.getText().toString());
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes this screen directly with finish.
		finish();
	}
}
