/*
 * Shows the signed-in merchant's reward page: a header with day, month and total sales counts and
 * earnings plus a rule text, above a paged list of reward entries in a pull-to-refresh list.
 * initialize builds the header and the list and wires pull-down to reload page 1 and pull-up to
 * fetch the next page. Both gestures and the first load from onCreate go through loadData, which
 * requests the current page and refills the header on every successful response. The page field is
 * shared between the listener and loadData, so it must be set before loadData is called.
 */
package com.norberen.jiayu.merchant.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.controller.UserController;
import com.norberen.jiayu.merchant.network.BaseNetworkTask;
import com.norberen.jiayu.merchant.network.JiaYuHttpResponse;
import com.norberen.jiayu.merchant.persistence.RewardDataModel;
import com.norberen.jiayu.merchant.persistence.RewardSubDataModel;
import com.norberen.jiayu.merchant.ui.adapter.MyRewardListviewAdapter;
import com.norberen.jiayu.merchant.ui.view.pulltorefresh.PullToRefreshBase;
import com.norberen.jiayu.merchant.ui.view.pulltorefresh.PullToRefreshListView;
import com.norberen.jiayu.merchant.utils.RMBFormatUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的奖励界面
 */
public class MyRewardActivity extends BaseActivity {

    /*----------------- Variable ---------------------*/

	private PullToRefreshListView rlv;
	private MyRewardListviewAdapter mAdapter;
	/**
	 * Backs the adapter; this one list instance is cleared and refilled in place, so the adapter
	 * sees each change once notifyDataSetChanged is called.
	 */
	private List<RewardSubDataModel> mDataSet;
	/** 当前加载的页数 */
	private int page = 1;

	private TextView tvRewardThisMonth;
	private TextView tvDaySellOff;
	private TextView tvDayEarn;
	private TextView tvMonthSellOff;
	private TextView tvMonthEarn;
	private TextView tvYearSellOff;
	private TextView tvYearEarn;
	/** 奖励规则说明 */
	private TextView tvTips;

    /*----------------- Function ---------------------*/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getTitleBar().setTitle(R.string.my_reward);
		initialize();
		// initialize must run first because onFinish writes into the header views and the data set
		// created there.
		loadData(false);
	}

	@Override
	public int getLayoutId() {
		return R.layout.v_common_rlv;
	}

	private void initialize() {
		rlv = (PullToRefreshListView) findViewById(R.id.rlv);
		// Inflated without a parent and added below with addHeaderView, so it scrolls as part of
		// the list and takes up list positions ahead of the reward rows.
		View header = LayoutInflater.from(this).inflate(R.layout.cp_my_reward_header, null);
		tvRewardThisMonth = (TextView) header.findViewById(R.id.tvRewardThisMonth);
		tvDaySellOff = (TextView) header.findViewById(R.id.tvDaySellOff);
		tvDayEarn = (TextView) header.findViewById(R.id.tvDayEarn);
		tvMonthSellOff = (TextView) header.findViewById(R.id.tvMonthSellOff);
		tvMonthEarn = (TextView) header.findViewById(R.id.tvMonthEarn);
		tvYearSellOff = (TextView) header.findViewById(R.id.tvYearSellOff);
		tvYearEarn = (TextView) header.findViewById(R.id.tvYearEarn);
		tvTips = (TextView) header.findViewById(R.id.tvTips);
		rlv.getRefreshableView().addHeaderView(header);

		mDataSet = new ArrayList<RewardSubDataModel>();
		mAdapter = new MyRewardListviewAdapter(this, mDataSet);
		rlv.setAdapter(mAdapter);
		// BOTH enables pulling down at the top and pulling up at the bottom, which drive the two
		// callbacks below.
		rlv.setMode(PullToRefreshBase.Mode.BOTH);
		rlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A refresh always restarts from page 1 and passes isLoadMore false, so the rows
				// are replaced instead of appended.
				page = 1;
				loadData(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Incremented before the request; if it fails, onFinish steps it back so the next
				// pull-up retries the same page. E.g. with page 2 loaded, a pull-up asks for page
				// 3, and on failure page returns to 2.
				page++;
				loadData(true);
			}
		});
	}

	/**
	 * 填充奖励统计（天、月、合计）
	 */
	private void fillHeader(RewardDataModel model) {
		tvRewardThisMonth.setText(RMBFormatUtil.getDoubleString(model.reward));
		// The counts are cast to long so that any fractional part is dropped; e.g. 12.0 is shown
		// as 12.
		tvDaySellOff.setText(String.valueOf((long) model.day_num));
		tvDayEarn.setText(RMBFormatUtil.getDoubleString(model.day_price));
		tvMonthSellOff.setText(String.valueOf((long) model.month_num));
		tvMonthEarn.setText(RMBFormatUtil.getDoubleString(model.month_price));
		tvYearSellOff.setText(String.valueOf((long) model.total_num));
		tvYearEarn.setText(RMBFormatUtil.getDoubleString(model.total_price));
		tvTips.setText(model.ruletext);
	}

	/**
	 * 获取奖励数据
	 *
	 * @param isLoadMore 是否加载更多
	 */
	private void loadData(final boolean isLoadMore) {
		new BaseNetworkTask(getLoadingView(), this, isLoadMore) {

			@Override
			protected JiaYuHttpResponse onWorking() {
				// Fixed page size of 10; the session id is read from the stored user info at the
				// time of each request.
				return UserController.getInstance().loadMyReward(page, 10,
						UserController.getInstance().getUserInfo(getApplicationContext()).mer_session_id);
			}

			@Override
			protected void onFinish(JiaYuHttpResponse response, boolean success) {
				if (success) {
					// The whole response body is one object that holds both the header figures and
					// this page's entries.
					RewardDataModel model = new Gson().fromJson(response.response, RewardDataModel.class);
					fillHeader(model);
					// A first load or a refresh drops the old rows; a load-more appends to them.
					if (!isLoadMore) {
						mDataSet.clear();
					}
					mDataSet.addAll(model.list);
					mAdapter.notifyDataSetChanged();
				} else if (isLoadMore) {
					// Only a failed load-more rolls the page back; a failed refresh leaves page at
					// 1.
					page--;
				}
				// Reached whether or not the request succeeded, so the pull indicator is always
				// stopped.
				rlv.onRefreshComplete();
			}
		}.execute();
	}
}
