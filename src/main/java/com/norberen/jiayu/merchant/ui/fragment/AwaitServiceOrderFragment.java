/*
 * Lists the merchant's orders of type "1" in a paged pull-to-refresh view with two row buttons.
 * One fetches the order's full detail and opens ConfirmOrderActivity with it; the other reports
 * the customer's refusal. loadData fills the shared mDataSet that the adapter built in onCreate
 * reads. Pull-down, a successful refusal, or a posted "confirm_order" or "user_faild" string
 * reloads page 1 and replaces the rows, while pull-up advances page and appends. Tapping a row
 * opens OrderDetailActivity with that row's OrderModel.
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
import com.norberen.jiayu.merchant.persistence.OrderDetail;
import com.norberen.jiayu.merchant.persistence.OrderModel;
import com.norberen.jiayu.merchant.ui.LoadingView;
import com.norberen.jiayu.merchant.ui.activity.ConfirmOrderActivity;
import com.norberen.jiayu.merchant.ui.activity.OrderDetailActivity;
import com.norberen.jiayu.merchant.ui.adapter.AllOrderListviewAdapter;
import com.norberen.jiayu.merchant.ui.view.pulltorefresh.PullToRefreshBase;
import com.norberen.jiayu.merchant.ui.view.pulltorefresh.PullToRefreshListView;
import com.norberen.jiayu.merchant.utils.DebugUtil;
import com.norberen.jiayu.merchant.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AwaitServiceOrderFragment extends BaseFragment {

	private LoadingView mLoadingView;
	private RelativeLayout mRelativeLayout;
	private PullToRefreshListView mRlv;

	/**
	 * Page number for the next request. Refreshes reset it to 1, pull-up increments it, and a
	 * failed append decrements it again.
	 */
	private int page = 1;

	private List<OrderModel> mDataSet;// 数据
	private AllOrderListviewAdapter mAdapter;// 适配器

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Undone in onDestroy, so events keep arriving across view rebuilds while the fragment
		// lives.
		EventBus.getDefault().register(this);

		mDataSet = new ArrayList<>();
		mAdapter = new AllOrderListviewAdapter(getActivity(), mDataSet,
				new AllOrderListviewAdapter.MyOnClickListener() {
					@Override
					public void onClick(View v, int position) {
						// Button positions are adapter indexes and map straight onto mDataSet.
						switch (v.getId()) {
						case R.id.tvButtonA:
							loadOrderDetail(mDataSet.get(position).order_no);
							break;
						case R.id.tvButtonB:
							userFail(mDataSet.get(position).order_no);
							break;
						}
					}
				});
	}

	/**
	 * 加载订单详情并打开确认订单页面
	 * 
	 * @param order_no
	 */
	private void loadOrderDetail(final String order_no) {

		// Runs with showLoading false, and on failure nothing opens. The parsed OrderDetail
		// travels as an intent extra under "OrderDetail".
		new BaseNetworkTask(getActivity(), false) {

			@Override
			protected JiaYuHttpResponse onWorking() {
				return OrdersController.getInstance().getOrderDetails(
						UserController.getInstance().getUserInfo(getActivity()).mer_session_id, order_no);
			}

			@Override
			protected void onFinish(JiaYuHttpResponse response, boolean success) {
				
				if (success) {
					OrderDetail orderDetail = OrderDetail.fromJsonModel(response.response);
					
					Intent intent = new Intent(getActivity(), ConfirmOrderActivity.class);
					intent.putExtra("OrderDetail",orderDetail);
					startActivity(intent);
				}
			}
		}.execute();
	}

	/**
	 * 确认客户拒单
	 * 
	 * @param order_no
	 */
	private void userFail(final String order_no) {

		// On success, shows a toast and reloads from page 1; on failure the list is left
		// unchanged.
		new BaseNetworkTask(getActivity(), false) {

			@Override
			protected void onFinish(JiaYuHttpResponse response, boolean success) {

				if (success) {
					ToastUtil.showToast(getActivity(), R.string.toast_confirm_user_failed);
					page = 1;
					loadData(false);
				}
			}

			@Override
			protected JiaYuHttpResponse onWorking() {
				return OrdersController.getInstance().userFaild(UserController.getInstance().getUserInfo(getActivity()).mer_session_id, order_no);
			}
		}.execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		mRelativeLayout = (RelativeLayout) inflater.inflate(R.layout.ll_v_common_rlv_, container, false);
		mRlv = (PullToRefreshListView) mRelativeLayout.findViewById(R.id.rlv);
		mLoadingView = new LoadingView(mRelativeLayout);
		mRlv.setAdapter(mAdapter);
		mRlv.setMode(PullToRefreshBase.Mode.BOTH);
		mRlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				page = 1;
				loadData(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Example: page 2 becomes 3 and its rows are appended; if the load fails, page
				// returns to 2 so the next pull-up asks for 3 again.
				page = page + 1;
				loadData(true);
			}
		});

		mRlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
				Bundle bundle = new Bundle();
				// The subtraction skips the header row the pull-to-refresh list adds above the
				// data. OrderModel goes into the Bundle as a Serializable.
				bundle.putSerializable("OrderModel", mDataSet.get(position - 1));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		loadData(false);
		return mRelativeLayout;
	}
	/**
	 * showLoading also acts as the append flag: false replaces mDataSet with the fetched page,
	 * true adds to it. onFinish handles the result, and onRefreshComplete ends the pull gesture in
	 * every case.
	 */
	public void loadData(final boolean showLoading) {
		BaseNetworkTask baseNetworkTask = new BaseNetworkTask(mLoadingView, showLoading) {
			@Override
			protected void onFinish(
					com.norberen.jiayu.merchant.network.JiaYuHttpResponse response,
					boolean success) {
				if (success) {
					JsonParser jsonParser = new JsonParser();
					JsonObject jsonObject = jsonParser.parse(response.response)
							.getAsJsonObject();

					if (jsonObject.has("list")) {
						JsonArray jsonArray = jsonObject.getAsJsonArray("list");
						Type listType = new TypeToken<ArrayList<OrderModel>>() {
						}.getType();
						Gson gson = new Gson();
						List<OrderModel> listData = gson.fromJson(jsonArray,
								listType);
						
						DebugUtil.e(listData.size() + "listData.size()");
						
						// The page is decoded before the clear, so on a pull-down the old rows are
						// removed only once the new list has been parsed.
						if (!showLoading) {
							mDataSet.clear();
						}
						mDataSet.addAll(listData);
					}
					mAdapter.notifyDataSetChanged();
				} else if (showLoading) {
					page = page - 1;// 没有加载到，下次还加载这一页
				}
				// An empty list, whether after success or failure, switches the loading view to
				// the no-data message.
				if (mDataSet.size() == 0) {
					mLoadingView.setStatus(R.string.promote_no_data, 1);
				}
				mRlv.onRefreshComplete();
			}

			@Override
			protected JiaYuHttpResponse onWorking() {
				// Sends only the session id, the page number and type "1"; no page size is passed.
				return OrdersController.getInstance().getOrders(
						UserController.getInstance().getUserInfo(
								getActivity()).mer_session_id,
						page, "1");
			}
		};
		baseNetworkTask.execute();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus calls this on the main thread for any posted String; the listed messages reload
	 * from page 1.
	 */
	public void onEventMainThread(String msg) {
		if (msg.equals("confirm_order") || msg.equals("user_faild") || msg.equals("confirm_order")) {
			page = 1;
			loadData(false);
		}
	}
}
