/*
 * Resets the safe code of the bank card model passed in the "AOCBankCardModel" extra. On submit,
 * both fields must pass ifValidSafePassword and must match. resetSafeCode then writes the
 * Authcode-encoded password into the model's code and sends the model with the session id through
 * WalletController. On success a dialog is shown. When the user answers it, a "resetSafeCode"
 * String event is posted on the default EventBus and the screen closes.
 */
package com.norberen.jiayu.merchant.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.controller.UserController;
import com.norberen.jiayu.merchant.controller.WalletController;
import com.norberen.jiayu.merchant.network.BaseNetworkTask;
import com.norberen.jiayu.merchant.network.JiaYuHttpResponse;
import com.norberen.jiayu.merchant.persistence.AOCBankCardModel;
import com.norberen.jiayu.merchant.ui.view.XEditText;
import com.norberen.jiayu.merchant.ui.view.dialog.CommonAlertDialog;
import com.norberen.jiayu.merchant.utils.StringUtils;
import com.norberen.jiayu.merchant.utils.ToastUtil;
import com.norberen.jiayu.merchant.utils.encode.Authcode;

import de.greenrobot.event.EventBus;

/**
 * 重置安全码
 */
public class ResetSafeCodeActivity extends BaseActivity implements
		XEditText.DrawableRightListener, View.OnClickListener {
	private XEditText etPassword;
	private XEditText etConfirmNewPassword;
	private TextView tvSubmit;

	private AOCBankCardModel mModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getTitleBar().setTitle(R.string.reset_safe_code);

		mModel = (AOCBankCardModel) getIntent().getSerializableExtra(
				"AOCBankCardModel");
		initialize();
	}

	@Override
	public int getLayoutId() {
		return R.layout.ac_reset;
	}

	private void initialize() {
		etPassword = (XEditText) findViewById(R.id.etPassword);
		etConfirmNewPassword = (XEditText) findViewById(R.id.etConfirmNewPassword);
		tvSubmit = (TextView) findViewById(R.id.tvSubmit);

		etPassword.setDrawableRightListener(this);
		etConfirmNewPassword.setDrawableRightListener(this);
		tvSubmit.setOnClickListener(this);
	}

	@Override
	public void onDrawableRightClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.etPassword:
			etPassword.setText("");
			break;

		case R.id.etConfirmNewPassword:
			etConfirmNewPassword.setText("");
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tvSubmit:
			String pwd = etPassword.getText().toString();
			String confirm = etConfirmNewPassword.getText().toString();
			// Format is checked before equality. If either field is malformed,
			// valid_verify_safe_code_error is shown. If both are well formed but differ,
			// valid_sec_confirm_error is shown.
			if (StringUtils.ifValidSafePassword(pwd)
					&& StringUtils.ifValidSafePassword(confirm)) {
				if (!pwd.equals(confirm))
					ToastUtil.showToast(getApplicationContext(),
							R.string.valid_sec_confirm_error);
				else
					resetSafeCode(mModel);
			} else
				ToastUtil.showToast(getApplicationContext(),
						R.string.valid_verify_safe_code_error);
			break;

		default:
			break;
		}
	}

	/**
	 * Changes the passed model in place before the request, so model.code keeps the encoded value
	 * even if the request fails. The plain text is encoded with Authcode and a fixed key.
	 */
	private void resetSafeCode(final AOCBankCardModel model) {
		// 密码存储加密
		model.code = Authcode.Encode(etPassword.getText().toString(),
				"AUTHCODE_KEY_PLACEHOLDER");

		new BaseNetworkTask(getLoadingView(), this, true) {
			@Override
			protected JiaYuHttpResponse onWorking() {
				return WalletController.getInstance().resetSafeCode(
						UserController.getInstance()
								.getUserInfo(getApplicationContext()).mer_session_id,
						model);
			};

			@Override
			protected void onFinish(JiaYuHttpResponse result, boolean success) {
				if (success)
					new CommonAlertDialog(ResetSafeCodeActivity.this,
							-1,
							getString(R.string.reset_safe_code_success),
							new CommonAlertDialog.OnChoisenListener() {

								@Override
								public void onResult(boolean passive) {
									// EventBus subscribers for String events receive this only
									// after the user dismisses the success dialog.
									EventBus.getDefault().post("resetSafeCode");
									finish();
								}
							}, false, true).show();
			};
		}.execute();
	}
}
