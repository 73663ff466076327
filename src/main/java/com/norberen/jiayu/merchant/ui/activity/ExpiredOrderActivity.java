/*
 * Shows a paged, pull-to-refresh list of orders fetched with a status argument of "3", and lets
 * the user delete an order from a row. A shared page counter drives the paging: pulling down
 * resets it to 1 and reloads, pulling up increments it and appends, and loadData either replaces
 * or extends the single list the adapter renders. A successful delete resets to page 1 and
 * reloads, so the list matches the server after each change. When the list ends up empty, a
 * no-data status is shown on the loading view.
 */
package com.norberen.jiayu.merchant.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
import com.norberen.jiayu.merchant.ui.adapter.AllOrderListviewAdapter;
import com.norberen.jiayu.merchant.ui.view.pulltorefresh.PullToRefreshBase;
import com.norberen.jiayu.merchant.ui.view.pulltorefresh.PullToRefreshListView;
import com.norberen.jiayu.merchant.utils.DebugUtil;
import com.norberen.jiayu.merchant.utils.StringUtils;
import com.norberen.jiayu.merchant.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 过期订单列表界面
 */
public class ExpiredOrderActivity extends BaseActivity {

    /*----------------- Variable ---------------------*/

	private PullToRefreshListView rlv;
	/**
	 * The same list instance is handed to the adapter, so it is changed in place with clear and
	 * addAll and never reassigned.
	 */
	private List<OrderModel> list;
	private AllOrderListviewAdapter adapter;
	/**
	 * 1-based number of the page most recently requested; onWorking in loadData reads it when
	 * building the request.
	 */
	int page = 1;
	private TextView textViewB;

    /*----------------- Function ---------------------*/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getTitleBar().setTitle(R.string.expired_order);
		initialize();
		loadData(false);
	}

	@Override
	public int getLayoutId() {
		return R.layout.v_common_rlv;
	}

	private void initialize() {
		rlv = (PullToRefreshListView) findViewById(R.id.rlv);
		// BOTH enables pull-down refresh and pull-up load-more, which the listener below handles.
		rlv.setMode(PullToRefreshBase.Mode.BOTH);
		list = new ArrayList<OrderModel>();
		adapter = new AllOrderListviewAdapter(getApplicationContext(), list, new AllOrderListviewAdapter.MyOnClickListener() {

			@Override
			public void onClick(View v, int position) {
				switch (v.getId()) {
				case R.id.tvButtonB:
					// Only a tvButtonB click deletes; position indexes the shared list, so it
					// matches the row only while the list equals what the adapter last displayed.
					delOrder(list.get(position).order_no);
					break;
				default:
					break;
				}
			}
		});
		rlv.setAdapter(adapter);
		rlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				loadData(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Incremented before the request so onWorking fetches the next page; loadData
				// undoes this if the request fails.
				page++;
				loadData(true);
			}
		});
	}

	private void delOrder(final String order_no) {
		// An empty or missing order number sends no request and shows no message.
		if (StringUtils.isEmpty(order_no)) {
		} else {
			new BaseNetworkTask(getLoadingView(), this, true) {

				@Override
				protected JiaYuHttpResponse onWorking() {
					return OrdersController.getInstance().delOrder(
							UserController.getInstance().getUserInfo(getApplicationContext()).mer_session_id, order_no);
				}

				@Override
				protected void onFinish(JiaYuHttpResponse response, boolean isSuccess) {
					if (isSuccess) {
						ToastUtil.showToast(getApplicationContext(), R.string.toast_delete_order_success);
						page = 1;
						loadData(false);
					}
				}
			}.execute();
		}
	}

	/**
	 * 获取订单列表数据
	 * 
	 * @param isLoadMore 是否加载更多
	 */
	public void loadData(final boolean isLoadMore) {
		new BaseNetworkTask(getLoadingView(), this, isLoadMore) {

			@Override
			protected void onFinish(JiaYuHttpResponse response, boolean isSuccess) {
				if (isSuccess) {
					JsonParser jp = new JsonParser();
					JsonObject jsonObject = jp.parse(response.response).getAsJsonObject();
					if (jsonObject.has("list")) {
						JsonArray jsonArray = jsonObject.getAsJsonArray("list");
						Type type = new TypeToken<ArrayList<OrderModel>>() {
						}.getType();
						List<OrderModel> lists = new Gson().fromJson(jsonArray, type);
						// A refresh replaces the rows and a load-more appends them; for example,
						// page 2 adds its rows after page 1's.
						if (!isLoadMore) {
							list.clear();
						}
						list.addAll(lists);
						DebugUtil.o("list.size()" + list.size());
					}
					// Also runs when the response has no "list" key, in which case the existing
					// rows are kept.
					adapter.notifyDataSetChanged();
				} else if (isLoadMore) {
					// Keeps page on the last page actually loaded; for example, a failed request
					// for page 3 puts page back to 2, so the next pull-up asks for 3 again.
					page--;// 没有加载到，下次还加载这一页
				}
				// Ends the pull animation after both success and failure.
				rlv.onRefreshComplete();
				if (list.size() == 0) {
					getLoadingView().setStatus(R.string.promote_no_data, 7);
				}
			}

			@Override
			protected JiaYuHttpResponse onWorking() {
				return OrdersController.getInstance().getOrders(
						UserController.getInstance().getUserInfo(getApplicationContext()).mer_session_id, page,
						"3");
			}
		}.execute();
	}
}
