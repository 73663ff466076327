/*
 * Resets a forgotten password in two steps. Requesting a code for a valid cellphone stores the
 * response body as mSessionId and starts a 60-second countdown on the request button; submitting
 * checks phone, password, confirmation and code, then sends them with that session id. Two flags
 * guard the flow: requestValidCodeAvailable blocks new code requests until the countdown ends or a
 * request fails, and doingNetWork stops a second request while one is running. On success the
 * login screen opens with the phone and password as extras, and this screen closes.
 */
package com.norberen.jiayu.merchant.ui.activity;

import android.content.Intent;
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
import com.norberen.jiayu.merchant.utils.StringUtils;
import com.norberen.jiayu.merchant.utils.ToastUtil;

/**
 * 忘记密码界面
 */
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

    /*----------------- Variable ---------------------*/

    private EditText etCellPhone;
    private EditText etValidCode;
    private TextView tvRequestValidCode;
    private EditText etPassword;
    private EditText etConfirmNewPassword;
    private TextView tvSubmit;

    /**
     * Set false when a code request starts; set true again when the countdown reaches 0 or the
     * request fails.
     */
    private boolean requestValidCodeAvailable = true;
    /**
     * True while either request is running; both request methods refuse to start another request
     * while it is set.
     */
    private boolean doingNetWork = false;
    /**
     * Empty until a code request succeeds; recoveryPassword sends whatever value it holds at that
     * moment.
     */
    private String mSessionId = "";
    
    /*----------------- Function ---------------------*/
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle(R.string.forget_password).setLeftTextViewRes(-1);
        initialize();
    }
    
    @Override
    public int getLayoutId() {
        return R.layout.ac_forget_password;
    }
    
    private void initialize() {
        etCellPhone = (EditText) findViewById(R.id.etCellPhone);
        etValidCode = (EditText) findViewById(R.id.etValidCode);
        tvRequestValidCode = (TextView) findViewById(R.id.tvRequestValidCode);
        etPassword = (EditText) findViewById(R.id.etPassword);
        etConfirmNewPassword = (EditText) findViewById(R.id.etConfirmNewPassword);
        tvSubmit = (TextView) findViewById(R.id.tvSubmit);
        tvSubmit.setOnClickListener(this);
        tvRequestValidCode.setOnClickListener(this);
    }

    
    /**
     * 倒计时的线程，用于更新按钮的文字，界面关闭后停止
     */
    private Runnable runCountDown = new Runnable() {
        @Override
        public void run() {
            // Starts at 60 and is decremented before each send, so the button shows 59, 58, … 1
            // and finally 0, one message per second.
            int countNumber = 60;
            // isFinishing ends the loop once the screen is closing, so the thread stops early and
            // sends no further messages.
            while (countNumber > 0 && !isFinishing()) {
                countNumber--;

                try {
                    // The thread posts to the Handler instead of touching the TextView, so the
                    // view is updated on the main thread where the Handler was created.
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
     * 获取验证码后60秒的按钮文字倒计时
     */
    private void countDown() {
        new Thread(runCountDown).start();
    }
    /**
     * 更新验证码按钮的倒计时文字
     */
    private Handler updateCountDown = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // An arg1 of 0 is the last message of a countdown; it re-enables code requests and
            // restores the button label.
            if (msg.arg1 == 0) {
                requestValidCodeAvailable = true;
                tvRequestValidCode.setText(R.string.request_valid_code);

            } else {
                tvRequestValidCode.setText(String.valueOf(msg.arg1));
            }
        }
    };
    /**
     * 请求找回密码的验证码，成功后保存返回的mSessionId
     * 
     * @param cellPhone 手机号
     */
    private void requestRecoverPasswordValidCode(final String cellPhone) {
        // While a code is pending or the countdown is running, taps are ignored and no toast is
        // shown.
        if (requestValidCodeAvailable) {
            if (!doingNetWork) {
                // Both flags are set before the task starts, so a second tap during the request is
                // rejected.
                requestValidCodeAvailable = false;
                doingNetWork = true;
                new BaseNetworkTask(getLoadingView(), this, true) {

                    @Override
                    protected void onFinish(JiaYuHttpResponse response, boolean isSuccess) {
                        doingNetWork = false;
                        if (isSuccess) {
                            countDown();
                            // The whole response body is kept as the session id for
                            // recoveryPassword.
                            mSessionId = response.response;
                        } else {
                            // A failure re-enables code requests right away, without a countdown.
                            requestValidCodeAvailable = true;
                        }
                    }

                    @Override
                    protected JiaYuHttpResponse onWorking() {
                        return UserController.getInstance().requestRecoverPasswordValidCode(cellPhone);
                    }
                }.execute();
            } else {
                ToastUtil.showToast(getApplicationContext(), R.string.promote_network_busy_please_wait);
            }
        }
    }
    
    /**
     * 重置密码
     * 
     * @param cellPhone 手机号
     * @param password  新设置的密码
     * @param confirmPassword  确认密码
     * @param validCode  验证码
     */
    private void recoveryPassword(final String cellPhone, final String password, final String confirmPassword, final String validCode) {
        // Checks run in this order, and only the first failure is reported; for example, a
        // mismatched confirmation is reported only after the phone and password pass their format
        // checks.
        if (StringUtils.isEmpty(cellPhone) || StringUtils.isEmpty(password)) {
            ToastUtil.showToast(getApplicationContext(), R.string.valid_account_and_password_not_null);
        } else if (!StringUtils.isValidCellphone(cellPhone)) {
            ToastUtil.showToast(getApplicationContext(), R.string.valid_account_fail);
        } else if (!StringUtils.isValidPassword(password)) {
            ToastUtil.showToast(getApplicationContext(), R.string.valid_password_fail);
        } else if (!password.equals(confirmPassword)) {
            ToastUtil.showToast(getApplicationContext(), R.string.valid_confirm_password_fail);
        } else if (StringUtils.isEmpty(validCode)) {
            ToastUtil.showToast(getApplicationContext(), R.string.valid_incorrect_code);
        } else {
            if (!doingNetWork) {
                doingNetWork = true;
                new BaseNetworkTask(getLoadingView(), this, true) {

                    @Override
                    protected void onFinish(JiaYuHttpResponse response, boolean isSuccess) {
                        doingNetWork = false;
                        if (isSuccess) {
                            Intent intent = new Intent(ForgetPasswordActivity.this, LoginActivity.class);
                            // Passes the phone and the new password to the login screen under
                            // these keys.
                            intent.putExtra("BUNDLE_KEY_REGISTER_ACCOUNT", cellPhone);
                            intent.putExtra("BUNDLE_KEY_REGISTER_PASSWORD", password);
                            startActivity(intent);
                            finish();
                        }
                    }

                    @Override
                    protected JiaYuHttpResponse onWorking() {
                        return UserController.getInstance().recoveryPassword(cellPhone, password, validCode, mSessionId);
                    }
                }.execute();
            } else {
                ToastUtil.showToast(getApplicationContext(), R.string.promote_network_busy_please_wait);
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tvSubmit:
            // Guards against a null Editable before toString is called; the actual field checks
            // happen in recoveryPassword.
            if (etCellPhone.getText() != null && etPassword.getText() != null && etConfirmNewPassword.getText() != null
                    && etValidCode.getText() != null) {
                recoveryPassword(etCellPhone.getText().toString(), etPassword.getText().toString(), etConfirmNewPassword.getText().toString(), 
                        etValidCode.getText().toString());
            } else {
                ToastUtil.showToast(getApplicationContext(), R.string.valid_account_and_password_not_null);
            }
            break;
        case R.id.tvRequestValidCode:
            // The phone format is checked here as well, so an invalid number never reaches the
            // request method.
            if (etCellPhone.getText() != null && StringUtils.isValidCellphone(etCellPhone.getText().toString())) {
                requestRecoverPasswordValidCode(etCellPhone.getText().toString());
            } else {
                ToastUtil.showToast(getApplicationContext(), R.string.valid_account_fail);
            }
            break;

        default:
            break;
        }
    }

}
