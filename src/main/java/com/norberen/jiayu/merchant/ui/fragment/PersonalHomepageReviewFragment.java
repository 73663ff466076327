/*
 * Shows the merchant's public homepage details: avatar, name, opening hours, address, phone,
 * intro, three read-only facility checkboxes and a four-column photo grid. onCreateView finds the
 * views in initialize and starts loadData. When the company-info request succeeds, the whole reply
 * is mapped to a CompanyInfoModel held in model, and fillUI copies it into the views. fillUI runs
 * only after a successful, non-null parse, so it can rely on model being set.
 */
package com.norberen.jiayu.merchant.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.controller.UserController;
import com.norberen.jiayu.merchant.network.BaseNetworkTask;
import com.norberen.jiayu.merchant.network.JiaYuHttpResponse;
import com.norberen.jiayu.merchant.persistence.CompanyInfoModel;
import com.norberen.jiayu.merchant.persistence.PictureItemModel;
import com.norberen.jiayu.merchant.persistence.SimplePhotoModel;
import com.norberen.jiayu.merchant.ui.adapter.CommentImageGridViewAdapter;
import com.norberen.jiayu.merchant.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PersonalHomepageReviewFragment extends BaseFragment {
    private ImageView ivAvatar;
    private TextView tvNickname;
    private TextView tvOpeningHours;
    private CheckBox chkWifi;
    private CheckBox chkLobby;
    private CheckBox chkPos;
    private TextView tvAddress;
    private TextView tvLblAddress;
    private TextView tvPhone;
    private TextView tvLblPhone;
    private TextView tvIntro;
    private GridView gvImages;

    /**
     * Null until the first successful response; fillUI reads it and runs only after it is set.
     */
    private CompanyInfoModel model;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fg_personalhomepage_subject, container, false);
        initialize(v);
        loadData();
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initialize(final View v) {
        ivAvatar = (ImageView) v.findViewById(R.id.ivAvatar);
        tvNickname = (TextView) v.findViewById(R.id.tvNickname);
        tvOpeningHours = (TextView) v.findViewById(R.id.tvOpeningHours);
        chkWifi = (CheckBox) v.findViewById(R.id.chkWifi);
        chkLobby = (CheckBox) v.findViewById(R.id.chkLobby);
        chkPos = (CheckBox) v.findViewById(R.id.chkPos);
        tvAddress = (TextView) v.findViewById(R.id.tvAddress);
        tvLblAddress = (TextView) v.findViewById(R.id.tvLblAddress);
        tvPhone = (TextView) v.findViewById(R.id.tvPhone);
        tvLblPhone = (TextView) v.findViewById(R.id.tvLblPhone);
        tvIntro = (TextView) v.findViewById(R.id.tvIntro);
        gvImages = (GridView) v.findViewById(R.id.gvImages);

        // Each checkbox consumes every touch, so the user cannot change it and only fillUI sets
        // its state.
        chkWifi.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        chkLobby.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        chkPos.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    private void fillUI() {
        // The avatar loads only when the header address is non-empty; otherwise the layout's own
        // image stays.
        if (!StringUtils.isEmpty(model.header)) {
            Glide.with(getActivity())
                    .load(model.header)
                    .into(ivAvatar);
        }

        tvNickname.setText(model.merchant_name);
        tvPhone.setText(model.tel);
        tvAddress.setText(model.address);
        tvOpeningHours.setText(model.business_time);
        tvIntro.setText(model.intro);

        // A facility shows as checked only when its flag is exactly the string "1"; any other
        // value, such as "0", leaves it unchecked.
        chkWifi.setChecked(model.wifi_enable.equals("1"));
        chkLobby.setChecked(model.lounge_enable.equals("1"));
        chkPos.setChecked(model.card_enable.equals("1"));

        CommentImageGridViewAdapter mAdapter;
        List<SimplePhotoModel> imgs = new ArrayList<>();
        // Each picture becomes a SimplePhotoModel, in server order. Its name and thumbnial take
        // hs, and its path takes hb.
        for (int i = 0; i < model.pics.size(); i++) {
            PictureItemModel item = model.pics.get(i);
            SimplePhotoModel simp = new SimplePhotoModel();
            simp.name = item.hs;
            simp.path = item.hb;
            simp.thumbnial = item.hs;
            imgs.add(simp);
        }
        // A new adapter is built on every fill. The grid is set to 4 columns with 5-pixel spacing,
        // matching the column count given to the adapter.
        mAdapter = new CommentImageGridViewAdapter(getActivity(), imgs, 4);
        gvImages.setHorizontalSpacing(5);
        gvImages.setVerticalSpacing(5);
        gvImages.setNumColumns(4);
        gvImages.setAdapter(mAdapter);
    }

    private void loadData() {
        new BaseNetworkTask(false) {
            @Override
            protected void onFinish(JiaYuHttpResponse response, boolean success) {
                // The reply may arrive after the fragment has left its activity. Without this
                // check, getActivity() would be null when fillUI loads images and builds the
                // adapter.
                if (success && getActivity() != null) {
                    JsonParser parser = new JsonParser();
                    JsonObject jsonObject = parser.parse(response.response).getAsJsonObject();
                    // Gson maps the top-level reply object itself, not a nested field, onto the
                    // model.
                    model = new Gson().fromJson(jsonObject, CompanyInfoModel.class);
                    if (model != null) {
                        fillUI();
                    }
                }
            }

            @Override
            protected JiaYuHttpResponse onWorking() {
                // Requests by merchant id and session id, both read from the stored user info.
                return UserController.getInstance().getCompanyIntroduction(UserController.getInstance().getUserInfo(getActivity()).merchant_id,
                        UserController.getInstance().getUserInfo(getActivity()).mer_session_id);
            }
        }.execute();
    }
}
