/*
 * Overlay that sits on top of a RelativeLayout and shows either a spinning loading indicator or a
 * one-line status message. The constructor adds the overlay hidden and full-size. show() and
 * setStatus() both make it visible and raise it above its siblings. They differ in whether it
 * swallows touches. hide() stops the spin and removes it from layout.
 */
package com.norberen.jiayu.merchant.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norberen.jiayu.merchant.R;

/**
 * 加载中 / 状态提示层：盖在给定的 RelativeLayout 上（cp_loading_holder），创建后隐藏。
 * show() 显示加载中并挡住下面的点击；setStatus() 显示一句提示（如暂无数据），不挡点击；hide() 隐藏。
 */
public class LoadingView {

	private RelativeLayout mHolder;
	private View mLoadingLayout;
	private ImageView ivLoading;
	private TextView tvLoading;
	/** 布局中的加载中文字，show() 时恢复 */
	private CharSequence mLoadingText;
	private RotateAnimation mRotateAnimation;

	public LoadingView(RelativeLayout holder) {
		mHolder = holder;
		// Inflated without attaching, then added below with explicit MATCH_PARENT params so it
		// covers the whole holder.
		mLoadingLayout = LayoutInflater.from(holder.getContext()).inflate(R.layout.cp_loading_holder, holder, false);
		ivLoading = (ImageView) mLoadingLayout.findViewById(R.id.ivLoading);
		tvLoading = (TextView) mLoadingLayout.findViewById(R.id.tvLoading);
		// Saved because setStatus replaces this text, and show() must put it back.
		mLoadingText = tvLoading.getText();
		// Spins 0 to 360 degrees around the image centre, one turn per 1000 ms, forever, at
		// constant speed.
		mRotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateAnimation.setDuration(1000);
		mRotateAnimation.setRepeatCount(Animation.INFINITE);
		mRotateAnimation.setInterpolator(new LinearInterpolator());
		mLoadingLayout.setVisibility(View.GONE);
		holder.addView(mLoadingLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	/** 显示加载中 */
	public void show() {
		tvLoading.setText(mLoadingText);
		ivLoading.setVisibility(View.VISIBLE);
		ivLoading.startAnimation(mRotateAnimation);
		// When clickable, the overlay consumes taps, so nothing beneath it can be pressed while
		// loading.
		mLoadingLayout.setClickable(true);
		mLoadingLayout.setVisibility(View.VISIBLE);
		// Raises the overlay above any views added to the holder after it, which would otherwise
		// draw over it.
		mLoadingLayout.bringToFront();
	}

	public void hide() {
		// Clearing the animation stops the rotation from running while the overlay is hidden.
		ivLoading.clearAnimation();
		mLoadingLayout.setVisibility(View.GONE);
	}

	/**
	 * 显示一句状态提示（如 R.string.promote_no_data），下面的列表仍可下拉刷新。
	 * type 为提示的种类（调用处用 1、7 表示列表为空），目前各种类显示相同。
	 */
	public void setStatus(int stringResId, int type) {
		ivLoading.clearAnimation();
		ivLoading.setVisibility(View.GONE);
		tvLoading.setText(stringResId);
		// When not clickable, touches pass through to the list below, so pull-to-refresh keeps
		// working under the message.
		mLoadingLayout.setClickable(false);
		mLoadingLayout.setVisibility(View.VISIBLE);
		mLoadingLayout.bringToFront();
	}

	public Context getContext() {
		return mHolder.getContext();
	}
}
