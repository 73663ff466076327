/*
 * Shows the merchant's orders in a pull-to-refresh list that pages data in from the server, and
 * lets the user delete an order or open its detail screen. Pulling down resets page to 1 and
 * replaces the rows; pulling up raises page and appends, and a failed append undoes that rise. The
 * same mDataSet instance is shared with the adapter and filled in place, then the adapter is
 * notified. Deletion is limited to one request at a time by threadIsRunning, and a successful
 * delete reloads from the first page.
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
import com.norberen.jiayu.merchant.controller.OrdersController;
import com.norberen.jiayu.merchant.controller.UserController;
import com.norberen.jiayu.merchant.network.BaseNetworkTask;
import com.norberen.jiayu.merchant.network.JiaYuHttpResponse;
import com.norberen.jiayu.merchant.persistence.OrderModel;
import com.norberen.jiayu.merchant.ui.LoadingView;
import com.norberen.jiayu.merchant.ui.activity.OrderDetailActivity;
import com.norberen.jiayu.merchant.ui.adapter.AllOrderListviewAdapter;
import com.norberen.jiayu.merchant.ui.view.pulltorefresh.PullToRefreshBase;
import com.norberen.jiayu.merchant.ui.view.pulltorefresh.PullToRefreshListView;
import com.norberen.jiayu.merchant.utils.DebugUtil;
import com.norberen.jiayu.merchant.utils.StringUtils;
import com.norberen.jiayu.merchant.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AllOrderFragment extends BaseFragment {
	private LoadingView loadingView;
	private List<OrderModel> mDataSet;
	private AllOrderListviewAdapter mAdapter;
	private PullToRefreshListView mRlv;

	private int page = 1;// 当前加载的页数
	/**
	 * Set from the response's count field on each successful load that includes it.
	 */
	private int count;
	/** 网络线程是否在工作，只允许唯一一个网络线程存在 */
	private boolean threadIsRunning;
	private RelativeLayout relativeLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mDataSet = new ArrayList<OrderModel>();
		// The adapter reports the tapped child view and its row; only the tvButtonB view triggers
		// a delete.
		mAdapter = new AllOrderListviewAdapter(getActivity(), mDataSet, new AllOrderListviewAdapter.MyOnClickListener() {

			@Override
			public void onClick(View view, int position) {
				switch (view.getId()) {
					case R.id.tvButtonB:
						// Here position indexes mDataSet directly, unlike the item click handler
						// below, which subtracts one.
						delOrder(mDataSet.get(position).order_no);
						break;

					default:
						break;
				}
			}
		});
	}

	/**
	 * 删除订单
	 */
	private void delOrder(final String order_no) {
		// Only one delete may be in flight; a second tap meanwhile just shows a busy toast. List
		// loads do not check this flag.
		if (threadIsRunning) {
			ToastUtil.showToast(getActivity(), R.string.promote_network_busy_please_wait);
			return;
		}
		// A blank order number returns before the flag is set, so no request is sent and later
		// deletes still work.
		if (StringUtils.isEmpty(order_no)) {
			return;
		}
		threadIsRunning = true;
		new BaseNetworkTask(true) {

			@Override
			protected JiaYuHttpResponse onWorking() {
				return OrdersController.getInstance().delOrder(UserController.getInstance().getUserInfo(getActivity()).mer_session_id, order_no);
			}

			@Override
			protected void onFinish(JiaYuHttpResponse response, boolean success) {
				// Cleared on success and failure alike so the next delete is allowed.
				threadIsRunning = false;
				if (success) {
					ToastUtil.showToast(getActivity(), R.string.toast_delete_order_success);
					// Returning to page 1 with replace mode drops any extra pages already loaded
					// and refetches the first page.
					page = 1;
					loadData(false);
				}
			}
		}.execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		relativeLayout = (RelativeLayout) inflater.inflate(R.layout.ll_v_common_rlv_, container, false);
		mRlv = (PullToRefreshListView) relativeLayout.findViewById(R.id.rlv);
		loadingView = new LoadingView(relativeLayout);

		// BOTH enables pull-down refresh and pull-up loading of the next page.
		mRlv.setMode(PullToRefreshBase.Mode.BOTH);
		mRlv.setAdapter(mAdapter);
		mRlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				loadData(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page is raised before the request; onFinish lowers it again if the request
				// fails.
				page++;
				loadData(true);
			}
		});
		mRlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
				Bundle bundle = new Bundle();
				// The handler treats list position 1 as the first order, hence the offset into
				// mDataSet.
				bundle.putSerializable("OrderModel", mDataSet.get(position - 1));
				DebugUtil.o(new Gson().toJson(mDataSet.get(position - 1)));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		// Every new view starts with a replace-mode load of the current page, which is 1 unless an
		// earlier pull changed it.
		loadData(false);

		return relativeLayout;
	}

	/**
	 * reload true appends the fetched page; false replaces the rows, but only once a response with
	 * a list arrives.
	 */
	public void loadData(final boolean reload) {
		new BaseNetworkTask(loadingView, reload) {

			@Override
			protected void onFinish(JiaYuHttpResponse response, boolean success) {
				if (success) {
					JsonParser parse = new JsonParser();
					// A successful response must be a JSON object; its optional list array holds
					// the orders.
					JsonObject jsonObject = parse.parse(response.response).getAsJsonObject();
					if (jsonObject.has("count")) {
						count = jsonObject.get("count").getAsInt();
					}
					if (jsonObject.has("list")) {
						JsonArray resultArray = jsonObject.getAsJsonArray("list");
						Type type = new TypeToken<ArrayList<OrderModel>>() {
						}.getType();
						List<OrderModel> listData = new Gson().fromJson(resultArray, type);
						if (!reload) {
							// Clearing happens only after new data has arrived, so a failed
							// refresh keeps the old rows on screen.
							mDataSet.clear();
						}
						mDataSet.addAll(listData);
					}

					mAdapter.notifyDataSetChanged();
				} else if (reload) {
					// E.g. a pull-up that moved page from 2 to 3 and then failed returns it to 2,
					// so the next pull asks for page 3 again.
					page--;// 没有加载到，下次还加载这一页
				}
				// The empty-state message appears whenever the list ends up empty, including after
				// a failed first load.
				if (mDataSet.size() == 0) {
					loadingView.setStatus(R.string.promote_no_data, 1);
				}
				// Called on every outcome so the pull indicator never stays spinning.
				mRlv.onRefreshComplete();
			}

			@Override
			protected JiaYuHttpResponse onWorking() {
				// The page field is read when the request runs, so it reflects the increment or
				// reset made just before execute.
				return OrdersController.getInstance().getOrders(UserController.getInstance().getUserInfo(getActivity()).mer_session_id,
						page, "2");
			}
		}.execute();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
