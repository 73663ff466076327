/*
 * Builds the home screen: three tiles that open the jobs, subjects and orders screens, and a
 * banner pager filled from the current city's banner list. initViews must run before loadData
 * because it creates mData and the adapter that onFinish updates. Each successful load replaces
 * the banners and restarts a timer that advances the pager every five seconds. onDestroyView
 * cancels that timer.
 */
package com.norberen.jiayu.merchant.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.controller.HomeController;
import com.norberen.jiayu.merchant.controller.UserController;
import com.norberen.jiayu.merchant.network.BaseNetworkTask;
import com.norberen.jiayu.merchant.network.JiaYuHttpResponse;
import com.norberen.jiayu.merchant.persistence.BannerModel;
import com.norberen.jiayu.merchant.ui.activity.JobsActivity;
import com.norberen.jiayu.merchant.ui.activity.OrderActivity;
import com.norberen.jiayu.merchant.ui.activity.SubjectsActivity;
import com.norberen.jiayu.merchant.ui.adapter.BannerViewPagerAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 首页
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {

	private ImageView ivLook4Jobs, ivProjects, ivOrders;
	private RelativeLayout rlLook4Jobs, rlSubjects, rlOrders;
	private ViewPager vpBanner;

	private List<BannerModel> mData;// banner数据集
	private BannerViewPagerAdapter mAdapter;// banner适配器

	/**
	 * Background timer that drives banner auto-scroll. It is replaced on each successful load and
	 * cancelled when the view is destroyed.
	 */
	private Timer mAutoScrollTimer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fg_home, container, false);
		initViews(v);
		loadData(false);
		return v;
	}

	public void loadData(boolean showLoading) {

		new BaseNetworkTask(getActivity(), showLoading) {

			@Override
			protected void onFinish(JiaYuHttpResponse response, boolean success) {

				if (success && getView() != null) {// 界面已销毁则不再启动翻页
					JsonParser parser = new JsonParser();
					JsonObject jsonObject = parser.parse(response.response)
							.getAsJsonObject();

					if (jsonObject.has("list") && jsonObject != null
							&& !jsonObject.get("list").isJsonNull()) {
						JsonArray jsonArray = jsonObject.getAsJsonArray("list");
						Type listType = new TypeToken<ArrayList<BannerModel>>() {
						}.getType();
						Gson gson = new Gson();
						List<BannerModel> listData = gson.fromJson(jsonArray,
								listType);

						// The banner list is replaced, not appended to, so repeated loads do not
						// duplicate banners.
						mData.clear();
						mData.addAll(listData);
					}
					mAdapter.notifyDataSetChanged();

					if (mAutoScrollTimer != null) {// 先停掉上一次的翻页
						mAutoScrollTimer.cancel();
					}
					// With a delay of 0 the first tick fires at once, then one follows every 5000
					// ms.
					mAutoScrollTimer = new Timer();
					mAutoScrollTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							vpBanner.post(new Runnable() {// 在主线程翻页
							public void run() {
							// A pressed pager is left alone. Otherwise the page wraps: with 3
							// banners, item 2 goes to 0 and item 1 goes to 2.
							if (!vpBanner.isPressed()) {
								if (vpBanner.getCurrentItem() == (mAdapter
										.getCount() - 1)) {
									vpBanner.setCurrentItem(0);
								} else {
									vpBanner.setCurrentItem((vpBanner
											.getCurrentItem() + 1));
								}
							}
							}
							});
						}
					}, 0, 5000);
				}
			}

			@Override
			protected JiaYuHttpResponse onWorking() {

				// Banners are requested by the city id stored for the user, with no session id.
				return HomeController.getInstance().getBannerSet(
						UserController.getInstance().getCityId(getActivity()));
			}
		}.execute();
	}

	@Override
	public void onDestroyView() {
		// Cancelling before the view goes away stops the timer from posting page changes to a
		// pager that no longer exists.
		if (mAutoScrollTimer != null) {
			mAutoScrollTimer.cancel();
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	/**
	 * 初始化核心布局
	 * 
	 * @param v
	 */
	private void initViews(View v) {

		ivLook4Jobs = (ImageView) v.findViewById(R.id.ivLook4Jobs);// 图标
		rlLook4Jobs = (RelativeLayout) v.findViewById(R.id.rlLook4Jobs);// view
		ivProjects = (ImageView) v.findViewById(R.id.ivSubjects);
		rlSubjects = (RelativeLayout) v.findViewById(R.id.rlSubjects);
		ivOrders = (ImageView) v.findViewById(R.id.ivOrders);
		rlOrders = (RelativeLayout) v.findViewById(R.id.rlOrders);
		vpBanner = (ViewPager) v.findViewById(R.id.vpBanner);

		rlOrders.setOnClickListener(this);
		rlLook4Jobs.setOnClickListener(this);
		rlSubjects.setOnClickListener(this);

		mData = new ArrayList<>();
		mAdapter = new BannerViewPagerAdapter(getActivity(), mData);
		vpBanner.requestDisallowInterceptTouchEvent(true);
		vpBanner.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {

		// Each of the three registered tiles opens its own screen; any other id is ignored.
		switch (v.getId()) {
		case R.id.rlLook4Jobs:// 找作业
			startActivity(new Intent(getActivity(), JobsActivity.class));
			break;
		case R.id.rlSubjects:// 找项目
			startActivity(new Intent(getActivity(), SubjectsActivity.class));
			break;
		case R.id.rlOrders:// 找订单
			startActivity(new Intent(getActivity(), OrderActivity.class));
			break;

		}

	}

}
