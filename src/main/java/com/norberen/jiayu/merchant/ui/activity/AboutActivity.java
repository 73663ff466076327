/*
 * About screen. It shows the app's version as "V" plus the installed versionName, and opens the
 * feedback or contact screen when the matching row is tapped. The activity is the click listener
 * for both rows, and onClick routes taps by view id.
 */
package com.norberen.jiayu.merchant.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norberen.jiayu.merchant.R;

/**
 * 关于界面（版本号、意见反馈、联系我们）
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    /*----------------- Variable ---------------------*/

	private TextView tvVersionInfo;
	private LinearLayout llFeedbacek;
	private LinearLayout llContactUs;

    /*----------------- Function ---------------------*/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getTitleBar().setTitle(R.string.about_caryu);
		initialize();
	}

	@Override
	public int getLayoutId() {
		return R.layout.ac_about;
	}

	private void initialize() {
		tvVersionInfo = (TextView) findViewById(R.id.tvVersionInfo);
		llFeedbacek = (LinearLayout) findViewById(R.id.llFeedbacek);
		llContactUs = (LinearLayout) findViewById(R.id.llContactUs);

		try {
			// The lookup is made on this app's own package name. If it throws, the error is only
			// logged and the version label keeps its layout text.
			tvVersionInfo.setText("V" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		llFeedbacek.setOnClickListener(this);
		llContactUs.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Ids other than the two registered rows fall to default and do nothing.
		switch (v.getId()) {
		case R.id.llFeedbacek:
			startActivity(new Intent(this, FeedBackActivity.class));
			break;
		case R.id.llContactUs:
			startActivity(new Intent(this, ContactActivity.class));
			break;
		default:
			break;
		}
	}
}
