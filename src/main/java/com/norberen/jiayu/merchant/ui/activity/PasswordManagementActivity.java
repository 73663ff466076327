/*
 * Changes the merchant's safe code in two server round trips. Submit first checks the old code
 * with the server, and only if that succeeds are the new and confirm fields read, checked locally
 * and sent as the change. Both requests encode each code with Authcode and carry the session id
 * from the stored user info. The EventBus registration made in onCreate is undone in onDestroy,
 * and a "resetSafeCode" string event closes the screen. The right-hand drawable on each of the
 * three fields clears that field.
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
import com.norberen.jiayu.merchant.ui.view.XEditText;
import com.norberen.jiayu.merchant.ui.view.dialog.CommonAlertDialog;
import com.norberen.jiayu.merchant.utils.StringUtils;
import com.norberen.jiayu.merchant.utils.ToastUtil;
import com.norberen.jiayu.merchant.utils.encode.Authcode;

import de.greenrobot.event.EventBus;

/**
 * 密码设置界面<br>
 */
public class PasswordManagementActivity extends BaseActivity implements View.OnClickListener, XEditText.DrawableRightListener
{

	/**
	 * Old code, new code and its confirmation, in that order; each is given this activity as its
	 * drawable-click listener.
	 */
	private XEditText etPassword, etNewPassword, etConfirmNewPassword;
	private TextView tvSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 注册EventBus事件
		EventBus.getDefault().register(this);
		// The layout comes from getLayoutId, so the views looked up in initialize exist by the
		// time it runs after super.onCreate.
		getTitleBar().setTitle(R.string.mod_safe_code);
		initialize();
		initListener();
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.ac_pwd_management;
	}

	/**
	 * 初始化监听器
	 */
	private void initListener()
	{
		tvSubmit.setOnClickListener(this);
	}

	/**
	 * 初始化View
	 */
	private void initialize()
	{
		etPassword = (XEditText) findViewById(R.id.etPassword);
		etNewPassword = (XEditText) findViewById(R.id.etNewPassword);
		etConfirmNewPassword = (XEditText) findViewById(R.id.etConfirmNewPassword);
		tvSubmit = (TextView) findViewById(R.id.tvSubmit);

		etPassword.setDrawableRightListener(this);
		etNewPassword.setDrawableRightListener(this);
		etConfirmNewPassword.setDrawableRightListener(this);
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.tvSubmit:
			// Only the old code is read at this point; the other two fields are read after the
			// server accepts it, so edits made while that request runs are still used.
			String pwd = etPassword.getText().toString();
			//输入安全码之前，要和服务器一起验证之前的安全码是否正确
			verifySafeCode(pwd);
			break;
		default:
			break;
		}
	}
	
	private void modSafeCode(final String pwd, String newPwd, final String confirmPwd)
	{
		// Checks run in order: all three codes must pass ifValidSafePassword, the new code must
		// differ from the old one, and the confirmation must match the new code. The first failure
		// shows its toast and sends nothing.
		if(!StringUtils.ifValidSafePassword(pwd) || !StringUtils.ifValidSafePassword(newPwd) || !StringUtils.ifValidSafePassword(confirmPwd))
		{
			ToastUtil.showToast(getApplicationContext(), R.string.valid_password_and_new_passwprd_not_null);
			return;
		}
		if(pwd.equals(newPwd))
		{
			ToastUtil.showToast(getApplicationContext(), R.string.valid_password_and_new_passwprd_not_same);
			return;
		}
		if(!newPwd.equals(confirmPwd))
		{
			ToastUtil.showToast(getApplicationContext(), R.string.valid_sec_confirm_error);
			return;
		}
		new BaseNetworkTask(getLoadingView(), this, true)
		{

			@Override
			protected void onFinish(JiaYuHttpResponse response, boolean success)
			{
				if(success)
				{
					// On success a dialog reports the change, and its listener finishes the
					// activity whichever way the user closes it, because isConfirmed is ignored.
					new CommonAlertDialog(PasswordManagementActivity.this, -1,
							PasswordManagementActivity.this.getString(R.string.toast_mod_safe_code_success),
							new CommonAlertDialog.OnChoisenListener(){
								@Override
								public void onResult(boolean isConfirmed)
								{
									PasswordManagementActivity.this.finish();
								}
							}, false, true).show();
				}				
			}

			@Override
			protected JiaYuHttpResponse onWorking()
			{				
				// confirmPwd is sent as the new code; the equality check above guarantees it holds
				// the same text as newPwd.
				return WalletController.getInstance().modeSafeCode(Authcode.Encode(pwd, "AUTHCODE_KEY_PLACEHOLDER"), Authcode.Encode(confirmPwd, "AUTHCODE_KEY_PLACEHOLDER"), UserController.getInstance().getUserInfo(PasswordManagementActivity.this.getApplicationContext()).mer_session_id);
			}
			
		}.execute();
	}
	
	private void verifySafeCode(final String pwd)
	{
		// An invalid old code stops here with a length message, before any network call is made.
		if(!StringUtils.ifValidSafePassword(pwd))
		{
			ToastUtil.showToast(getApplicationContext(), R.string.valid_sec_length_error);
			return;
		}
		new BaseNetworkTask(getLoadingView(), this, false)
		{
			@Override
			protected JiaYuHttpResponse onWorking()
			{
				return WalletController.getInstance().verifyCode(Authcode.Encode(pwd, "AUTHCODE_KEY_PLACEHOLDER"), UserController.getInstance().getUserInfo(PasswordManagementActivity.this.getApplicationContext()).mer_session_id);
			}
			
			@Override
			protected void onFinish(JiaYuHttpResponse response, boolean success)
			{
				// Only a successful check of the old code leads on to modSafeCode, which then does
				// its own local checks.
				if(success)
				{
					String newPwd = etNewPassword.getText().toString();
					String confirmPwd = etConfirmNewPassword.getText().toString();
					PasswordManagementActivity.this.modSafeCode(pwd, newPwd, confirmPwd);
				}
			}
			
		}.execute();
	}
	
	/**
	 * 接收EventBus事件
	 */
	public void onEventMainThread(String str)
	{
		//处理重置安全码
		if(str.equals("resetSafeCode"))
		{
			// Any other string posted on the bus is ignored by this screen.
			finish();
		}
	}

	@Override
	protected void onDestroy()
	{
		// Unregistering matches the register call in onCreate, so the bus stops delivering events
		// to this destroyed activity.
		super.onDestroy();
		// 反注册EventBus事件
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onDrawableRightClick(View view)
	{
		// The clicked field's id decides which one is cleared; any other id changes nothing.
		switch(view.getId())
		{
		case R.id.etPassword:
			etPassword.setText("");
			break;
		case R.id.etNewPassword:
			etNewPassword.setText("");
			break;
		case R.id.etConfirmNewPassword:
			etConfirmNewPassword.setText("");
			break;
		}
	}
}
