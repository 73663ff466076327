/*
 * Login screen that is also the entry point. If a login is already stored, it logs into chat,
 * opens the home page and finishes before building any of the form. Otherwise it validates the
 * account and password, runs the login request through BaseNetworkTask, and on success saves the
 * login, logs into chat and moves to the home page. Account and password can be pre-filled from
 * intent extras passed after registration.
 */
package com.norberen.jiayu.merchant.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.controller.UserController;
import com.norberen.jiayu.merchant.network.BaseNetworkTask;
import com.norberen.jiayu.merchant.network.JiaYuHttpResponse;
import com.norberen.jiayu.merchant.rtc.HXSDKHelper;
import com.norberen.jiayu.merchant.utils.DebugUtil;
import com.norberen.jiayu.merchant.utils.StringUtils;
import com.norberen.jiayu.merchant.utils.ToastUtil;

/**
 * 登录界面（启动界面：已登录则直接进入首页）
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /*----------------- Variable ---------------------*/

	public static final String BUNDLE_KEY_REGISTER_ACCOUNT = "BUNDLE_KEY_REGISTER_ACCOUNT";
	/**
	 * Intent extra keys that another screen uses to pre-fill the form, for example after
	 * registering.
	 */
	public static final String BUNDLE_KEY_REGISTER_PASSWORD = "BUNDLE_KEY_REGISTER_PASSWORD";

	private EditText etUserName;
	private EditText etPassword;
	private TextView tvSubmit;
	private TextView tvForgetPassword;
	private TextView tvRegisterImmediately;
	/** 网络线程是否在工作 */
	private boolean doingNetWork = false;

    /*----------------- Function ---------------------*/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returning right after finish() skips initialize(), so no form views are looked up on
		// this path.
		if (UserController.getInstance().isLogin(getApplicationContext())) {
			loginChat();
			startActivity(new Intent(this, HomePageActivity.class));
			finish();
			return;
		}
		getTitleBar().setTitle(R.string.login).setLeftImageViewRes(-1);
		initialize();
	}

	@Override
	public int getLayoutId() {
		return R.layout.ac_login;
	}

	private void initialize() {
		etUserName = (EditText) findViewById(R.id.etUserName);
		etPassword = (EditText) findViewById(R.id.etPassword);
		tvSubmit = (TextView) findViewById(R.id.tvSubmit);
		tvForgetPassword = (TextView) findViewById(R.id.tvForgetPassword);
		tvRegisterImmediately = (TextView) findViewById(R.id.tvRegisterImmediately);

		// Either extra may be missing. Only non-empty values overwrite the fields.
		String account = getIntent().getStringExtra(BUNDLE_KEY_REGISTER_ACCOUNT);
		String password = getIntent().getStringExtra(BUNDLE_KEY_REGISTER_PASSWORD);
		if (!StringUtils.isEmpty(account)) {
			etUserName.setText(account);
		}
		if (!StringUtils.isEmpty(password)) {
			etPassword.setText(password);
		}

		tvSubmit.setOnClickListener(this);
		tvForgetPassword.setOnClickListener(this);
		tvRegisterImmediately.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvSubmit:
			// The account is trimmed and the password is not, so spaces inside a password are
			// kept.
			login(etUserName.getText().toString().trim(), etPassword.getText().toString());
			break;
		case R.id.tvForgetPassword:
			startActivity(new Intent(this, ForgetPasswordActivity.class));
			break;
		case R.id.tvRegisterImmediately:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		default:
			break;
		}
	}

	/** 以商户的 jid 登录聊天服务器（环信），发出的消息以它为发送方 */
	private void loginChat() {
		// Reads the jid and password that loginSuccess stored, so it works only after a login has
		// been saved.
		UserController users = UserController.getInstance();
		EMChatManager.getInstance().login(users.getUserInfo(getApplicationContext()).jid, users.getUserPassword(getApplicationContext()), new EMCallBack() {

			@Override
			public void onSuccess() {
				// Chat event listeners are set up only after the chat login succeeds.
				HXSDKHelper.getInstance().initEventListener(getApplicationContext());
			}

			@Override
			public void onError(int code, String message) {
				// A failed chat login is only logged. The user still goes to the home page.
				DebugUtil.e("chat login failed: " + message);
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	private void login(final String account, final String password) {
		// Checks run in a fixed order: empty fields, then cellphone format, then busy. So an
		// invalid entry is reported even while a request is running.
		if (StringUtils.isEmpty(account) || StringUtils.isEmpty(password)) {
			ToastUtil.showToast(getApplicationContext(), R.string.valid_account_and_password_not_null);
		} else if (!StringUtils.isValidCellphone(account)) {
			ToastUtil.showToast(getApplicationContext(), R.string.valid_account_fail);
		} else if (doingNetWork) {
			ToastUtil.showToast(getApplicationContext(), R.string.promote_network_busy_please_wait);
		} else {
			// Set before the task starts and cleared in onFinish, so a second tap during the
			// request shows the busy message instead of sending another login.
			doingNetWork = true;
			new BaseNetworkTask(getLoadingView(), this, true) {

				@Override
				protected JiaYuHttpResponse onWorking() {
					return UserController.getInstance().login(account, password);
				}

				@Override
				protected void onFinish(JiaYuHttpResponse response, boolean success) {
					// Cleared on both outcomes, so the user can retry after a failure. The
					// server's failure message has already been shown by BaseNetworkTask.
					doingNetWork = false;
					if (success) {
						// Must come before loginChat, which reads back the jid and password saved
						// here.
						UserController.getInstance().loginSuccess(getApplicationContext(), response.response, account, password);
						loginChat();
						startActivity(new Intent(LoginActivity.this, HomePageActivity.class));
						finish();
					}
				}
			}.execute();
		}
	}
}
