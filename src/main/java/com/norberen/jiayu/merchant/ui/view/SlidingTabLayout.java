/*
 * A horizontally scrolling tab bar tied to a ViewPager. setViewPager builds one tab per adapter
 * page from the layout set by setCustomTabView, so that call must come first, and installs a
 * listener that keeps bar and pager in step. Tapping a tab changes the pager's page; pager
 * scrolling moves the indicator and the bar's scroll position, and page selection updates each
 * tab's selected state. The inner SlidingTabStrip holds the tabs, stores the selected position and
 * swipe fraction, and draws the coloured indicator under the current tab plus a full-width bottom
 * border.
 */
package com.norberen.jiayu.merchant.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 和ViewPager联动的标签栏：每页一个标签(setCustomTabView给出的布局)，选中页下面画指示条
 */
public class SlidingTabLayout extends HorizontalScrollView {

	private int mTabViewLayoutId;
	private int mTabViewTextViewId;
	private ViewPager mViewPager;
	private final SlidingTabStrip mTabStrip;

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Fill viewport stretches the strip to the bar's width, so the weighted tabs share that
		// width equally.
		setFillViewport(true);
		mTabStrip = new SlidingTabStrip(context);
		addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	/** 指示条颜色，多个颜色按页轮流使用 */
	public void setSelectedIndicatorColors(int... colors) {
		// At least one colour is needed, because onDraw takes the page position modulo the array
		// length.
		mTabStrip.mIndicatorColors = colors;
		mTabStrip.invalidate();
	}

	/** 标签布局及其中显示标题的TextView的id */
	public void setCustomTabView(int layoutResId, int textViewId) {
		mTabViewLayoutId = layoutResId;
		mTabViewTextViewId = textViewId;
	}

	public void setViewPager(ViewPager viewPager) {
		// Existing tabs are removed first, so calling this again rebuilds the tabs instead of
		// appending a second set.
		mTabStrip.removeAllViews();
		mViewPager = viewPager;
		// ViewPager keeps a single listener through setOnPageChangeListener, so any listener set
		// on the pager before is replaced.
		viewPager.setOnPageChangeListener(new InternalViewPagerListener());
		populateTabStrip();
	}

	private void populateTabStrip() {
		// The pager must already have its adapter; page count and titles are read once here, so
		// later adapter changes appear only after setViewPager is called again.
		final PagerAdapter adapter = mViewPager.getAdapter();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < adapter.getCount(); i++) {
			View tabView = inflater.inflate(mTabViewLayoutId, mTabStrip, false);
			// The tab layout must contain a TextView with the given id, otherwise findViewById
			// returns null and setText throws.
			TextView tabTitleView = (TextView) tabView.findViewById(mTabViewTextViewId);
			tabTitleView.setText(adapter.getPageTitle(i));
			// Copied into a final local so each click listener captures its own page index.
			final int position = i;
			tabView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(position);
				}
			});
			// The initial selected state follows the pager's current page; after this,
			// onPageSelected maintains it.
			tabView.setSelected(i == mViewPager.getCurrentItem());
			// 标签平分宽度
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.MATCH_PARENT, 1);
			mTabStrip.addView(tabView, lp);
		}
		// Places the indicator under the current page before any scroll callback arrives.
		mTabStrip.onViewPagerPageChanged(mViewPager.getCurrentItem(), 0f);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mViewPager != null) {
			// When the bar is attached, the current page's tab is brought to the left edge.
			scrollToTab(mViewPager.getCurrentItem(), 0);
		}
	}

	private void scrollToTab(int tabIndex, int positionOffset) {
		int tabStripChildCount = mTabStrip.getChildCount();
		if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
			return;
		}
		// Scrolls so the tab's left edge plus the offset lines up with the bar's left edge;
		// HorizontalScrollView clamps targets beyond its scroll range.
		scrollTo(mTabStrip.getChildAt(tabIndex).getLeft() + positionOffset, 0);
	}

	private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// During a swipe, position is the left page and positionOffset runs from 0 to 1 toward
			// the next page; halfway from tab 1 to tab 2 with 200 px tabs, extraOffset is 100, so
			// the bar scrolls to tab 1's left plus 100.
			int tabStripChildCount = mTabStrip.getChildCount();
			if (tabStripChildCount == 0 || position < 0 || position >= tabStripChildCount) {
				return;
			}
			mTabStrip.onViewPagerPageChanged(position, positionOffset);
			View selectedTitle = mTabStrip.getChildAt(position);
			int extraOffset = (int) (positionOffset * selectedTitle.getWidth());
			scrollToTab(position, extraOffset);
		}

		@Override
		public void onPageSelected(int position) {
			// The offset is reset to zero so the indicator snaps fully under the newly selected
			// tab, as after a tab tap.
			mTabStrip.onViewPagerPageChanged(position, 0f);
			scrollToTab(position, 0);
			for (int i = 0; i < mTabStrip.getChildCount(); i++) {
				mTabStrip.getChildAt(i).setSelected(i == position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/** 放标签的横向LinearLayout，负责画底线和指示条 */
	private static class SlidingTabStrip extends LinearLayout {

		/**
		 * The indicator colour used until setSelectedIndicatorColors is called.
		 */
		private int[] mIndicatorColors = {0xFF33B5E5};
		private final int mIndicatorThickness;
		private final int mBottomBorderThickness;
		private final Paint mIndicatorPaint = new Paint();
		private final Paint mBorderPaint = new Paint();
		private int mSelectedPosition;
		private float mSelectionOffset;

		SlidingTabStrip(Context context) {
			super(context);
			// A LinearLayout without a background skips onDraw by default; this turns drawing on
			// so the indicator and border appear.
			setWillNotDraw(false);
			float density = getResources().getDisplayMetrics().density;
			mIndicatorThickness = (int) (3 * density);
			// The border is at least 1 px; at density 3 the value is 1.5, which the cast turns
			// into 1.
			mBottomBorderThickness = (int) Math.max(1, density / 2);
			mBorderPaint.setColor(Color.parseColor("#FFDDDDDD"));
		}

		void onViewPagerPageChanged(int position, float positionOffset) {
			mSelectedPosition = position;
			mSelectionOffset = positionOffset;
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			final int height = getHeight();
			final int childCount = getChildCount();
			// Skips the indicator when the stored position is beyond the current tab count, e.g.
			// after the tabs were rebuilt with fewer pages.
			if (childCount > 0 && mSelectedPosition < childCount) {
				View selectedTitle = getChildAt(mSelectedPosition);
				int left = selectedTitle.getLeft();
				int right = selectedTitle.getRight();
				int color = mIndicatorColors[mSelectedPosition % mIndicatorColors.length];
				if (mSelectionOffset > 0f && mSelectedPosition < childCount - 1) {
					View nextTitle = getChildAt(mSelectedPosition + 1);
					// The indicator edges move linearly toward the next tab; at offset 0.25, with
					// tabs at 0..200 and 200..400, the indicator spans 50..250.
					left = (int) (mSelectionOffset * nextTitle.getLeft() + (1.0f - mSelectionOffset) * left);
					right = (int) (mSelectionOffset * nextTitle.getRight() + (1.0f - mSelectionOffset) * right);
				}
				mIndicatorPaint.setColor(color);
				canvas.drawRect(left, height - mIndicatorThickness, right, height, mIndicatorPaint);
			}
			canvas.drawRect(0, height - mBottomBorderThickness, getWidth(), height, mBorderPaint);
		}
	}
}
