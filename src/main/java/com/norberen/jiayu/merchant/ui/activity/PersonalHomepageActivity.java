/*
 * Shows a personal homepage as swipeable pages under sliding tabs. The tab titles come from a
 * string array and are given to a PersonalHomepageFragmentAdapter on a ViewPager, and the
 * SlidingTabLayout is then tied to that pager. The usual title bar is hidden and replaced by the
 * layout's own back text.
 */
package com.norberen.jiayu.merchant.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.ui.adapter.PersonalHomepageFragmentAdapter;
import com.norberen.jiayu.merchant.ui.view.SlidingTabLayout;

public class PersonalHomepageActivity extends BaseActivity
{
	/** 返回 */
	private TextView tvLeft;
	private SlidingTabLayout mSlidingTabLayout;
	private ViewPager mViewPager;
	/** 个人主页页面适配器 */
	private PersonalHomepageFragmentAdapter mOrderFragmentAdapter;
	/** Tab标题 */
	private String[] mCategories;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getTitleBar().hideTitleBar();
		// The titles must be loaded before initialize, because the adapter is built from
		// mCategories.
		mCategories = getResources().getStringArray(R.array.tab_personal_homepage);
		initialize();
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.ac_personal_homepage;
	}

	/**
	 * 初始化View
	 */
	private void initialize()
	{
		tvLeft = (TextView) findViewById(R.id.tvGoBack);
		mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.slidingTabLayout);
		mViewPager = (ViewPager) findViewById(R.id.vp);
		mOrderFragmentAdapter = new PersonalHomepageFragmentAdapter(getSupportFragmentManager(), mCategories);
		mViewPager.setAdapter(mOrderFragmentAdapter);
		// The pager opens on the second page (index 1) rather than the first.
		mViewPager.setCurrentItem(1);
		mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.jy_orange));
		// 自定义Tab标题样式
		mSlidingTabLayout.setCustomTabView(R.layout.cp_stl_textview_l, R.id.tvTab);
		mSlidingTabLayout.setViewPager(mViewPager);
		// The back text finishes the activity in place of the hidden title bar.
		tvLeft.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}
}
