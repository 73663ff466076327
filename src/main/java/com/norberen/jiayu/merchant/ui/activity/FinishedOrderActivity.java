/*
 * Shows the finished-order screen. getLayoutId supplies ac_order_finished, onCreate sets the
 * title, and initialize binds the customer avatar, name, info, date, chat, subject list, total,
 * time and remark views into fields. No request or listener is set up here, so the screen's
 * content comes from the layout itself.
 */
package com.norberen.jiayu.merchant.ui.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norberen.jiayu.merchant.R;

/**
 * 已完成的订单界面
 */
public class FinishedOrderActivity extends BaseActivity {

    /*----------------- Variable ---------------------*/
    private ImageView ivCustomerAvatar;
    private TextView tvCustomerName;
    private TextView tvCustomerInfo;
    private TextView tvDate;
    private TextView tvChat;
    /**
     * Container for the order's subject rows, unlike the single-value text views around it.
     */
    private LinearLayout llSubjectList;

    private TextView tvlblTotal;
    private TextView tvTotalTimeCoast;
    private TextView tvTotal;

    private TextView tvAdditionalSubject;
    private TextView tvBizRemark;

    /*----------------- Function ---------------------*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle(R.string.finished_order);
        initialize();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ac_order_finished;
    }

    /**
     * Each lookup is cast to the widget type expected for that id; if the layout used a different
     * type, a ClassCastException would be thrown here.
     */
    private void initialize() {
        ivCustomerAvatar = (ImageView) findViewById(R.id.ivCustomerAvatar);
        tvCustomerName = (TextView) findViewById(R.id.tvCustomerName);
        tvCustomerInfo = (TextView) findViewById(R.id.tvCustomerInfo);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvChat = (TextView) findViewById(R.id.tvChat);
        llSubjectList = (LinearLayout) findViewById(R.id.llSubjectList);
        tvlblTotal = (TextView) findViewById(R.id.tvlblTotal);
        tvTotalTimeCoast = (TextView) findViewById(R.id.tvTotalTimeCoast);
        tvTotal = (TextView) findViewById(R.id.tvTotal);
        tvAdditionalSubject = (TextView) findViewById(R.id.tvAdditionalSubject);
        tvBizRemark = (TextView) findViewById(R.id.tvBizRemark);

    }
}
