/*
 * Shows the details of one trade. onCreate binds the views, reads a trade id from the launching
 * intent and starts a network task that requests that trade's detail with the merchant's stored
 * session id. On success, the response is parsed into mTradeModelDetail and fillUi writes its
 * fields to the views. initialize must run before fillUi, because fillUi writes through the view
 * fields it sets. If the id is empty, no request is made and the views keep their layout contents.
 */
package com.norberen.jiayu.merchant.ui.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.controller.UserController;
import com.norberen.jiayu.merchant.controller.WalletController;
import com.norberen.jiayu.merchant.network.BaseNetworkTask;
import com.norberen.jiayu.merchant.network.JiaYuHttpResponse;
import com.norberen.jiayu.merchant.persistence.TradeModelDetail;
import com.norberen.jiayu.merchant.utils.DebugUtil;
import com.norberen.jiayu.merchant.utils.RMBFormatUtil;
import com.norberen.jiayu.merchant.utils.StringUtils;

public class TradeDetailActivity extends BaseActivity {

    private TradeModelDetail mTradeModelDetail;
    private String trade_id;

    private TextView tvLbl;
    private TextView tvMoney;
    private TextView tvPayType;
    private TextView tvTime;
    private TextView tvTradeNo;
    private TextView tvSubject;
    private TextView tvBalance;
    private LinearLayout llTradeNo;
    private LinearLayout llSubject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle(R.string.trade_record);

        // The view fields must be bound before loadData starts, since a finished request calls
        // fillUi, which uses them.
        initialize();

        trade_id = getIntent().getStringExtra("TradeModelId");
        loadData();
    }

    private void loadData() {
        if (!StringUtils.isEmpty(trade_id)) {
            new BaseNetworkTask(getLoadingView(), TradeDetailActivity.this, true) {
                @Override
                protected void onFinish(JiaYuHttpResponse response, boolean isSuccess) {
                    // On failure nothing is parsed or shown, so mTradeModelDetail stays unset and
                    // the screen keeps its layout contents.
                    if(isSuccess) {
                        mTradeModelDetail = TradeModelDetail.fromJsonModel(response.response);

                        fillUi();
                    }
                }


                @Override
                protected JiaYuHttpResponse onWorking() {
                    // The session id is read from the stored user info each time the task runs,
                    // not cached in a field.
                    String session = UserController.getInstance().getUserInfo(getBaseContext()).mer_session_id;

                    return WalletController.getInstance().getTradeDetail(session, trade_id);
                }
            }.execute();
        }
    }

    private void fillUi() {
        // price is delivered in cents
        double money = Double.parseDouble(mTradeModelDetail.price) / 100d;
        tvMoney.setText(RMBFormatUtil.getDoubleString(money, getString(R.string.symbol_rmb)));

        int paymentTypeRes;
        Drawable drawable;
        // resource_type picks both the label and the icon. Type 11 also hides the trade-number and
        // subject rows. Any unlisted type shows an empty label with the WeChat icon.
        switch (mTradeModelDetail.resource_type) {
            case 1:
                paymentTypeRes = R.string.payment_method_wechat;
                drawable = getResources().getDrawable(R.drawable.ic_paytype_weichat);
                DebugUtil.e("ic_paytype_weichat");
                break;
            case 4:
                paymentTypeRes = R.string.payment_method_vip;
                drawable = getResources().getDrawable(R.drawable.ic_paytype_vip);
                break;
            case 3:
                paymentTypeRes = R.string.payment_method_visa;
                drawable = getResources().getDrawable(R.drawable.ic_paytype_visa);
                DebugUtil.e("ic_paytype_visa");
                break;
            case 2:
                paymentTypeRes = R.string.payment_method_cash;
                drawable = getResources().getDrawable(R.drawable.ic_paytype_cash);
                DebugUtil.e("ic_paytype_cash");
                break;
            case 11:
                paymentTypeRes = R.string.payment_method_reward;
                drawable = getResources().getDrawable(R.drawable.ic_paytype_reward);
                llSubject.setVisibility(View.GONE);
                llTradeNo.setVisibility(View.GONE);
                break;
            default:
                paymentTypeRes = R.string.empty_string;
                drawable = getResources().getDrawable(R.drawable.ic_paytype_weichat);
                break;
        }

        tvPayType.setText(paymentTypeRes);
        try {
            assert drawable != null;
            // setCompoundDrawables draws a drawable at its own bounds, so the new icon copies the
            // bounds of the left drawable already set in the layout to keep the same size. If the
            // layout has no left drawable, the array entry is null and the exception is caught, so
            // the icon keeps its own bounds.
            drawable.setBounds(tvPayType.getCompoundDrawables()[0].getBounds());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        tvPayType.setCompoundDrawables(drawable, null, null, null);

        tvTime.setText(mTradeModelDetail.addtime);
        tvTradeNo.setText(mTradeModelDetail.detail_data.order_no);
        tvSubject.setText(mTradeModelDetail.title);

        // current_money is formatted as is, with no division by 100 and no currency symbol, unlike
        // the price above.
        tvBalance.setText(RMBFormatUtil.getDoubleString(mTradeModelDetail.current_money));
    }

    @Override
    public int getLayoutId() {
        // The layout resource that holds every view looked up in initialize.
        return R.layout.ac_trade_detail;
    }

    private void initialize() {
        tvLbl = (TextView) findViewById(R.id.tvLbl);
        tvMoney = (TextView) findViewById(R.id.tvMoney);
        tvPayType = (TextView) findViewById(R.id.tvPayType);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvTradeNo = (TextView) findViewById(R.id.tvTradeNo);
        tvSubject = (TextView) findViewById(R.id.tvSubject);
        tvBalance = (TextView) findViewById(R.id.tvBalance);
        llTradeNo = (LinearLayout) findViewById(R.id.llTradeNo);
        llSubject = (LinearLayout) findViewById(R.id.llSubject);
    }
}
