/*
 * Checks and submits a login password change. Each submit reads the three fields, and doChangePwd
 * tests them in a fixed order, showing a toast for the first rule that fails. Only when all rules
 * pass does it send the session id with the old, new and confirm values. On success it saves the
 * new password through PrefUtil and closes the screen.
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
import com.norberen.jiayu.merchant.utils.PrefUtil;
import com.norberen.jiayu.merchant.utils.StringUtils;
import com.norberen.jiayu.merchant.utils.ToastUtil;

/**
 * 密码修改界面
 */
public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {
    private EditText etPassword;
    private EditText etNewPassword;
    private EditText etConfirmNewPassword;
    private TextView tvSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle(R.string.change_pwd);
        initialize();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ac_change_pwd;
    }

    private void initialize() {
        etPassword = (EditText) findViewById(R.id.etPassword);
        etNewPassword = (EditText) findViewById(R.id.etNewPassword);
        etConfirmNewPassword = (EditText) findViewById(R.id.etConfirmNewPassword);
        tvSubmit = (TextView) findViewById(R.id.tvSubmit);
        tvSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // All three fields are read on every click, before the view id is checked.
        String pwd = etPassword.getText().toString();
        String newPwd = etNewPassword.getText().toString();
        String conFirmPwd = etConfirmNewPassword.getText().toString();
        int id = v.getId();
        switch (id) {
            case R.id.tvSubmit:
                doChangePwd(pwd, newPwd, conFirmPwd);
                break;
            default:
                break;
        }
    }

    /**
     * 验证通过之后发送修改请求
     */
    private void doChangePwd(String pwd, final String newPwd, String conFirmPwd) {

        // The order of checks: all filled, old matches the stored password, new equals confirm,
        // new differs from old, then the format rule in isValidPassword.
        if (!StringUtils.isEmpty(pwd) && !StringUtils.isEmpty(newPwd) && !StringUtils.isEmpty(conFirmPwd)) {
            // The old password is checked locally against the one UserController holds, before any
            // request is made.
            if (!UserController.getInstance().getUserPassword(getApplicationContext()).equals(pwd)) {
                ToastUtil.showToast(getApplicationContext(), R.string.valid_password_not_correct);
            } else if (!newPwd.equals(conFirmPwd)) {
                ToastUtil.showToast(getApplicationContext(), R.string.valid_confirm_password_fail);
            } else if(pwd.equals(newPwd)){
                ToastUtil.showToast(getApplicationContext(), R.string.valid_password_and_new_passwprd_not_same);
            }else if(!StringUtils.isValidPassword(newPwd)){
                ToastUtil.showToast(getApplicationContext(), R.string.valid_password_fail);
            }else {
                new BaseNetworkTask(getLoadingView(), this, true) {

                    @Override
                    protected JiaYuHttpResponse onWorking() {
                        // The server receives all three values, the confirm value included, even
                        // though they were already compared locally.
                        return UserController.getInstance().modPasswordByNor(UserController.getInstance().getUserInfo(getApplicationContext()).mer_session_id, pwd, newPwd, conFirmPwd);
                    }

                    @Override
                    protected void onFinish(JiaYuHttpResponse response, boolean success) {
                        if (success) {
                            ToastUtil.showToast(getApplicationContext(), R.string.toast_change_pwd_success);
                            // The new password is stored only after server success; on failure
                            // nothing is saved and the screen stays open.
                            PrefUtil.getInstance(getApplicationContext()).saveUserPwd(newPwd);
                            finish();
                        }
                    }
                }.execute();
            }
        } else {
            // One toast covers any combination of empty fields.
            ToastUtil.showToast(getApplicationContext(), R.string.valid_password_and_new_passwprd_not_null);
        }

    }
}
