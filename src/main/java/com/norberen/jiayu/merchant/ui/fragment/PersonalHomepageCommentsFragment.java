/*
 * Shows the merchant's received comments in a pull-to-refresh list, under a header that holds a
 * display-only rating bar. The adapter and its backing list are created in onCreate. onCreateView
 * builds the list and starts one request, and on success the reply's "list" array replaces the
 * list's contents.
 */
package com.norberen.jiayu.merchant.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.controller.UserController;
import com.norberen.jiayu.merchant.network.BaseNetworkTask;
import com.norberen.jiayu.merchant.network.JiaYuHttpResponse;
import com.norberen.jiayu.merchant.persistence.CommentModel;
import com.norberen.jiayu.merchant.ui.adapter.CommentsListviewAdapter;
import com.norberen.jiayu.merchant.ui.view.pulltorefresh.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PersonalHomepageCommentsFragment extends BaseFragment {
    private PullToRefreshListView rlv;

    private CommentsListviewAdapter mAdapter;
    private List<CommentModel> mData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter keeps this list, so each load changes it in place and then notifies the
        // adapter instead of swapping the reference.
        mData = new ArrayList<>();
        mAdapter = new CommentsListviewAdapter(getActivity(), mData);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.v_common_rlv, container, false);
        rlv = (PullToRefreshListView) v.findViewById(R.id.rlv);
        View header = inflater.inflate(R.layout.cp_lv_header_ph_comments, null);
        RatingBar rbComplex = (RatingBar) header.findViewById(R.id.rbRate);
        // Consuming every touch keeps the header's rating bar display-only.
        rbComplex.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // The header is added before setAdapter, which older ListView versions require.
        rlv.getRefreshableView().addHeaderView(header);
        rlv.setAdapter(mAdapter);
        loadData();
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    private void loadData() {
        new BaseNetworkTask(false) {
            @Override
            protected void onFinish(JiaYuHttpResponse response, boolean success) {
                if (success) {
                    JsonParser parser = new JsonParser();
                    JsonObject jsonObject = parser.parse(response.response).getAsJsonObject();
                    // A reply without "list", or a failed request, leaves the current items as
                    // they are.
                    if (jsonObject.has("list")) {
                        JsonArray jsonArray = jsonObject.getAsJsonArray("list");
                        Type listType = new TypeToken<ArrayList<CommentModel>>() {
                        }.getType();
                        List<CommentModel> listData = new Gson().fromJson(jsonArray, listType);
                        // Clearing before adding makes each successful load replace the items
                        // rather than append to them.
                        mData.clear();
                        mData.addAll(listData);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            protected JiaYuHttpResponse onWorking() {
                // Requests by merchant id with the same fixed arguments "1" and "20" every time.
                return UserController.getInstance().getComments(UserController.getInstance().getUserInfo(getActivity()).merchant_id, "1", "20");
            }
        }.execute();
    }
}
