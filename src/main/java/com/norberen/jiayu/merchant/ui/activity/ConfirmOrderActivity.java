/*
 * Shows an order passed in the launching Intent under "OrderDetail", listing one row per subject,
 * and lets the merchant confirm it with an edited actual price. The price field starts at the
 * order's total price. Tapping the bottom bar checks the price, then sends the session id, order
 * number and price in a background task. On success it shows a toast, closes the screen and posts
 * "confirm_order" on the default EventBus.
 */
package com.norberen.jiayu.merchant.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.controller.OrdersController;
import com.norberen.jiayu.merchant.controller.UserController;
import com.norberen.jiayu.merchant.network.BaseNetworkTask;
import com.norberen.jiayu.merchant.network.JiaYuHttpResponse;
import com.norberen.jiayu.merchant.persistence.OrderDetail;
import com.norberen.jiayu.merchant.persistence.SubjectCategoryModel;
import com.norberen.jiayu.merchant.utils.DebugUtil;
import com.norberen.jiayu.merchant.utils.StringUtils;
import com.norberen.jiayu.merchant.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ConfirmOrderActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout llSubject, llBottom;
    private EditText etPrice;
    private TextView tvOrderNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle(R.string.confirm_order);
        inflater = getLayoutInflater();
        initialize();
        initDatas();
    }

    /**
     * Null when the Intent has no "OrderDetail" extra, and then the form stays empty.
     */
    OrderDetail detail;

    private void initDatas() {
        detail = (OrderDetail) getIntent().getSerializableExtra("OrderDetail");
        DebugUtil.o(new Gson().toJson(detail));
        if (detail != null) {
            etPrice.setText(detail.total_price);
            tvOrderNo.setText(detail.order_no);
            initSubjectItems(detail.list);
        }
    }

    LayoutInflater inflater;
    /**
     * Holds only the most recently inflated row; earlier rows live on in llSubject.
     */
    View item_subjects;

    /**
     * Inflates one row per subject item, sets its name and price and appends it to llSubject in
     * list order; rows are inflated without a parent, and an empty list adds nothing.
     */
    public void initSubjectItems(List<SubjectCategoryModel.SubjectCategoryItemModel> list) {
        int size = list.size();
        if (size != 0) {
            for (SubjectCategoryModel.SubjectCategoryItemModel subjectCategoryItemModel : list) {
                item_subjects = inflater.inflate(R.layout.item_confirm_order_subjects, null);
                TextView tvSubjectName = (TextView) item_subjects.findViewById(R.id.tvSubjectName);
                TextView tvPrice = (TextView) item_subjects.findViewById(R.id.tvPrice);
                tvSubjectName.setText(subjectCategoryItemModel.name);
                tvPrice.setText(subjectCategoryItemModel.price);
                llSubject.addView(item_subjects);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ac_confirm_order;
    }

    private void initialize() {
        llSubject = (LinearLayout) findViewById(R.id.llSubject);
        etPrice = (EditText) findViewById(R.id.etPrice);
        llBottom = (LinearLayout) findViewById(R.id.llBottom);
        llBottom.setOnClickListener(this);
        tvOrderNo = (TextView) findViewById(R.id.tvOrderNo);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.llBottom:
                String real_price = etPrice.getText().toString();
                // The order number comes from the Intent's detail, and only the price is taken
                // from the screen.
                confirm(detail.order_no, real_price);
                break;
            default:
                break;
        }
    }

    /**
     * Only an empty price or the exact text "0" is rejected; "0.00" or "0.0" pass to the server
     * unchanged.
     */
    private void confirm(String order_no, String real_price) {
        if (StringUtils.isEmpty(real_price) || real_price.equals("0")) {
            ToastUtil.showToast(getApplicationContext(),
                    R.string.toast_real_price_not_correct);
        } else {
            new BaseNetworkTask(this, false) {

                @Override
                protected void onFinish(JiaYuHttpResponse response, boolean success) {
                    if (success) {
                        ToastUtil.showToast(getApplicationContext(),
                                R.string.toast_confirm_order_success);
                        finish();
                        // The event is posted once the server has accepted, right after finish()
                        // is called, so code elsewhere listening for "confirm_order" hears of the
                        // confirmation.
                        EventBus.getDefault().post("confirm_order");
                    }
                }

                @Override
                protected JiaYuHttpResponse onWorking() {
                    return OrdersController
                            .getInstance().confirmOrder(
                                    UserController.getInstance().getUserInfo(getApplicationContext()).mer_session_id, order_no, real_price);
                }
            }.execute();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
