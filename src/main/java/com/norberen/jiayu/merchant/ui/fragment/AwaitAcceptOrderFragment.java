/*
 * Shows a paged, pull-to-refresh list of jobs for the signed-in merchant and lets each row be
 * quoted or deleted. loadData is the only method that fills the shared mDataSet. Pulling down, a
 * successful deletion or a posted "quote_price_success" string resets page to 1 and replaces the
 * rows, while pulling up advances page and appends. The adapter is created in onCreate and the
 * list view in onCreateView, and both read mDataSet, so onCreate must run first. Button A on a
 * row, and a tap on most rows, open QuotePriceActivity with the job id and the MODIFY flag.
 */
package com.norberen.jiayu.merchant.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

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
import com.norberen.jiayu.merchant.ui.LoadingView;
import com.norberen.jiayu.merchant.ui.activity.QuotePriceActivity;
import com.norberen.jiayu.merchant.ui.adapter.AllOrderListviewAdapter;
import com.norberen.jiayu.merchant.ui.adapter.AwaitAcceptListviewAdapter;
import com.norberen.jiayu.merchant.ui.view.pulltorefresh.PullToRefreshBase;
import com.norberen.jiayu.merchant.ui.view.pulltorefresh.PullToRefreshListView;
import com.norberen.jiayu.merchant.utils.StringUtils;
import com.norberen.jiayu.merchant.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AwaitAcceptOrderFragment extends BaseFragment {

	private LoadingView loadingView;
	private RelativeLayout relativeLayout;
	private PullToRefreshListView mRlv;
	private List<JobModel> mDataSet;// 数据
	private AwaitAcceptListviewAdapter mAdapter;// 适配器
	/**
	 * Page number sent with the next request. It starts at 1, is moved by the refresh callbacks,
	 * and is rolled back when an appended load fails.
	 */
	private int page = 1;
	private int count;
	/**
	 * Intent extra key under which true is passed to QuotePriceActivity.
	 */
	public static String MODIFY = "modify";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registering lets onEventMainThread receive posted strings. It is undone in onDestroy, so
		// the fragment stays subscribed while its view is torn down and rebuilt.
		EventBus.getDefault().register(this);
		mDataSet = new ArrayList<>();
		mAdapter = new AwaitAcceptListviewAdapter(getActivity(), mDataSet,
				new AllOrderListviewAdapter.MyOnClickListener() {
					@Override
					public void onClick(View v, int position) {

						// Here position is the adapter's own index, so it is used on mDataSet
						// directly, with no header offset.
						switch (v.getId()) {
						case R.id.tvButtonA:// 报价
							Intent intent = new Intent(getActivity(),
									QuotePriceActivity.class);
							intent.putExtra(
									"BUNDLE_KEY_QUOTE_PRICE",
									mDataSet.get(position).id);
							intent.putExtra(MODIFY, true);
							startActivity(intent);
							break;
						case R.id.tvButtonB:// 删除
							// Rows whose demand_status is "0" remove the merchant's offer price;
							// any other status deletes the job itself.
							if (!mDataSet.get(position).demand_status
									.equals("0")) {
								delJob(mDataSet.get(position).id);
							} else {
								delOfferPrice(mDataSet.get(position).id);
							}
							break;
						}
					}
				});
	}

	/**
	 * Removes the merchant's price offer for the given job id. The success toast appears only on
	 * success, but page 1 is reloaded in either case.
	 */
	private void delOfferPrice(final String id) {

		new BaseNetworkTask(getActivity(), true) {
			@Override
			protected void onFinish(JiaYuHttpResponse response, boolean success) {

				if (success) {
					ToastUtil.showToast(getActivity(),
							R.string.toast_delete_offer_price_success);
				}
				page = 1;
				loadData(false);
			}

			@Override
			protected JiaYuHttpResponse onWorking() {
				return JobsController.delOfferPrice(UserController.getInstance()
						.getUserInfo(getActivity()).mer_session_id, id);
			}
		}.execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		relativeLayout = (RelativeLayout) inflater.inflate(
				R.layout.ll_v_common_rlv_, container, false);
		mRlv = (PullToRefreshListView) relativeLayout.findViewById(R.id.rlv);
		loadingView = new LoadingView(relativeLayout);
		mRlv.setAdapter(mAdapter);
		// BOTH turns on pull-down to refresh and pull-up to load the next page.
		mRlv.setMode(PullToRefreshBase.Mode.BOTH);
		mRlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				page = 1;
				loadData(false);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Example: with pages 1 and 2 shown, page becomes 3 and loadData(true) appends its
				// rows; if that request fails, loadData puts page back to 2.
				page = page + 1;
				loadData(true);
			}
		});
		mRlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The pull-to-refresh list places a header row above the data, so item position
				// maps to mDataSet index position - 1. Rows with demand_status "1" or "2" ignore
				// the tap.
				if (!mDataSet.get(position - 1).demand_status.equals("1")
						&& !mDataSet.get(position - 1).demand_status
								.equals("2")) {

					Intent intent = new Intent(getActivity(),
							QuotePriceActivity.class);
					intent.putExtra("BUNDLE_KEY_QUOTE_PRICE",
							mDataSet.get(position - 1).id);
					intent.putExtra(MODIFY, true);
					startActivity(intent);
				}

			}
		});
		loadData(false);
		return relativeLayout;
	}

	/**
	 * showLoading also acts as the append flag: true keeps the existing rows and adds the fetched
	 * page, false clears mDataSet first. The request runs in onWorking and the list is updated in
	 * onFinish.
	 */
	public void loadData(final boolean showLoading) {
		BaseNetworkTask baseNetworkTask = new BaseNetworkTask(loadingView,
				showLoading) {

			@Override
			protected void onFinish(
					com.norberen.jiayu.merchant.network.JiaYuHttpResponse response,
					boolean success) {

				if (success) {
					JsonParser jsonParser = new JsonParser();
					JsonObject jsonObject = jsonParser.parse(response.response)
							.getAsJsonObject();

					// A response without "list" leaves mDataSet as it was, but the adapter is
					// still notified.
					if (jsonObject.has("list")) {
						JsonArray jsonArray = jsonObject
								.getAsJsonArray("list");
						if (!showLoading) {
							mDataSet.clear();
						}
						Type listType = new TypeToken<ArrayList<JobModel>>() {
						}.getType();
						Gson gson = new Gson();
						List<JobModel> listData = gson.fromJson(jsonArray,
								listType);
						for (int i = 0; i < listData.size(); i++) {
							mDataSet.add(listData.get(i));
						}

					}
					mAdapter.notifyDataSetChanged();
				} else if (showLoading) {
					page = page - 1;// 没有加载到，下次还加载这一页
				}
				// When no rows are left to show, the loading view switches to the no-data message.
				// onRefreshComplete then ends the pull gesture whether the load succeeded or
				// failed.
				if (mDataSet.size() == 0) {
					loadingView.setStatus(R.string.promote_no_data, 1);
				}
				mRlv.onRefreshComplete();
			}

			@Override
			protected JiaYuHttpResponse onWorking() {
				// Requests the current page with ten rows per page and type "2", using the stored
				// merchant session id.
				return JobsController.getInstance().getJobs(UserController
						.getInstance().getUserInfo(getActivity()).mer_session_id, page, 10, "2");
			}
		};
		baseNetworkTask.execute();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * EventBus calls this on the main thread for any posted String; only "quote_price_success"
	 * reloads from page 1.
	 */
	public void onEventMainThread(String msg) {

		if (msg.equals("quote_price_success")) {
			page = 1;
			loadData(false);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 删除作业
	 * 
	 * @param id
	 */
	private void delJob(final String id) {

		// An empty id skips the request. After a deletion, page 1 is reloaded only if it
		// succeeded.
		if (!StringUtils.isEmpty(id)) {

			BaseNetworkTask baseNetworkTask = new BaseNetworkTask(
					getActivity(), true) {

				@Override
				protected JiaYuHttpResponse onWorking() {
					return JobsController.getInstance().delJobs(
							UserController
									.getInstance()
									.getUserInfo(getActivity()).mer_session_id,
							id);
				}

				@Override
				protected void onFinish(JiaYuHttpResponse response,
						boolean success) {

					if (success) {
						ToastUtil.showToast(getActivity(),
								R.string.toast_delete_demand_success);
						page = 1;
						loadData(false);
					}
				}
			};
			baseNetworkTask.execute();
		}
	}
}
