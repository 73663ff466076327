/*
 * Lists the demands this shop has not quoted yet (type "1"), ten per page, in a pull-to-refresh
 * list. Pull-down resets page to 1 and replaces the data. Pull-up increments page and appends.
 * Both call loadData, whose task fetches in onWorking and merges the "list" array in onFinish.
 * Tapping a row opens QuotePriceActivity with that demand's id. A "quote_price_success" string on
 * EventBus reloads from page 1.
 */
package com.norberen.jiayu.merchant.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.controller.JobsController;
import com.norberen.jiayu.merchant.controller.UserController;
import com.norberen.jiayu.merchant.network.BaseNetworkTask;
import com.norberen.jiayu.merchant.network.JiaYuHttpResponse;
import com.norberen.jiayu.merchant.persistence.JobModel;
import com.norberen.jiayu.merchant.ui.adapter.JobsListviewAdapter;
import com.norberen.jiayu.merchant.ui.view.pulltorefresh.PullToRefreshBase;
import com.norberen.jiayu.merchant.ui.view.pulltorefresh.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 找作业界面（用户发布的、本店尚未报价的需求）
 */
public class JobsActivity extends BaseActivity {

    /*----------------- Variable ---------------------*/

	private PullToRefreshListView rlv;
	/**
	 * The adapter shares mDataSet, so the list must be changed in place and then notified, never
	 * replaced.
	 */
	private JobsListviewAdapter mAdapter;
	private List<JobModel> mDataSet;
	/** 当前加载的页数 */
	private int page = 1;

    /*----------------- Function ---------------------*/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getTitleBar().setTitle(R.string.look_4_jobs);
		// Registration is undone in onDestroy. Events are delivered to the public
		// onEventMainThread method.
		EventBus.getDefault().register(this);
		initialize();
		loadData(false);
	}

	@Override
	public int getLayoutId() {
		return R.layout.v_common_rlv;
	}

	private void initialize() {
		rlv = (PullToRefreshListView) findViewById(R.id.rlv);
		mDataSet = new ArrayList<JobModel>();
		mAdapter = new JobsListviewAdapter(this, mDataSet);
		rlv.setAdapter(mAdapter);
		// BOTH enables pull-down refresh and pull-up load-more.
		rlv.setMode(PullToRefreshBase.Mode.BOTH);
		rlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				loadData(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				page++;
				loadData(true);
			}
		});
		rlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header rows shift positions. For example, with one header, position 1 is index 0
				// in mDataSet.
				int index = position - rlv.getRefreshableView().getHeaderViewsCount();
				Intent intent = new Intent(JobsActivity.this, QuotePriceActivity.class);
				intent.putExtra(QuotePriceActivity.BUNDLE_KEY_QUOTE_PRICE, mDataSet.get(index).id);
				startActivity(intent);
			}
		});
	}

	/**
	 * 获取需求列表
	 *
	 * @param isLoadMore 是否加载更多
	 */
	private void loadData(final boolean isLoadMore) {
		new BaseNetworkTask(getLoadingView(), this, isLoadMore) {

			@Override
			protected JiaYuHttpResponse onWorking() {
				// page is read when the task runs. Each request asks for 10 items of type "1".
				return JobsController.getInstance().getJobs(
						UserController.getInstance().getUserInfo(getApplicationContext()).mer_session_id, page, 10, "1");
			}

			@Override
			protected void onFinish(JiaYuHttpResponse response, boolean success) {
				if (success) {
					JsonParser parser = new JsonParser();
					// response.response holds the data JSON text, which must be an object.
					JsonObject jsonObject = parser.parse(response.response).getAsJsonObject();
					if (jsonObject.has("list")) {
						JsonArray jsonArray = jsonObject.getAsJsonArray("list");
						Type listType = new TypeToken<ArrayList<JobModel>>() {
						}.getType();
						List<JobModel> listData = new Gson().fromJson(jsonArray, listType);
						// A refresh clears the list first so the new page replaces it. If "list"
						// is absent, the data stays as it was.
						if (!isLoadMore) {
							mDataSet.clear();
						}
						mDataSet.addAll(listData);
					}
					mAdapter.notifyDataSetChanged();
				} else if (isLoadMore) {
					// Rolls back the increment, so the next pull-up retries the same page. For
					// example, if page 3 fails, page goes back to 2 and the next pull asks for 3
					// again.
					page--;// 没有加载到，下次还加载这一页
				}
				// Stops the refresh animation whether the call succeeded or not.
				rlv.onRefreshComplete();
				if (mDataSet.size() == 0) {
					getLoadingView().setStatus(R.string.promote_no_job, 7);
				}
			}
		}.execute();
	}

	/**
	 * Also receives other String events such as "CHAT_NEW_MESSAGE" from HXSDKHelper. Those are
	 * ignored here.
	 */
	public void onEventMainThread(String msg) {
		if (msg.equals("quote_price_success")) {
			page = 1;
			loadData(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
