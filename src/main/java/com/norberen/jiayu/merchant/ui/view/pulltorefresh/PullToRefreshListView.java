/*
 * Supplies a ListView as the refreshable content, adds the header strip as a non-selectable list
 * header so it scrolls with the rows, and tells the base class when the list is at its top or
 * bottom.
 */
package com.norberen.jiayu.merchant.ui.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载的ListView。
 * 顶部提示条是列表的第一个header，所以列表项的position要减1
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context, attrs);
		// The same attrs, including any android:id, also reach the container, so a fixed platform
		// id keeps the list's id apart from the container's.
		listView.setId(android.R.id.list);
		return listView;
	}

	@Override
	protected void addHeaderLayout(View header) {
		mRefreshableView.addHeaderView(header, null, false);
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView listView = mRefreshableView;
		// A missing or empty adapter counts as being at both edges, so a pull still works on an
		// empty list.
		if (listView.getAdapter() == null || listView.getAdapter().isEmpty()) {
			return true;
		}
		if (listView.getFirstVisiblePosition() <= 0) {
			View first = listView.getChildAt(0);
			// Position 0 is the header strip, so its top must be at or below the top padding; a
			// partly scrolled first row returns false.
			return first != null && first.getTop() >= listView.getPaddingTop();
		}
		return false;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView listView = mRefreshableView;
		if (listView.getAdapter() == null || listView.getAdapter().isEmpty()) {
			return true;
		}
		// getCount includes the header strip, so lastIndex is the position of the final item.
		int lastIndex = listView.getCount() - 1;
		int lastVisible = listView.getLastVisiblePosition();
		if (lastVisible >= lastIndex) {
			// The last visible position minus the first gives the child index; that child's bottom
			// must lie within the bottom padding.
			View last = listView.getChildAt(lastVisible - listView.getFirstVisiblePosition());
			return last != null && last.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
		}
		return false;
	}

	public void setAdapter(ListAdapter adapter) {
		mRefreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mRefreshableView.setOnItemClickListener(listener);
	}
}
