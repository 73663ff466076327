/*
 * Generic list adapter. getView gets or creates a ViewHolder for the item layout and hands it,
 * with the item at that position, to the subclass's convert. Items are read straight from the list
 * given to the constructor, so changes to that list show after notifyDataSetChanged.
 */
package com.norberen.jiayu.merchant.ui.adapter.commonadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用适配器：每一项用 itemLayoutId 布局，子类在 convert 里填数据
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mDatas;
	protected final int mItemLayoutId;

	public CommonAdapter(Context context, List<T> datas, int itemLayoutId) {
		super();
		mContext = context;
		mDatas = datas;
		mItemLayoutId = itemLayoutId;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row comes back with its ViewHolder, and all rows must use mItemLayoutId for
		// that reuse to be valid.
		ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId);
		convert(viewHolder, getItem(position));
		return viewHolder.getConvertView();
	}

	/**
	 * Receives reused holders, so it must set every view it touches each time or old values will
	 * show.
	 */
	public abstract void convert(ViewHolder helper, T item);
}
