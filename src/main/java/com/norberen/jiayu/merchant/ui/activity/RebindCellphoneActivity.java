/*
 * Runs a three-step flow that moves the account to a new cellphone number. Step First asks for a
 * code for the stored account shown in tvOriginPhone. Step Second sends that code with the new
 * number. Step Third submits everything and saves the new number locally. All three go through
 * modUsername, which checks the fields each step needs and then calls UserController.modUsername.
 * Session ids returned by the first two steps are kept in fields for the later steps. Each
 * successful code request starts a 60-second countdown thread whose messages update the matching
 * request button through updateCountDown.
 */
package com.norberen.jiayu.merchant.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.controller.UserController;
import com.norberen.jiayu.merchant.network.BaseNetworkTask;
import com.norberen.jiayu.merchant.network.JiaYuHttpResponse;
import com.norberen.jiayu.merchant.utils.PrefUtil;
import com.norberen.jiayu.merchant.utils.StringUtils;
import com.norberen.jiayu.merchant.utils.ToastUtil;

public class RebindCellphoneActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tvOriginPhone;
	private EditText etValidCode;
	private EditText etNewValidCode;
	private EditText et_newPhone;
	private TextView tvSubmit;
	private TextView tvRequestValidCode;
	private TextView tvRequestValidCodeForNew;
	private String orgname;
	private String username;
	private String orgcode_verify;
	private String now_code_verify;
	private String session_id;
	private String now_session_id;

	private boolean requestValidCodeAvailable = true;
	private boolean requestValidCodeAvailableForNew = true;
	/**
	 * Receives countdown messages from countDown threads: arg1 is the seconds left and obj is the
	 * RequestStep whose button to update. A message with arg1 59 shows "59s". The message with
	 * arg1 0 restores the label and re-enables that step's button.
	 */
	private Handler updateCountDown = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			RequestStep step = (RequestStep) msg.obj;
			if (msg.arg1 == 0) {
				if (step == RequestStep.First) {
					requestValidCodeAvailable = true;
					tvRequestValidCode.setText(R.string.request_valid_code);
				}else {
					requestValidCodeAvailableForNew = true;
					tvRequestValidCodeForNew.setText(R.string.request_valid_code);
				}
			} else {
				if (step == RequestStep.First) {
					tvRequestValidCode.setText(String.valueOf(msg.arg1) + "s");
				}else {
					tvRequestValidCodeForNew.setText(String.valueOf(msg.arg1) + "s");
				}
			}
		};
	};
	public Runnable runCountDown = new Runnable() {
		@Override 
		public void run() {
			int countNumber = 60;
			while (countNumber > 0) {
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getTitleBar().setTitle(R.string.rebind_cellphone);
		initialize();
		setListener();
	}

	private void setListener() {
		tvSubmit.setOnClickListener(this);
		tvRequestValidCode.setOnClickListener(this);
		tvRequestValidCodeForNew.setOnClickListener(this);
	}

	@Override
	public int getLayoutId() {
		return R.layout.ac_rebind_cellphone;
	}

	private void initialize() {
		tvOriginPhone = (TextView) findViewById(R.id.tvOriginPhone);
		tvOriginPhone.setText(PrefUtil.getInstance(getApplicationContext())
				.getUserAccount());
		etValidCode = (EditText) findViewById(R.id.etValidCode);
		et_newPhone = (EditText) findViewById(R.id.etNewCellPhone);
		etNewValidCode = (EditText) findViewById(R.id.etNewValidCode);
		tvSubmit = (TextView) findViewById(R.id.tvSubmit);
		tvRequestValidCode = (TextView) findViewById(R.id.tvRequestValidCode);
		tvRequestValidCodeForNew = (TextView) findViewById(R.id.tvRequestValidCodeForNew);
		// The account text is read once here, so every step sends the number stored when the
		// screen opened.
		orgname = tvOriginPhone.getText().toString();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.tvSubmit:
			// Only the new code is read at submit time. The old code and new number are the values
			// captured on the last tap of the second request button. Session ids are null until
			// their steps have succeeded.
			now_code_verify = etNewValidCode.getText().toString();
			modUsername(orgname, orgcode_verify, session_id, username, now_code_verify, now_session_id, RequestStep.Third);
			break;

		case R.id.tvRequestValidCode:
			// While the countdown runs the flag is false, and taps are ignored without a toast.
			if (requestValidCodeAvailable)
				modUsername(orgname, null, null, null, null,null, RequestStep.First);
			break;

		case R.id.tvRequestValidCodeForNew:
			//etValidCode验证码
			orgcode_verify = etValidCode.getText().toString();
			username = et_newPhone.getText().toString();
			if (requestValidCodeAvailableForNew)
				modUsername(orgname, orgcode_verify, session_id, username,null,null,  RequestStep.Second);
			break;

		default:
			break;
		}
	}

	/**
	 * Posts arg1 values 59 down to 0, one per second, each tagged with the step. Because it sleeps
	 * after each send, the re-enabling 0 arrives about 59 seconds after start. An interrupt is
	 * only printed, and the loop keeps counting.
	 */
	private void countDown(final RequestStep step) {
		new Thread(new Runnable() {
			int countNumber = 60;

			@Override
			public void run() {
				while (countNumber > 0) {
					countNumber--;
					try {
						Message message = new Message();
						message.arg1 = countNumber;
						message.obj = step;
						updateCountDown.sendMessage(message);
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * Checks run in order and only the first failure shows a toast: empty account; empty old code
	 * unless First; empty new number unless First; empty new code only on Third. For example,
	 * Second with an empty old-code field toasts valid_incorrect_code and sends nothing. For
	 * First, the null arguments are passed through to the request unchanged.
	 */
	private void modUsername(final String orgname, final String orgcode_verify,
			final String session_id, final String username, final String now_code_verify,final String now_session_id,
			final RequestStep step) {
		if (StringUtils.isEmpty(orgname)) {
			ToastUtil.showToast(getApplicationContext(),
					R.string.hint_input_cellphone);

		} else if (StringUtils.isEmpty(orgcode_verify)
				&& RequestStep.First != step) {
			ToastUtil.showToast(getApplicationContext(),
					R.string.valid_incorrect_code);
		} else if (StringUtils.isEmpty(username)
				&& RequestStep.First != step) {
			ToastUtil.showToast(getApplicationContext(),
					R.string.hint_input_new_cellphone);

		} else if (StringUtils.isEmpty(now_code_verify)&&RequestStep.Third==step) {
			ToastUtil.showToast(getApplicationContext(),
					R.string.valid_incorrect_code_new);
		} else {
			new BaseNetworkTask(getLoadingView(), this, true) {
				@Override
				protected JiaYuHttpResponse onWorking() {
					return UserController.getInstance().modUsername(orgname,
							orgcode_verify, session_id, username, now_code_verify, now_session_id);
				};

				@Override
				protected void onFinish(JiaYuHttpResponse result, boolean success) {
					// On failure nothing is changed, so the button stays available and stored
					// session ids keep their earlier values.
					if (success)
						switch (step) {
						case First:
							requestValidCodeAvailable = false;
							// result.response becomes the session id that steps Second and Third
							// send back.
							RebindCellphoneActivity.this.session_id = result.response;
							countDown(RequestStep.First);
							break;
							
						case Second:
							requestValidCodeAvailableForNew = false;
							RebindCellphoneActivity.this.now_session_id = result.response;
							countDown(RequestStep.Second);
							break;

						case Third:
							ToastUtil.showToast(getApplicationContext(),
									R.string.toast_change_username_success);
							// The new number is saved as the user name only after the server
							// accepts step Third.
							PrefUtil.getInstance(getApplicationContext()).saveUserName(username);
							break;
						}
				};

			}.execute();
		}
	}

}
