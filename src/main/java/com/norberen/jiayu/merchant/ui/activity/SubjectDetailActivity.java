/*
 * Shows one subject's details in a list header and the subject's comments in the list below it.
 * initialize inflates the header with a banner pager and three text fields, attaches the adapter
 * and calls loadData. One request returns a JSON object. Its "list" array replaces the comments,
 * and its "service" object becomes mSubjectServiceModel, which fillHeader writes into the header
 * views. Each key is optional and handled separately.
 */
package com.norberen.jiayu.merchant.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.controller.SubjectsController;
import com.norberen.jiayu.merchant.controller.UserController;
import com.norberen.jiayu.merchant.network.BaseNetworkTask;
import com.norberen.jiayu.merchant.network.JiaYuHttpResponse;
import com.norberen.jiayu.merchant.persistence.BannerModel;
import com.norberen.jiayu.merchant.persistence.CommentModel;
import com.norberen.jiayu.merchant.persistence.PictureItemModel;
import com.norberen.jiayu.merchant.persistence.SubjectServiceModel;
import com.norberen.jiayu.merchant.ui.adapter.BannerViewPagerAdapter;
import com.norberen.jiayu.merchant.ui.adapter.CommentsListviewAdapter;
import com.norberen.jiayu.merchant.ui.view.pulltorefresh.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SubjectDetailActivity extends BaseActivity {

    public static final String BUNDLE_KEY_SUBJECT_ID = "BUNDLE_KEY_SUBJECT_ID";
    private String mSubjectId;
    private PullToRefreshListView rlv;
    /**
     * Backs mCommentsAdapter; it is changed in place so the adapter keeps its reference to this
     * list.
     */
    private List<CommentModel> mCommentData;
    private CommentsListviewAdapter mCommentsAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.v_common_rlv;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle(R.string.subject_detail);
        mSubjectId = getIntent().getStringExtra(BUNDLE_KEY_SUBJECT_ID);
        initialize();
    }

    private void initialize() {
        rlv = (PullToRefreshListView) findViewById(R.id.rlv);
        mCommentData = new ArrayList<>();
        mCommentsAdapter = new CommentsListviewAdapter(getApplicationContext(), mCommentData);
        View headerView = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.ac_subject_detail_header, null);
        vpBanner = (ViewPager) headerView.findViewById(R.id.vpBanner);
        tvSubjectName = (TextView) headerView.findViewById(R.id.tvSubjectName);
        tvTimeCoast = (TextView) headerView.findViewById(R.id.tvTimeCoast);
        tvSubjectDetail = (TextView) headerView.findViewById(R.id.tvSubjectDetail);
        // The header is added before the adapter is set, which older ListView versions require.
        rlv.getRefreshableView().addHeaderView(headerView);
        rlv.setAdapter(mCommentsAdapter);
        // The header view fields must be assigned before this call, because fillHeader uses them
        // when the response arrives.
        loadData(true);
    }

    private ViewPager vpBanner;
    private TextView tvSubjectName;
    private TextView tvTimeCoast;
    private TextView tvSubjectDetail;

    /**
     * Needs mSubjectServiceModel to be set; only the load callback calls it, and only after a
     * "service" object was parsed.
     */
    private void fillHeader() {
        tvSubjectName.setText(mSubjectServiceModel.service_name);
        tvTimeCoast.setText(mSubjectServiceModel.timeout);
        tvSubjectDetail.setText(mSubjectServiceModel.intro);
        List<BannerModel> bannerData = new ArrayList<>();
        // Each picture's hb value becomes one banner URL in the same order; with no pictures the
        // pager gets an empty adapter.
        for(int i= 0;i<mSubjectServiceModel.pics.size();i++){
            PictureItemModel p =  mSubjectServiceModel.pics.get(i);
            BannerModel model = new BannerModel();
            model.url =p.hb;
            bannerData.add(model);
        }
        vpBanner.setAdapter(new BannerViewPagerAdapter(getApplicationContext(),bannerData));
    }

    private SubjectServiceModel mSubjectServiceModel;

    /**
     * True from the start of a request until its callback finishes, whether or not it succeeded.
     */
    private boolean mIsLoading = false;

    private void loadData(final boolean showLoading) {
        mIsLoading = true;
        new BaseNetworkTask(getLoadingView(), showLoading) {

            @Override
            protected void onFinish(JiaYuHttpResponse response, boolean hasResponse) {
                if (hasResponse) {
                    JsonParser parser = new JsonParser();
                    JsonObject jsonObject = parser.parse(response.response).getAsJsonObject();
                    if(jsonObject.has("list")){
                        JsonArray jsonArray  = jsonObject.getAsJsonArray("list");
                        Type listType = new TypeToken<ArrayList<CommentModel>>() {
                        }.getType();
                        List<CommentModel> listData = new Gson().fromJson(jsonArray, listType);
                        // Comments are replaced, not appended, so each load shows only the one
                        // page it asked for.
                        mCommentData.clear();
                        mCommentData.addAll(listData);
                        mCommentsAdapter.notifyDataSetChanged();
                    }
                    if(jsonObject.has("service")) {
                        mSubjectServiceModel = new Gson().fromJson(jsonObject.get("service"), SubjectServiceModel.class);
                        fillHeader();
                    }
                }
                mIsLoading = false;
            }

            @Override
            protected JiaYuHttpResponse onWorking() {
                // Always asks for page 1 with 20 comments, using the stored merchant id and the
                // subject id from the intent.
                return SubjectsController.getInstance().getSubjectComments(
                        UserController.getInstance().getUserInfo(getApplicationContext()).merchant_id,
                        mSubjectId,String.valueOf(1),String.valueOf(20));
            }
        }.execute();
    }
}
