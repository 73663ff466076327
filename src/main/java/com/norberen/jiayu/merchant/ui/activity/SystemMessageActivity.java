/*
 * Shows every system message from SystemMessageController in a pull-to-refresh list, loaded once
 * when the screen is created.
 */
package com.norberen.jiayu.merchant.ui.activity;

import android.os.Bundle;

import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.controller.SystemMessageController;
import com.norberen.jiayu.merchant.persistence.SystemMessageModel;
import com.norberen.jiayu.merchant.ui.adapter.SystemMessageListViewAdapter;
import com.norberen.jiayu.merchant.ui.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class SystemMessageActivity extends BaseActivity {

	private List<SystemMessageModel> data;
	private PullToRefreshListView rlv;
	private SystemMessageListViewAdapter smlva;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getTitleBar().setTitle(R.string.system_message);
		initialize();
		// Runs on the main thread after initialize has created data and the adapter; the adapter
		// shares this list, so notifying is enough to show it.
		data.addAll(SystemMessageController.getInstance().getAllSystemMessageList(getApplicationContext()));
		smlva.notifyDataSetChanged();
	}

	private void initialize() {
		data = new ArrayList<>();
		rlv = (PullToRefreshListView) findViewById(R.id.rlv);
		smlva = new SystemMessageListViewAdapter(this, data);
		rlv.setAdapter(smlva);
	}

	@Override
	public int getLayoutId() {
		return R.layout.v_common_rlv;
	}

}
