/*
 * Row holder for CommonAdapter. It inflates the row once, stores itself in the row's tag, and
 * caches child views by id so findViewById runs once per id per row. The setters return this so
 * calls can be chained.
 */
package com.norberen.jiayu.merchant.ui.adapter.commonadapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * CommonAdapter 的每一项：按 id 缓存子控件，提供常用的设置方法
 */
public class ViewHolder {

	private final SparseArray<View> mViews = new SparseArray<>();
	private final View mConvertView;
	private final Context mContext;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		mContext = context;
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// The tag is how get() finds this holder again when the row is recycled.
		mConvertView.setTag(this);
	}

	/**
	 * A non-null convertView is assumed to have been made by this class, so its tag is a
	 * ViewHolder.
	 */
	static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId);
		}
		return (ViewHolder) convertView.getTag();
	}

	View getConvertView() {
		return mConvertView;
	}

	/**
	 * The cast is unchecked. Asking for the wrong view type throws ClassCastException at the
	 * caller's assignment.
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			// A missing id caches null, so each later lookup for it searches again.
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	public ViewHolder setText(int viewId, String text) {
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}

	public ViewHolder setText(int viewId, int stringRes) {
		TextView view = getView(viewId);
		view.setText(stringRes);
		return this;
	}

	public ViewHolder setTextColor(int viewId, int color) {
		TextView view = getView(viewId);
		view.setTextColor(color);
		return this;
	}

	/** 设置背景色(也用于分割线) */
	public ViewHolder setTextBackgroundColor(int viewId, int color) {
		// Takes any View, not just a TextView.
		View view = getView(viewId);
		view.setBackgroundColor(color);
		return this;
	}

	public ViewHolder setImageResource(int viewId, int drawableRes) {
		ImageView view = getView(viewId);
		view.setImageResource(drawableRes);
		return this;
	}

	/** 用Glide加载网络(或本地)图片，size为边长(px) */
	public ViewHolder setImageByUrl(int viewId, String url, int size) {
		ImageView view = getView(viewId);
		// Loads at size x size pixels and centre-crops into the ImageView.
		Glide.with(mContext).load(url).override(size, size).centerCrop().into(view);
		return this;
	}
}
