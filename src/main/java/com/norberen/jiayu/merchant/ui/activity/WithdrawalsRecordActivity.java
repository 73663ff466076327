/*
 * Lists the merchant's trade records page by page, with pull-down to refresh and pull-up to load
 * more, and opens the matching detail screen when a row is tapped. The page field is shared
 * between the refresh listeners and loadData. Pull-down resets it to 1 and replaces the data,
 * pull-up increments it and appends, and a failed append rolls it back. Rows whose resource_type
 * is 10 open WithDrawDetailActivity and the others open TradeDetailActivity, each receiving the
 * trade id as "TradeModelId".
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
import com.norberen.jiayu.merchant.controller.UserController;
import com.norberen.jiayu.merchant.controller.WalletController;
import com.norberen.jiayu.merchant.network.BaseNetworkTask;
import com.norberen.jiayu.merchant.network.JiaYuHttpResponse;
import com.norberen.jiayu.merchant.persistence.TradeModel;
import com.norberen.jiayu.merchant.ui.adapter.TradeListviewAdapter;
import com.norberen.jiayu.merchant.ui.view.pulltorefresh.PullToRefreshBase;
import com.norberen.jiayu.merchant.ui.view.pulltorefresh.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class WithdrawalsRecordActivity extends BaseActivity {
    private PullToRefreshListView mPull2RefreshListView;
    private TradeListviewAdapter mAdapter;
    private List<TradeModel> mDataSet;
    /**
     * 1-based page number read by onWorking; it is changed before loadData is called, so the
     * request asks for the new value.
     */
    private int page = 1;
    private int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle(R.string.withdrawals_list);
        initialize();
        loadData(false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.v_common_rlv;
    }

    private void initialize() {
        mPull2RefreshListView = (PullToRefreshListView) findViewById(R.id.rlv);
        mDataSet = new ArrayList<>();
        // The adapter shares mDataSet, so changes to the list show after notifyDataSetChanged.
        mAdapter = new TradeListviewAdapter(getApplicationContext(), mDataSet);
        mPull2RefreshListView.setAdapter(mAdapter);
        // BOTH enables the pull-down and the pull-up gestures handled below.
        mPull2RefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPull2RefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        page = 1;
                        loadData(false);

                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // The page is advanced first; onFinish undoes this if the load fails.
                        page++;
                        loadData(true);
                    }
                });
        mPull2RefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions reported by the list are one past the data index, so position 1 maps
                // to mDataSet.get(0).
                if (mDataSet.get(position - 1).resource_type != 10) {//普通交易详情
                    TradeModel model = mDataSet.get(position - 1);
                    Intent i = new Intent(WithdrawalsRecordActivity.this, TradeDetailActivity.class);
                    i.putExtra("TradeModelId", model.id);
                    startActivity(i);
                } else {
                    TradeModel model = mDataSet.get(position - 1);
                    Intent i = new Intent(WithdrawalsRecordActivity.this, WithDrawDetailActivity.class);
                    i.putExtra("TradeModelId", model.id);
                    startActivity(i);
                }


            }
        });
    }

    /**
     * 获取订单列表
     *
     * @param isAdded 是否为继续加载
     */
    public void loadData(final boolean isAdded) {
        // isAdded is passed to the base task as well as deciding below whether results replace or
        // extend the list.
        new BaseNetworkTask(getLoadingView(), this, isAdded) {

            @Override
            protected void onFinish(JiaYuHttpResponse response,
                                    boolean sucess) {

                if (sucess) {
                    JsonParser parser = new JsonParser();
                    JsonObject jsonObject = parser.parse(response.response)
                            .getAsJsonObject();

                    if (jsonObject.has("list")) {
                        JsonArray jsonArray = jsonObject.getAsJsonArray("list");
                        Type listType = new TypeToken<ArrayList<TradeModel>>() {
                        }.getType();
                        List<TradeModel> listData = new Gson().fromJson(jsonArray, listType);
                        // A fresh load (first open or pull-down) drops old rows, while a load-more
                        // keeps them and appends the new page.
                        if (!isAdded) {
                            mDataSet.clear();
                        }

                        mDataSet.addAll(listData);

                    }
                    mAdapter.notifyDataSetChanged();
                } else if (isAdded) {
                    // Rolls the page back so the next pull-up asks for the same page again, for
                    // example a failed page 3 returns page to 2 and the retry requests 3.
                    page--;
                }
                // Called on success and failure alike so the refresh indicator always stops.
                mPull2RefreshListView.onRefreshComplete();

            }

            @Override
            protected JiaYuHttpResponse onWorking() {

                // The request is built from the current page and the stored merchant session id.
                return WalletController.getInstance().getTradeRecords(10, page, UserController.getInstance().getUserInfo(getApplicationContext()).mer_session_id);
            }
        }.execute();
    }
}
