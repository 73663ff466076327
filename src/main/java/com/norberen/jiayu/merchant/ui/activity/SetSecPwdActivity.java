/*
 * Asks the user twice for a six-character security password and sends it to the wallet service
 * once both entries match. A TextWatcher enables the submit button only while the field holds
 * exactly SEC_LENGTH characters. onClick moves through the Step states. The first entry is kept in
 * tempPwd and the field is cleared, and the second entry must equal it before setSecPwd encodes it
 * and sends the request. A bank card model in the intent sets isReset.
 */
package com.norberen.jiayu.merchant.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.controller.UserController;
import com.norberen.jiayu.merchant.controller.WalletController;
import com.norberen.jiayu.merchant.network.BaseNetworkTask;
import com.norberen.jiayu.merchant.network.JiaYuHttpResponse;
import com.norberen.jiayu.merchant.persistence.AOCBankCardModel;
import com.norberen.jiayu.merchant.utils.ToastUtil;
import com.norberen.jiayu.merchant.utils.encode.Authcode;

public class SetSecPwdActivity extends BaseActivity implements View.OnClickListener {

	private final static int SEC_LENGTH = 6;
	private EditText etSecPwd;
	private TextView tvSubmit;
	private TextView tvTips;
	/**
	 * Starts at first; a mismatched second entry leaves it at second, so the user retypes only the
	 * confirmation.
	 */
	Step step = Step.first;
	String tempPwd;
	boolean isReset;
	AOCBankCardModel model;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getTitleBar().setTitle(R.string.set_sec_pwd);
		model = (AOCBankCardModel) getIntent().getSerializableExtra("AOCBankCardModel");
		if(model!=null){
			isReset = true;
		}
		init();
		initListener();
	}

	private void initListener() {
		tvSubmit.setOnClickListener(this);
	}
	private void init() {
		etSecPwd = (EditText) findViewById(R.id.etSecPwd);
		tvSubmit = (TextView) findViewById(R.id.tvSubmit);
		tvTips = (TextView) findViewById(R.id.tvTips);
		tvTips.setText(R.string.input_security_password);
		etSecPwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// For example, five or seven characters disable submit; only a length of exactly
				// six enables it.
				if (editable.length() != SEC_LENGTH) {
					tvSubmit.setEnabled(false);
				} else {
					tvSubmit.setEnabled(true);
				}
			}
		});
	}

	@Override
	public int getLayoutId() {
		return R.layout.ac_set_security_password;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tvSubmit:
			String pwd = etSecPwd.getText().toString();
			// The same length rule is checked again here, so a tap still shows an error toast if
			// the length is wrong.
			if (pwd.length() != SEC_LENGTH) {
				ToastUtil.showToast(getApplicationContext(), R.string.valid_sec_length_error);
			} else if (step == Step.first) {
				// Clearing the field fires the watcher, which disables submit until six new
				// characters are typed.
				etSecPwd.setText("");
				tempPwd = pwd;
				step = Step.second;
				tvTips.setText(R.string.hint_set_safe_code_second);
				tvSubmit.setText(R.string.finish);
			} else if (step == Step.second) {
				if(!pwd.equals(tempPwd)){
					ToastUtil.showToast(getApplicationContext(), R.string.valid_sec_confirm_error);
				}else{
					setSecPwd(pwd);
				}
			}
			break;
		}

	}

	private void setSecPwd(final String pwd) {
		new BaseNetworkTask(getLoadingView(), this, false) {
			@Override
			protected JiaYuHttpResponse onWorking() {
				// The password is encoded with Authcode and a fixed key before it leaves the
				// device, and the stored user's session id comes with it.
				return WalletController.getInstance().setSecPassword(Authcode.Encode(pwd, "AUTHCODE_KEY_PLACEHOLDER"),
						UserController.getInstance().getUserInfo(getApplicationContext()).mer_session_id);
			}

			@Override
			protected void onFinish(JiaYuHttpResponse response, boolean hasResponse) {
				// On failure nothing happens here, so the activity stays open on the second step.
				if (hasResponse) {
					ToastUtil.showToast(getApplicationContext(), R.string.set_sec_pwd_success);
					// RESULT_OK tells the caller that the password is now set.
					setResult(RESULT_OK);
					finish();
				}
			}
		}.execute();
	}

	/**
	 * The two input stages; second means tempPwd holds the first entry.
	 */
	enum Step {
		first, second
	}
}
