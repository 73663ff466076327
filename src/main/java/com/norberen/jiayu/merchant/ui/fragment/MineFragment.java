/*
 * Shows the merchant's own profile page: avatar, name, a read-only star rating, the do-not-disturb
 * switch and its time range, and rows that open other screens. onCreateView inflates the layout,
 * and initialize finds the views, wires the listeners, loads the stored disturb settings and calls
 * fillUI. The avatar upload and both disturb updates run as BaseNetworkTask requests and share the
 * threadRunning flag, so only one of them is in flight at a time; any second attempt just shows a
 * busy toast. Values in UserController are written only after the server reports success, and an
 * EventBus "switchAccount" string refills the profile views.
 */
package com.norberen.jiayu.merchant.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonParser;
import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.controller.PhotoController;
import com.norberen.jiayu.merchant.controller.UserController;
import com.norberen.jiayu.merchant.network.BaseNetworkTask;
import com.norberen.jiayu.merchant.network.JiaYuHttpResponse;
import com.norberen.jiayu.merchant.persistence.SimplePhotoModel;
import com.norberen.jiayu.merchant.ui.LoadingView;
import com.norberen.jiayu.merchant.ui.activity.CompanyIntroActivity;
import com.norberen.jiayu.merchant.ui.activity.MyRewardActivity;
import com.norberen.jiayu.merchant.ui.activity.MyWalletActivity;
import com.norberen.jiayu.merchant.ui.activity.PersonalHomepageActivity;
import com.norberen.jiayu.merchant.ui.activity.SystemMessageActivity;
import com.norberen.jiayu.merchant.ui.activity.SystemSettingsActivity;
import com.norberen.jiayu.merchant.ui.view.dialog.CommonWheelDialog;
import com.norberen.jiayu.merchant.ui.view.dialog.PickingPhotoDialog;
import com.norberen.jiayu.merchant.ui.view.togglebutton.ToggleButton;
import com.norberen.jiayu.merchant.utils.DebugUtil;
import com.norberen.jiayu.merchant.utils.StringUtils;
import com.norberen.jiayu.merchant.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;

public class MineFragment extends BaseFragment implements View.OnClickListener {
    private ImageView ivAvatar;
    private TextView tvUserName;
    private LinearLayout llReview;
    private LinearLayout llIntro;
    private LinearLayout llPersonalHomePage;
    private LinearLayout llMyWallet;
    private LinearLayout llSettings;
    private LinearLayout llMyReward;
    private LinearLayout llSystemMessage;
    private RatingBar rbRate;
    private TextView tvRate;
    private ToggleButton tbDisturb;
    private LoadingView mLoadingView;
    private TextView tvDisturbRange;
    /**
     * Each caller sets this just before starting a request, and that request's onFinish clears it
     * whether it succeeded or not. The avatar, disturb-mode and disturb-range paths all check it
     * first.
     */
    private boolean threadRunning = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with unregistration in onDestroy, so onEventMainThread can
        // receive posts for the fragment's whole life.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fg_mine, container, false);
        initialize(v);
        // The cast requires the root of fg_mine to be a RelativeLayout. The overlay starts hidden
        // and is later handed to the avatar upload task.
        mLoadingView = new LoadingView((RelativeLayout) v);
        mLoadingView.hide();

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initialize(View v) {
        ivAvatar = (ImageView) v.findViewById(R.id.ivAvatar);
        tvUserName = (TextView) v.findViewById(R.id.tvUserName);
        llReview = (LinearLayout) v.findViewById(R.id.llRate);
        llIntro = (LinearLayout) v.findViewById(R.id.llIntro);
        llPersonalHomePage = (LinearLayout) v.findViewById(R.id.llPersonalHomePage);
        llMyWallet = (LinearLayout) v.findViewById(R.id.llMyWallet);
        llSettings = (LinearLayout) v.findViewById(R.id.llSettings);
        llSystemMessage = (LinearLayout) v.findViewById(R.id.llSystemMessage);
        rbRate = (RatingBar) v.findViewById(R.id.rbRate);
        tvDisturbRange = (TextView) v.findViewById(R.id.tvDisturbTime);
        tbDisturb = (ToggleButton) v.findViewById(R.id.tbDisturb);
        llMyReward = (LinearLayout) v.findViewById(R.id.llReward);

        llReview.setOnClickListener(this);
        llIntro.setOnClickListener(this);
        llSystemMessage.setOnClickListener(this);
        llMyReward.setOnClickListener(this);
        llPersonalHomePage.setOnClickListener(this);
        llMyWallet.setOnClickListener(this);
        llSettings.setOnClickListener(this);

        // Consuming every touch makes the rating bar display-only; only fillUI sets its value.
        rbRate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PickingPhotoDialog(getActivity(), null, 1, new PhotoController.OnResultListener() {
                    @Override
                    public void onResult(List<SimplePhotoModel> photos) {
                        // Only a single returned photo is used, and any other count is ignored. If
                        // another request is running, the choice is dropped with a busy toast;
                        // otherwise the flag is claimed here and released in uploadAvatar's
                        // onFinish.
                        if (photos.size() == 1) {
                            if (threadRunning) {
                                ToastUtil.showToast(getActivity(), R.string.promote_network_busy_please_wait);
                            } else {
                                threadRunning = true;
                                uploadAvatar(photos.get(0).path);
                            }
                        }

                    }
                }).show();
            }
        });

        // The label and switch are set from stored values before the toggle listener is attached
        // below, so restoring the saved state cannot reach updateDisturbMode.
        tvDisturbRange.setText(UserController.getInstance().getDisturbModeRange(getActivity()));
        if (UserController.getInstance().getDisturbMode(getActivity())) {
            tbDisturb.toggleOn();
        } else {
            tbDisturb.toggleOff();
        }

        tbDisturb.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                updateDisturbMode(on);
            }
        });

        tvDisturbRange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored range is read as two times joined by a dash, each made of hours and
                // minutes joined by a colon. For example, "22:00-07:30" gives start {22, 00} and
                // end {07, 30}, which preselect the two wheel dialogs.
                final String timeRange = UserController.getInstance().getDisturbModeRange(getActivity());
                final String[] start = timeRange.split("-")[0].split(":");
                final String[] end = timeRange.split("-")[1].split(":");
                // The begin dialog opens first and keeps its selection, and the end dialog opens
                // from its callback. Nothing is submitted until both times are chosen.
                new CommonWheelDialog(getActivity(), R.string.do_not_disturb_begin, new CommonWheelDialog.OnSelectedListener() {
                    @Override
                    public void onSelected(final String[] selection) {
                        new CommonWheelDialog(getActivity(), R.string.do_not_disturb_end, new CommonWheelDialog.OnSelectedListener() {
                            @Override
                            public void onSelected(String[] selection2) {
                                // Each selection holds hour then minute, so begin {23, 15} and end
                                // {06, 45} become "23:15-06:45".
                                String finalTimeRange = selection[0] + ":" + selection[1] + "-" + selection2[0] + ":" + selection2[1];
                                updateDisturbRange(finalTimeRange);
                            }
                        }, end, CommonWheelDialog.get24HoursData(), CommonWheelDialog.get59MinuteData()).show();
                    }
                }, start, CommonWheelDialog.get24HoursData(), CommonWheelDialog.get59MinuteData()).show();
            }
        });
        // This runs last because it needs ivAvatar, tvUserName and rbRate to be found first.
        fillUI();
    }

    /**
     * Sends the new switch state to the server with the session id and saves it locally only on
     * success. On failure the button is flipped back to the opposite of status, and the stored
     * state stays unchanged.
     */
    private void updateDisturbMode(boolean status) {
        if (threadRunning) {
            ToastUtil.showToast(getActivity(), R.string.promote_network_busy_please_wait);
        } else if (status != UserController.getInstance().getDisturbMode(getActivity())) {//失败后复原开关时不再提交
            threadRunning = true;
            new BaseNetworkTask(getActivity(), false) {

                @Override
                protected void onFinish(JiaYuHttpResponse response, boolean success) {
                    // The flag is cleared before the button is reverted. If reverting calls
                    // onToggle again, that call reaches the comparison with stored state, finds
                    // them equal and sends nothing.
                    threadRunning = false;
                    if (success) {
                        UserController.getInstance().setDisturbMode(getActivity(), status);
                    } else if (status) {
                        tbDisturb.toggleOff();
                    } else {
                        tbDisturb.toggleOn();
                    }
                }

                @Override
                protected JiaYuHttpResponse onWorking() {
                    return UserController.getInstance().updateDisturbStatus(status,
                            UserController.getInstance().getUserInfo(getActivity()).mer_session_id);
                }
            }.execute();
        }
    }

    /**
     * Submits the new range string. Only on success is it stored and the label refreshed from the
     * stored value, so a failed request leaves the old range on screen.
     */
    private void updateDisturbRange(final String timeRange) {
        if (threadRunning) {
            ToastUtil.showToast(getActivity(), R.string.promote_network_busy_please_wait);
        } else {
            threadRunning = true;
            new BaseNetworkTask(getActivity(), false) {

                @Override
                protected void onFinish(JiaYuHttpResponse response, boolean success) {
                    if (success) {
                        UserController.getInstance().setDisturbModeRange(getActivity(), timeRange);
                        tvDisturbRange.setText(UserController.getInstance().getDisturbModeRange(getActivity()));
                    }
                    threadRunning = false;
                }

                @Override
                protected JiaYuHttpResponse onWorking() {
                    return UserController.getInstance().updateDisturbRange(timeRange,
                            UserController.getInstance().getUserInfo(getActivity()).mer_session_id);
                }
            }.execute();
        }
    }

    /**
     * Expects threadRunning to have been set by the avatar click handler; onFinish clears it on
     * every outcome.
     */
    private void uploadAvatar(final String path) {
        final File avatar = new File(path);
        // Unlike the two disturb requests, this task is given the loading overlay rather than the
        // activity.
        new BaseNetworkTask(mLoadingView, true) {

            @Override
            protected void onFinish(JiaYuHttpResponse response, boolean success) {
                if (success) {
                    // The reply is a JSON object whose "header" field holds the saved avatar
                    // address, and that value goes into the stored user info. The image view
                    // meanwhile shows the local file at path.
                    JsonParser parser = new JsonParser();
                    String avatar = parser.parse(response.response).getAsJsonObject().get("header").getAsString();
                    DebugUtil.e(avatar);
                    Glide.with(getActivity())
                            .load(path)
                            .centerCrop()
                            .into(ivAvatar);
                    UserController.getInstance().updateUserAvatar(getActivity(), avatar);

                }
                threadRunning = false;
            }

            @Override
            protected JiaYuHttpResponse onWorking() {
                return UserController.getInstance().updateAvatar(UserController.getInstance().getUserInfo(getActivity()).mer_session_id, avatar);
            }
        }.execute();
    }

    /**
     * Resets the avatar to the placeholder first. Then, when logged in, it shows the stored name
     * and loads the stored avatar address if one is present.
     */
    private void fillUI() {
        ivAvatar.setImageResource(R.drawable.ic_place_holder);
        if (UserController.getInstance().isLogin(getActivity())) {
            String avatar = UserController.getInstance().getUserInfo(getActivity()).header;
            String username = UserController.getInstance().getUserInfo(getActivity()).merchant_name;
            // String.valueOf turns a null name into the text "null" instead of throwing.
            tvUserName.setText(String.valueOf(username));
            if (!StringUtils.isEmpty(avatar)) {
                DebugUtil.e(avatar + "fillUI");
                // Using the application context ties this load to the app rather than to the
                // current activity.
                Glide.with(getActivity().getApplicationContext())
                        .load(avatar)
                        .centerCrop()
                        .into(ivAvatar);
            }
        }
        String star = UserController.getInstance().getUserInfo(getActivity()).star;
        // The star string is rounded half up to a whole number, so "3.5" shows 4 stars and "3.4"
        // shows 3.
        float stars = new BigDecimal(star).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue();
        rbRate.setRating(stars);
    }

    @Override
    public void onClick(View v) {
        // Maps each registered row id to the screen it opens from the host activity.
        switch (v.getId()) {
            case R.id.llIntro:
                getActivity().startActivity(new Intent(getActivity(), CompanyIntroActivity.class));
                break;
            case R.id.llPersonalHomePage:
                getActivity().startActivity(new Intent(getActivity(), PersonalHomepageActivity.class));
                break;
            case R.id.llMyWallet:
                getActivity().startActivity(new Intent(getActivity(), MyWalletActivity.class));
                break;
            case R.id.llReward:
                getActivity().startActivity(new Intent(getActivity(), MyRewardActivity.class));
                break;
            case R.id.llSettings:
                getActivity().startActivity(new Intent(getActivity(), SystemSettingsActivity.class));
                break;
            case R.id.llSystemMessage:
                getActivity().startActivity(new Intent(getActivity(), SystemMessageActivity.class));
                break;
        }
    }

    /**
     * EventBus delivers posted Strings to this method on the main thread. Only "switchAccount"
     * refreshes the profile views; any other string is ignored.
     */
    public void onEventMainThread(String action) {
        if (action.equals("switchAccount")) {
            fillUI();
        }
    }
}
