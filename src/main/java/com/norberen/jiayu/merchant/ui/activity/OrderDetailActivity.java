/*
 * Order detail screen built from an OrderModel passed in the intent under "OrderModel". init wires
 * the views and schedules loadOrderDetail. On success the reply becomes mOrderDetail, and a chain
 * of init methods fills the customer, remarks, voice, pictures, subject rows, total and gifts
 * before initDemandStatus sets the title, status text and bottom bar. The click handlers later
 * read mOrderDetail, the photos list shared with the grid adapter, and voiceFile from getVoice. A
 * successful user-fail request posts "user_faild" and closes the screen, and a "confirm_order"
 * event also closes it.
 */
package com.norberen.jiayu.merchant.ui.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.controller.OrdersController;
import com.norberen.jiayu.merchant.controller.PhotoController;
import com.norberen.jiayu.merchant.controller.UserController;
import com.norberen.jiayu.merchant.controller.VoiceController;
import com.norberen.jiayu.merchant.network.BaseNetworkTask;
import com.norberen.jiayu.merchant.network.JiaYuHttpResponse;
import com.norberen.jiayu.merchant.persistence.OrderDetail;
import com.norberen.jiayu.merchant.persistence.OrderModel;
import com.norberen.jiayu.merchant.persistence.PictureItemModel;
import com.norberen.jiayu.merchant.persistence.SimplePhotoModel;
import com.norberen.jiayu.merchant.persistence.SubjectCategoryModel;
import com.norberen.jiayu.merchant.ui.adapter.commonadapter.CommonAdapter;
import com.norberen.jiayu.merchant.ui.adapter.commonadapter.ViewHolder;
import com.norberen.jiayu.merchant.utils.CircleTransform;
import com.norberen.jiayu.merchant.utils.DebugUtil;
import com.norberen.jiayu.merchant.utils.DeviceUtil;
import com.norberen.jiayu.merchant.utils.StringUtils;
import com.norberen.jiayu.merchant.utils.TimeFormatUtils;
import com.norberen.jiayu.merchant.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout llSubjectList;
    private LinearLayout llAdditionalSubject;
    private LinearLayout llOrderRemark;
    private AnimationDrawable mAnimationDrawable;

    private TextView tvAdditionalSubject;
    private LinearLayout llVoice;
    private LinearLayout llBottom;
    private TextView tvVoice;
    private TextView tvDemandStatus;
    private TextView tvCustomerName;
    private TextView tvCustomerInfo;
    private ImageView ivVoice, ivCustomerAvatar;
    private TextView tvOrderRemarkContent;
    private LinearLayout llBizRemark;
    private TextView tvBizRemark;
    private GridView gridView;
    /**
     * Reused to inflate one row per subject in initSubjectItems.
     */
    LayoutInflater inflater;
    /**
     * item_subjects, tvSubjectName, tvTimeCoast and tvPrice are overwritten for every row, so
     * after loading they point at the last row added.
     */
    View item_subjects;
    private TextView tvSubjectName;
    private TextView tvTimeCoast;
    private TextView tvPrice;
    private TextView tvDate;
    private TextView tvTotal;
    private TextView tvConfirm;
    private OrderModel model;
    /**
     * Path of the downloaded voice clip; it stays null until getVoice succeeds, and the voice
     * click plays nothing while it is empty.
     */
    private String voiceFile;
    private CommonAdapter adapter;
    /**
     * The same list instance is shown by the grid adapter and handed to the preview, so grid
     * positions match preview indices.
     */
    private List<SimplePhotoModel> photos;
    /**
     * Set only after loadOrderDetail succeeds; onClick's user-fail and confirm cases read it.
     */
    private OrderDetail mOrderDetail;
    private TextView tvBottomTotalPrice;
    private TextView tvUserFail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        // The inflater and photos must exist before init, which builds the adapter on photos and
        // later inflates subject rows.
        inflater = getLayoutInflater();
        photos = new ArrayList<>();
        init();

        // Default title; initDemandStatus replaces it for status "0" and "4".
        getTitleBar().setTitle(R.string.finished_order);
    }

    /**
     * Reports the order as failed on the user's side. On success it shows a toast, posts
     * "user_faild" for other EventBus subscribers, and finishes; on failure the screen stays open.
     */
    private void userFail(final String order_no) {
        new BaseNetworkTask(this, false) {
            @Override
            protected void onFinish(JiaYuHttpResponse response, boolean isSuccess) {
                if (isSuccess) {
                    ToastUtil.showToast(getApplicationContext(), R.string.toast_confirm_user_failed);
                    EventBus.getDefault().post("user_faild");
                    OrderDetailActivity.this.finish();
                }
            }

            @Override
            protected JiaYuHttpResponse onWorking() {
                return OrdersController.getInstance().userFaild(UserController.getInstance().getUserInfo(getApplicationContext()).mer_session_id, order_no);
            }
        }.execute();
    }

    private void init() {
        tvAdditionalSubject = (TextView) findViewById(R.id.tvAdditionalSubject);
        tvCustomerName = (TextView) findViewById(R.id.tvCustomerName);
        tvCustomerInfo = (TextView) findViewById(R.id.tvCustomerInfo);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvTotal = (TextView) findViewById(R.id.tvTotal);
        tvBizRemark = (TextView) findViewById(R.id.tvBizRemark);
        tvOrderRemarkContent = (TextView) findViewById(R.id.tvOrderRemarkContent);
        // Null when the extra is missing; then no detail request is made and every section keeps
        // its layout defaults.
        this.model = (OrderModel) getIntent().getSerializableExtra("OrderModel");

        llSubjectList = (LinearLayout) findViewById(R.id.llSubjectList);
        llAdditionalSubject = (LinearLayout) findViewById(R.id.llAdditionalSubject);
        // Hidden until initGiftItems finds at least one gift.
        llAdditionalSubject.setVisibility(View.GONE);
        llOrderRemark = (LinearLayout) findViewById(R.id.llOrderRemark);
        llBizRemark = (LinearLayout) findViewById(R.id.llBizRemark);
        llVoice = (LinearLayout) findViewById(R.id.llVoice);
        tvVoice = (TextView) findViewById(R.id.tvVoice);
        ivCustomerAvatar = (ImageView) findViewById(R.id.ivCustomerAvatar);
        gridView = (GridView) findViewById(R.id.gv);
        gridView.setHorizontalSpacing(5);
        gridView.setVerticalSpacing(5);
        if (model != null) {
            // The runnable goes through the main thread's queue after 2 ms, so loading starts only
            // after onCreate has returned and the title bar and views are ready.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadOrderDetail(model.order_no);
                }
            }, 2);

        }

        adapter = new CommonAdapter<SimplePhotoModel>(this, photos, R.layout.item_iv) {
            @Override
            public void convert(ViewHolder helper, SimplePhotoModel item) {
                // Each cell loads item.path at the size from DeviceUtil.getQuoterWithOfScreen, the
                // same size used for the avatar.
                helper.setImageByUrl(R.id.iv_item, item.path, DeviceUtil.getQuoterWithOfScreen(getApplicationContext()));
            }
        };
        gridView.setAdapter(adapter);
        gridView.requestLayout();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes straight into photos because the adapter shows that list in
                // order.
                PhotoController.getInstance().startPreview(OrderDetailActivity.this, photos, position);
            }
        });

        tvConfirm = (TextView) findViewById(R.id.tvConfirm);
        tvConfirm.setOnClickListener(this);
        llVoice.setOnClickListener(this);

        tvDemandStatus = (TextView) findViewById(R.id.tvDemandStatus);

        llBottom = (LinearLayout) findViewById(R.id.llBottom);
        tvBottomTotalPrice = (TextView) findViewById(R.id.tvBottomTotalPrice);
        tvUserFail = (TextView) findViewById(R.id.tvUserFail);
        tvUserFail.setOnClickListener(this);

        // The bottom bar stays hidden unless initDemandStatus sees status "0".
        llBottom.setVisibility(View.GONE);

        ivVoice = (ImageView) findViewById(R.id.ivVoice);
        // The cast requires ivVoice's background in the layout to be an AnimationDrawable; the
        // voice click starts and stops it.
        mAnimationDrawable = (AnimationDrawable) ivVoice.getBackground();

    }

    private void loadOrderDetail(final String id) {
        new BaseNetworkTask(getLoadingView(), this, true) {
            @Override
            protected JiaYuHttpResponse onWorking() {
                return OrdersController.getInstance().getOrderDetails(UserController.getInstance().getUserInfo(getApplicationContext()).mer_session_id, id);
            }

            @Override
            protected void onFinish(JiaYuHttpResponse response, boolean isSuccess) {
                if (isSuccess) {
                    // This local model shadows the activity's OrderModel field; from here on the
                    // fetched OrderDetail is used.
                    OrderDetail model = OrderDetail.fromJsonModel(response.response);
                    mOrderDetail = model;
                    // Call order matters: initVoiceView, initOrderRemark and initPictures must run
                    // before initDemandStatus, whose checkOrderVisible reads the visibility they
                    // set.
                    initCustomerInfo(model);
                    initBizRemark(model);
                    initVoiceView(model);
                    initOrderRemark(model);
                    initPictures(model.pics);
                    initSubjectItems(model.list);
                    initTotalCost(model);
                    DebugUtil.o(new Gson().toJson(model.gift));
                    initGiftItems(model.gift);

                    // 待服务 添加底部栏
                    initDemandStatus();
                }
            }

        }.execute();
    }

    private void initDemandStatus() {
        // The bottom bar puts the symbol after the amount, so total_price "88" shows as 88
        // followed by symbol_rmb.
        tvBottomTotalPrice.setText(mOrderDetail.total_price + getString(R.string.symbol_rmb));
        // status is compared as a string: "0" shows the awaiting-service title and the bottom bar,
        // "1" the finished text, "4" the awaiting-payment title and text, and any other value
        // hides the status text.
        switch (mOrderDetail.status) {
            case "0":
                getTitleBar().setTitle(R.string.title_order_await_server);
                llBottom.setVisibility(View.VISIBLE);
                // An empty or null is_expire leaves tvUserFail at its layout visibility; "1" hides
                // it and any other value shows it.
                if (!StringUtils.isEmpty(mOrderDetail.is_expire)) {
                    if (mOrderDetail.is_expire.equals("1")) {
                        tvUserFail.setVisibility(View.GONE);
                    } else {
                        tvUserFail.setVisibility(View.VISIBLE);
                    }
                }
                tvDemandStatus.setText(R.string.await_user);
                break;
            // 已完成
            case "1":
                tvDemandStatus.setText(R.string.status_finished);
                break;
            case "4":
                tvDemandStatus.setText(R.string.await_paid);
                getTitleBar().setTitle(R.string.title_order_await_paid);
                break;
            default:
                tvDemandStatus.setVisibility(View.GONE);
                break;
        }
        checkOrderVisible();
    }

    /**
     * Hides the whole remark block only when voice, text remark and pictures are all GONE; if any
     * one is showing, the block is left as is.
     */
    private void checkOrderVisible() {
        if (llVoice.getVisibility() == View.GONE && tvOrderRemarkContent.getVisibility() == View.GONE && gridView.getVisibility() == View.GONE) {
            llOrderRemark.setVisibility(View.GONE);
        }
    }

    private void initTotalCost(OrderDetail model) {
        // The detail total uses unit_rmb after the amount, unlike the bottom bar's symbol_rmb.
        tvTotal.setText(model.total_price + getString(R.string.unit_rmb));
    }

    private void initOrderRemark(OrderDetail model) {
        // An empty remark hides only the text view; checkOrderVisible later decides about the
        // enclosing block.
        if (StringUtils.isEmpty(model.member_remark)) {
            tvOrderRemarkContent.setVisibility(View.GONE);
        } else {
            tvOrderRemarkContent.setText(model.member_remark);
        }
    }

    private void initBizRemark(OrderDetail model) {
        // Here the whole merchant-remark block is hidden, not just its text.
        if (StringUtils.isEmpty(model.merchant_remark)) {
            llBizRemark.setVisibility(View.GONE);
        } else {
            tvBizRemark.setText(model.merchant_remark);
        }
    }

    private void initVoiceView(OrderDetail model) {
        // voice_second "0" means there is no clip. Otherwise getVoice downloads it and the length
        // is shown with a '' suffix, so "12" becomes 12''.
        if (model.voice_second.equals("0")) {
            llVoice.setVisibility(View.GONE);
        } else {
            getVoice(model.demand_id);
            tvVoice.setText(model.voice_second + "''");
        }
    }

    private void initPictures(List<PictureItemModel> pic) {
        // An empty list hides the grid. Otherwise each picture becomes a SimplePhotoModel with
        // path from hb, thumbnial from hs, and the fixed name "name" and id 1.
        if (pic.size() == 0) {
            gridView.setVisibility(View.GONE);
        } else {
            for (PictureItemModel picture : pic) {
                SimplePhotoModel mode = new SimplePhotoModel();
                mode.path = picture.hb;
                mode.thumbnial = picture.hs;
                mode.name = "name";
                mode.id = 1;
                photos.add(mode);
            }
            // Makes the grid rebuild its cells from the now filled photos list.
            adapter.notifyDataSetInvalidated();

        }
    }

    private void initCustomerInfo(OrderDetail model) {
        // The avatar is requested at the grid-cell square size and drawn through CircleTransform,
        // with ic_default_header shown if loading fails.
        int size = DeviceUtil.getQuoterWithOfScreen(getApplicationContext());
        Glide.with(getApplicationContext())
                .load(model.header)
                .override(size, size)
                .error(R.drawable.ic_default_header)
                .transform(new CircleTransform(getApplicationContext()))
                .into(ivCustomerAvatar);

        tvCustomerName.setText(model.nick_name);
        tvCustomerInfo.setText(model.cart);
        tvDate.setText(model.reach_time);
    }

    private void initGiftItems(List<SubjectCategoryModel.SubjectCategoryItemModel> gift) {
        // An empty gift list skips everything, so llAdditionalSubject stays hidden as init left
        // it.
        if (gift.size() != 0) {
            llAdditionalSubject.setVisibility(View.VISIBLE);

            StringBuilder sb = new StringBuilder();
            for (SubjectCategoryModel.SubjectCategoryItemModel subjectCategoryItemModel : gift) {
                sb.append(subjectCategoryItemModel.name).append(",");
            }

            // Removes the trailing comma the loop leaves: gifts A and B give "A,B," and then
            // "A,B". The size check above guarantees the builder is not empty here.
            sb.delete(sb.length() - 1, sb.length());

            tvAdditionalSubject.setText(sb.toString());
            tvAdditionalSubject.setVisibility(View.VISIBLE);

        }
    }

    public void initSubjectItems(List<SubjectCategoryModel.SubjectCategoryItemModel> list) {
        if (list.size() != 0) {
            // One LayoutParams instance, with space_m margins on the left and right, is shared by
            // every row.
            LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            mLayoutParams.setMargins((int) getResources().getDimension(R.dimen.space_m), 0,
                    (int) getResources().getDimension(R.dimen.space_m), 0);

            for (SubjectCategoryModel.SubjectCategoryItemModel subjectCategoryItemModel : list) {
                // Inflated with a null parent, so the row's size and margins come from
                // mLayoutParams set on the next line.
                item_subjects = inflater.inflate(R.layout.item_ll_subjects, null);
                item_subjects.setLayoutParams(mLayoutParams);
                tvSubjectName = (TextView) item_subjects.findViewById(R.id.tvSubjectName);
                tvTimeCoast = (TextView) item_subjects.findViewById(R.id.tvTimeCoast);
                tvPrice = (TextView) item_subjects.findViewById(R.id.tvPrice);
                tvSubjectName.setText(subjectCategoryItemModel.name);
                // A time of "-1" marks a subject that no longer exists: the time view turns
                // INVISIBLE, keeping its space, and the price slot shows subjects_not_exist. Any
                // other value is parsed as a double and passed to minConvertHour.
                if (subjectCategoryItemModel.time.equals("-1")) {
                    tvTimeCoast.setVisibility(View.INVISIBLE);
                    tvPrice.setText(R.string.subjects_not_exist);
                } else {
                    tvTimeCoast.setText(TimeFormatUtils.minConvertHour(Double.parseDouble(subjectCategoryItemModel.time)));
                    tvPrice.setText(subjectCategoryItemModel.price);
                }

                llSubjectList.addView(item_subjects);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ac_orderdetail;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvUserFail:
                // mOrderDetail is set only after a successful load, and the bottom bar holding
                // tvUserFail becomes visible only then.
                userFail(mOrderDetail.order_no);
                break;
            case R.id.tvConfirm:
                Intent i = new Intent(this, ConfirmOrderActivity.class);
                // The whole OrderDetail goes to ConfirmOrderActivity as an extra; this screen
                // closes when a "confirm_order" event is received.
                i.putExtra("OrderDetail", mOrderDetail);
                startActivity(i);
                break;
            case R.id.llVoice:
                // Plays only once the clip has been downloaded and while no playback animation is
                // running, so taps during playback are ignored.
                if (!StringUtils.isEmpty(voiceFile) && !mAnimationDrawable.isRunning()) {

                    // The value playFile returns becomes the postDelayed delay in milliseconds,
                    // after which the animation stops and resets to frame 0.
                    int length = VoiceController.getInstance(getApplicationContext()).playFile(new File(voiceFile));


                    mAnimationDrawable.setOneShot(false);
                    mAnimationDrawable.start();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mAnimationDrawable.stop();
                            mAnimationDrawable.selectDrawable(0);
                        }
                    }, length);
                }
                break;
        }
    }

    /**
     * A null demand_id skips the request. On success the response text, with the fixed prefix
     * "[--voice--]" in front, goes to VoiceController.saveStreamAsFile, and the returned path
     * becomes voiceFile.
     */
    private void getVoice(final String demand_id) {
        if (demand_id != null) {
            new BaseNetworkTask(this, false) {
                @Override
                protected void onFinish(JiaYuHttpResponse response, boolean isSuccess) {
                    if (isSuccess) {
                        DebugUtil.o(response.response);
                        voiceFile = VoiceController.saveStreamAsFile("[--voice--]" + response.response);
                    }
                }

                @Override
                protected JiaYuHttpResponse onWorking() {
                    return OrdersController.getInstance().getVoiceSource(
                            UserController.getInstance().getUserInfo(getApplicationContext()).mer_session_id,
                            demand_id);
                }
            }.execute();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Closes the screen when a "confirm_order" String event arrives; other strings are ignored.
     */
    public void onEventMainThread(String event) {
        if (event.equals("confirm_order")) {
            finish();
        }
    }
}
