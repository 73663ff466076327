/*
 * Settings screen with rows that open the password, phone rebind and about screens, show and clear
 * the cache size, and log out. initialize finds the rows and sends every click to onClick, which
 * switches on the view id. Clearing the cache reads the size again to refresh the label. Logging
 * out clears the user through UserController, opens the login screen and closes this one.
 */
package com.norberen.jiayu.merchant.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.controller.UserController;
import com.norberen.jiayu.merchant.utils.CacheManager;

public class SystemSettingsActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout llChangePwd;
	private LinearLayout llChangeCellPhone;
	private LinearLayout llAbout;
	private LinearLayout llClearCache;
	private TextView tvLogout;
	private TextView tvCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getTitleBar().setTitle(R.string.system_settings);
		initialize();
	}

	@Override
	public int getLayoutId() {
		return R.layout.ac_system_settings;
	}

	private void initialize() {
		llChangePwd = (LinearLayout) findViewById(R.id.llChangePwd);
		llChangeCellPhone = (LinearLayout) findViewById(R.id.llChangeCellPhone);
		llAbout = (LinearLayout) findViewById(R.id.llAbout);
		llClearCache = (LinearLayout) findViewById(R.id.llClearCache);
		tvLogout = (TextView) findViewById(R.id.tvLogout);
		tvCache = (TextView) findViewById(R.id.cache);
		// If the size cannot be read, the error is printed and the label keeps its layout text.
		try {
			tvCache.setText(CacheManager.getTotalCacheSize(getApplicationContext()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		llChangePwd.setOnClickListener(this);
		llChangeCellPhone.setOnClickListener(this);
		llAbout.setOnClickListener(this);
		llClearCache.setOnClickListener(this);
		tvLogout.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.llChangePwd:
			startActivity(new Intent(this, ChangePasswordActivity.class));
			break;
		case R.id.llChangeCellPhone:
			startActivity(new Intent(this, RebindCellphoneActivity.class));
			break;
		case R.id.llAbout:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.llClearCache:
			// The size is read again after clearing, so the label shows what is left.
			CacheManager.clearAllCache(getApplicationContext());
			try {
				tvCache.setText(CacheManager.getTotalCacheSize(getApplicationContext()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.tvLogout:
			// The user is logged out before the login screen starts, so it opens with no stored
			// session.
			UserController.getInstance().logout(getApplicationContext());
			startActivity(new Intent(this, LoginActivity.class));
			// Closes settings so Back from the login screen does not return here.
			finish();
			break;

		}

	}

}
