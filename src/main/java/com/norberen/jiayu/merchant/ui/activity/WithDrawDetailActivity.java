/*
 * Shows the detail of one withdrawal: it reads a trade id from the launching intent, fetches that
 * trade's detail over the network, fills the amount and card fields, and renders the status steps
 * as a timeline list. The response is parsed twice. It is read once whole into TradeModelDetail
 * for the header fields, and once as a JSON tree to pull out detail_data.list. That list's entries
 * replace the contents of mList, the same instance the adapter holds, so notifyDataSetChanged
 * redraws the rows. Each step's type is a 1-based index into the trade_status labels and selects
 * the row's colour, icon and connector lines.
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
import com.norberen.jiayu.merchant.controller.UserController;
import com.norberen.jiayu.merchant.controller.WalletController;
import com.norberen.jiayu.merchant.network.BaseNetworkTask;
import com.norberen.jiayu.merchant.network.JiaYuHttpResponse;
import com.norberen.jiayu.merchant.persistence.TradeModelDetail;
import com.norberen.jiayu.merchant.ui.adapter.commonadapter.CommonAdapter;
import com.norberen.jiayu.merchant.ui.adapter.commonadapter.ViewHolder;
import com.norberen.jiayu.merchant.utils.DebugUtil;
import com.norberen.jiayu.merchant.utils.RMBFormatUtil;
import com.norberen.jiayu.merchant.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class WithDrawDetailActivity extends BaseActivity {
    private TextView tvSubmit;
    private TextView tvLbl;
    private TextView tvMoney;
    private TextView tvCardType;
    private TextView tvCardInfo;
    private TextView tvCardOwer;
    private ListView list;
    /**
     * Status labels, indexed by a step's type minus one.
     */
    private String[] tradeStatus;
    /**
     * Bank names, indexed by the card's bank_type minus one.
     */
    String[] bankList;
    CommonAdapter adapter;
    private TradeModelDetail mTradeModelDetail;
    /**
     * Created once and held by the adapter, so results must be copied into it rather than assigned
     * as a new list.
     */
    List<TradeModelDetail.Type> mList;
    String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle(R.string.withdrawals_detail);
        // Set by WithdrawalsRecordActivity; when it is missing or empty no request is made and the
        // screen keeps its empty fields and list.
        id = getIntent().getStringExtra("TradeModelId");
        tradeStatus = getResources().getStringArray(R.array.trade_status);
        bankList = getResources().getStringArray(R.array.bank_list);
        if (!StringUtils.isEmpty(id))
            loadDate(id);
        // mList and the adapter are built after the request is started; onFinish relies on both
        // existing by the time it runs.
        mList = new ArrayList<>();
        initialize();
    }

    private void loadDate(final String id) {
        new BaseNetworkTask(getLoadingView(), this, false) {
            @Override
            protected void onFinish(JiaYuHttpResponse response, boolean success) {
                if (success) {
                    JsonParser parser = new JsonParser();
                    // A generic tree is needed here because the step list is read from
                    // detail_data.list separately from fromJsonModel.
                    JsonObject jsonObject = parser.parse(response.response).getAsJsonObject();
                    mTradeModelDetail = TradeModelDetail.fromJsonModel(response.response);
                    // Header fields are filled before the step list is parsed, so they appear even
                    // if detail_data or its list is absent.
                    fillUi();
                    if (jsonObject.has("detail_data")) {
                        JsonObject detailData = jsonObject.getAsJsonObject("detail_data");
                        if (detailData.has("list")) {
                            Type listType = new TypeToken<ArrayList<TradeModelDetail.Type>>() {
                            }.getType();
                            JsonArray array = detailData.getAsJsonArray("list");
                            List<TradeModelDetail.Type> list = new Gson().fromJson(array, listType);
                            // Clearing and refilling keeps the adapter's list instance, so the new
                            // steps are what it draws.
                            mList.clear();
                            mList.addAll(list);
                            DebugUtil.o(mList.size() + "mList");
                        }
                    }
                }
                // Runs on failure too, redrawing whatever mList currently holds.
                adapter.notifyDataSetChanged();
            }

            @Override
            protected JiaYuHttpResponse onWorking() {
                // The request uses the stored merchant session id together with the trade id.
                return WalletController.getInstance().getTradeDetail(UserController.getInstance().getUserInfo(getBaseContext()).mer_session_id, id);
            }
        }.execute();
    }

    private void fillUi() {
        // The price string is divided by 100 before formatting, for example "12345" becomes 123.45
        // shown with the RMB symbol.
        double price = Double.parseDouble(mTradeModelDetail.price) / 100;
        tvMoney.setText(RMBFormatUtil.getDoubleString(price, getString(R.string.symbol_rmb)));
        tvCardOwer.setText(mTradeModelDetail.detail_data.card.name);
        // bank_type is 1-based, so "1" selects bankList[0]; the card number is wrapped in the left
        // and right quote strings after the bank name.
        tvCardInfo.setText(bankList[Integer.parseInt(mTradeModelDetail.detail_data.card.bank_type) - 1] + getString(R.string.left_quote) + mTradeModelDetail.detail_data.card.card_no + getString(R.string.right_quote));
    }

    @Override
    public int getLayoutId() {
        return R.layout.ac_withdrawal_detail;
    }

    private void initialize() {
        tvSubmit = (TextView) findViewById(R.id.tvSubmit);
        // The button only closes this screen.
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvLbl = (TextView) findViewById(R.id.tvLbl);
        tvMoney = (TextView) findViewById(R.id.tvMoney);
        tvCardType = (TextView) findViewById(R.id.tvCardType);
        tvCardInfo = (TextView) findViewById(R.id.tvCardInfo);
        tvCardOwer = (TextView) findViewById(R.id.tvCardOwer);
        list = (ListView) findViewById(R.id.list);
        // Each row draws one TradeModelDetail.Type from mList using the R.layout.test row layout.
        adapter = new CommonAdapter<TradeModelDetail.Type>(this, mList,
                R.layout.test) {
            @Override
            public void convert(ViewHolder helper, TradeModelDetail.Type item) {
                // Type 1 shows tradeStatus[0], type 6 shows tradeStatus[5].
                helper.setText(R.id.tvTitle, tradeStatus[item.type - 1]);
                helper.setText(R.id.tvAddTime, item.addtime);
                // Each case sets the title colour, the status icon and the top and bottom
                // connector lines so the rows join into one timeline; any other type leaves
                // everything but the title and time untouched.
                switch (item.type) {
                    // First step: the line above is hidden so the timeline starts at this row.
                    case 1:
                        helper.setTextColor(R.id.tvTitle, getResources().getColor(R.color.jy_yellow));
                        helper.setImageResource(R.id.ivStatus, R.drawable.ic_trade_detail_ok);
                        helper.getView(R.id.lineTop).setVisibility(View.INVISIBLE);
                        helper.getView(R.id.lineBottom).setVisibility(View.VISIBLE);
                        helper.setTextBackgroundColor(R.id.lineBottom, getResources().getColor(R.color.jy_yellow));
                        break;
                    // Step in progress: grey title, in-progress icon, light grey connectors.
                    case 2:
                        helper.setTextColor(R.id.tvTitle, getResources().getColor(R.color.jy_gray));
                        helper.getView(R.id.lineTop).setVisibility(View.VISIBLE);
                        helper.setImageResource(R.id.ivStatus, R.drawable.ic_deal_with);
                        helper.setTextBackgroundColor(R.id.lineTop, getResources().getColor(R.color.jy_gray_light));
                        helper.setTextBackgroundColor(R.id.lineBottom, getResources().getColor(R.color.jy_gray_light));
                        break;
                    case 3://上1到2,下3到4
                        helper.setTextColor(R.id.tvTitle, getResources().getColor(R.color.jy_yellow));
                          helper.getView(R.id.lineTop).setVisibility(View.VISIBLE);
                        helper.setImageResource(R.id.ivStatus, R.drawable.ic_trade_detail_ok);
                        helper.setTextBackgroundColor(R.id.lineTop, getResources().getColor(R.color.jy_yellow));
                        helper.setTextBackgroundColor(R.id.lineBottom, getResources().getColor(R.color.jy_yellow));
                        break;
                    case 4://不删除1和2,去除3,将2到4变成灰色
                        helper.setTextColor(R.id.tvTitle, getResources().getColor(R.color.jy_gray));
                        helper.getView(R.id.lineTop).setVisibility(View.VISIBLE);
                        helper.setImageResource(R.id.ivStatus, R.drawable.ic_deal_with);
                        helper.getView(R.id.lineBottom).setVisibility(View.INVISIBLE);
                        helper.setTextBackgroundColor(R.id.lineTop, getResources().getColor(R.color.jy_gray_light));
                        helper.setTextBackgroundColor(R.id.lineBottom, getResources().getColor(R.color.jy_gray_light));
                        break;
                    // Final successful step: the line below is hidden so the timeline ends here.
                    case 5:
                        helper.setTextColor(R.id.tvTitle, getResources().getColor(R.color.jy_yellow));
                        helper.getView(R.id.lineTop).setVisibility(View.VISIBLE);
                        helper.setImageResource(R.id.ivStatus, R.drawable.ic_trade_detail_ok);
                        helper.getView(R.id.lineBottom).setVisibility(View.INVISIBLE);
                        helper.setTextBackgroundColor(R.id.lineTop, getResources().getColor(R.color.jy_yellow));
                        break;
                    case 6://如果失败了,那么前面的都保留
                        // Failed step: fail icon, yellow line above, no line below, and the time
                        // text is replaced by the failure label.
                        helper.setTextColor(R.id.tvTitle, getResources().getColor(R.color.jy_gray));
                        helper.getView(R.id.lineTop).setVisibility(View.VISIBLE);
                        helper.setImageResource(R.id.ivStatus, R.drawable.ic_trade_fail);
                        helper.getView(R.id.lineBottom).setVisibility(View.INVISIBLE);
                        helper.setTextBackgroundColor(R.id.lineTop, getResources().getColor(R.color.jy_yellow));
                        helper.setText(R.id.tvAddTime, R.string.lbl_withdraw_fail);
                        break;
                    default:
                        break;
                }

            }
        };
        list.setAdapter(adapter);
    }

}
