/*
 * Password management menu with two entries: tvMod opens PasswordManagementActivity and tvForget
 * opens ForgetSecPwdActivity.
 */
package com.norberen.jiayu.merchant.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norberen.jiayu.merchant.R;

public class PasswordActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvMod;
    private TextView tvForget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle(R.string.password_management);
        initialize();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ac_pwd;
    }

    /**
     * Both text views use this activity as their click listener, so their taps arrive in onClick.
     */
    private void initialize() {

        tvMod = (TextView) findViewById(R.id.tvMod);
        tvForget = (TextView) findViewById(R.id.tvForget);
        tvMod.setOnClickListener(this);
        tvForget.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both views registered in initialize match a case below, so each tap sets cls and starts
        // exactly one activity.
        Class cls = null;
        switch (v.getId()) {
            case R.id.tvMod:
                cls = PasswordManagementActivity.class;
                break;
            case R.id.tvForget:
                cls = ForgetSecPwdActivity.class;
                break;
        }

        Intent intent = new Intent(this, cls);

        startActivity(intent);
    }
}
