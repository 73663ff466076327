/*
 * Reports another user, whose account comes in the BUNDLE_KEY_TARGET_JID intent extra, under one
 * of seven categories. The radio group keeps type in step with the chosen button, and the submit
 * button sends it. Together with the current session id and the target, the server receives the
 * type as a string. On success a toast is shown and the screen closes; on failure it stays open.
 */
package com.norberen.jiayu.merchant.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.controller.UserController;
import com.norberen.jiayu.merchant.network.BaseNetworkTask;
import com.norberen.jiayu.merchant.network.JiaYuHttpResponse;
import com.norberen.jiayu.merchant.utils.ToastUtil;

/**
 * 举报
 * 
 */
public class ReportActivity extends BaseActivity {
	public static final String BUNDLE_KEY_TARGET_JID = "BUNDLE_KEY_TARGET_JID";

	/**
	 * Read once in onCreate and sent as is; it is null if the extra was not supplied.
	 */
	public String mTargetJid; // 被举报的用户的账号
	private TextView tvPromote; // 提示信息（为保证有效处理举报和方便调查举报情况，请填写真实、完整的举报资料，举报经核实，情节属实的，平台将视严重程度采取履行举报奖励、处罚被举报商家等措施。）
	private RadioGroup rgType; // 举报类型选项组
	private LinearLayout llSubmit; // 确认举报按钮
	/**
	 * Starts at 1 to match rbPornography, which initialize checks before the listener is attached.
	 */
	private int type = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getTitleBar().setTitle(R.string.report);
		mTargetJid = getIntent().getStringExtra(BUNDLE_KEY_TARGET_JID);
		initialize();
	}

	@Override
	public int getLayoutId() {
		return R.layout.ac_report;
	}

	private void initialize() {
		tvPromote = (TextView) findViewById(R.id.tvPromote);
		rgType = (RadioGroup) findViewById(R.id.rgType);
		llSubmit = (LinearLayout) findViewById(R.id.llSubmit);

		// Checking before the listener is set means no change event fires for the default; type is
		// already 1.
		rgType.check(R.id.rbPornography);
		rgType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rbPornography:
					type = 1;
					break;
				case R.id.rbViolence:
					type = 2;
					break;
				case R.id.rbReactionary:
					type = 3;
					break;
				case R.id.rbAdvertising:
					type = 4;
					break;
				case R.id.rbHarassment:
					type = 5;
					break;
				case R.id.rbFakeInfo:
					type = 6;
					break;
				case R.id.rbMisc:
					type = 7;
					break;
				// An unknown id leaves the previous type in place.
				default:
					break;
				}
			}
		});
		llSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reportUser(type);
			}
		});
	}

	/**
	 * The parameter shadows the field, so the request sends the value captured at click time. The
	 * session id is looked up on the worker side when the task runs.
	 */
	public void reportUser(final int type) {
		new BaseNetworkTask(getLoadingView(), true) {
			@Override
			protected void onFinish(JiaYuHttpResponse result, boolean success) {
				if (success) {
					ToastUtil.showToast(getApplicationContext(),
							R.string.promote_report_success);
					finish();
				}
			}

			@Override
			protected JiaYuHttpResponse onWorking() {
				return UserController.getInstance().reportUser(
						UserController.getInstance()
								.getUserInfo(getApplicationContext())
								.mer_session_id, mTargetJid,
						String.valueOf(type));
			}
		}.execute();
	}
}
