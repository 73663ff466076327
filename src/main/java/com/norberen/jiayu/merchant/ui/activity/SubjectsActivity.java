/*
 * Shows subjects on two swipeable pages built from the category names in a string array. A
 * two-button radio group mirrors the pager. Checking a button moves the pager, and swiping makes
 * the pager click the matching button, so the two stay in step whichever one the user touches. The
 * title bar's add icon opens UpdateSubjectActivity.
 */
package com.norberen.jiayu.merchant.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.ui.adapter.SubjectsFragmentAdapter;
import com.norberen.jiayu.merchant.ui.view.SlidingTabLayout;

public class SubjectsActivity extends BaseActivity {

	private SlidingTabLayout mSlidingTabLayout;
	private SubjectsFragmentAdapter mSubjectsFragmentAdapter;
	private ViewPager mViewPager;
	/**
	 * Tab labels from R.array.tab_subject_categories; they must be loaded before initialize builds
	 * the adapter.
	 */
	private String[] mCategories;
	private RadioButton rbLeft;
	private RadioButton rbRight;
	private RadioGroup rgTab;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getTitleBar().setTitle(R.string.subjects)
                .setRightImageViewRes(R.drawable.ic_add_new_subject, R.string.add)
                .setOnClickListener(4, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(SubjectsActivity.this,UpdateSubjectActivity.class));
                    }
                }).showLine(false);
		mCategories = getResources().getStringArray(R.array.tab_subject_categories);
		initialize();
	}

	@Override
	public int getLayoutId() {
		return R.layout.ac_common_pager_rg_tab;
	}

	private void initialize() {
		mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.slidingTabLayout);
		mViewPager = (ViewPager) findViewById(R.id.vp);
		mSubjectsFragmentAdapter = new SubjectsFragmentAdapter(getSupportFragmentManager(),mCategories);
		mViewPager.setAdapter(mSubjectsFragmentAdapter);
		rbLeft = (RadioButton)findViewById(R.id.rbLeft);
		rbRight = (RadioButton)findViewById(R.id.rbRight);
		rgTab = (RadioGroup) findViewById(R.id.rgTab);
		rgTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				// Only the two known button ids move the pager; any other id is ignored.
				switch (checkedId){
				case R.id.rbLeft:
					mViewPager.setCurrentItem(0);
					break;
				case R.id.rbRight:
					mViewPager.setCurrentItem(1);
					break;
				}
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int position) {
				// Only pages 0 and 1 have buttons, so the sync assumes the adapter has two pages.
				switch (position){
				case 0:
					// performClick checks the button as if tapped; if it was already checked, no
					// change event follows, so the pager is not moved again.
					rbLeft.performClick();
					break;
				case 1:
					rbRight.performClick();
					break;
				}
			}
			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}
}
