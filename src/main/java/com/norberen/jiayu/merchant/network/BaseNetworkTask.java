/*
 * Base class for one HTTP request run as an AsyncTask. execute() leads to onPreExecute, which may
 * show the loading layer, then onWorking on a worker thread, then onPostExecute on the main
 * thread. onPostExecute hides the layer, shows the server's message when the request failed, and
 * passes the result to onFinish.
 */
package com.norberen.jiayu.merchant.network;

import android.content.Context;
import android.os.AsyncTask;

import com.norberen.jiayu.merchant.ui.LoadingView;
import com.norberen.jiayu.merchant.utils.StringUtils;
import com.norberen.jiayu.merchant.utils.ToastUtil;

/**
 * 网络任务基类：onWorking() 在后台线程执行请求，onFinish() 在主线程处理结果。
 * 给了 LoadingView 且 showLoading 为 true 时，请求期间显示加载中；
 * 服务器拒绝并带有提示时，有 Context（owner 或 LoadingView 所在界面）就先弹出提示。
 */
public abstract class BaseNetworkTask extends AsyncTask<Void, Void, JiaYuHttpResponse> {

	private LoadingView mLoadingView;
	private Context mContext;
	private boolean mShowLoading;

	public BaseNetworkTask(LoadingView loadingView, Context context, boolean showLoading) {
		mLoadingView = loadingView;
		mContext = context;
		mShowLoading = showLoading;
	}

	public BaseNetworkTask(LoadingView loadingView, boolean showLoading) {
		this(loadingView, null, showLoading);
	}

	public BaseNetworkTask(Context context, boolean showLoading) {
		this(null, context, showLoading);
	}

	public BaseNetworkTask(boolean showLoading) {
		this(null, null, showLoading);
	}

	/** 后台线程中执行的请求 */
	protected abstract JiaYuHttpResponse onWorking();

	/** 主线程中处理结果，success 即 response.success */
	protected abstract void onFinish(JiaYuHttpResponse response, boolean success);

	@Override
	protected void onPreExecute() {
		// The layer is shown only when both a LoadingView and showLoading are given.
		if (mLoadingView != null && mShowLoading) {
			mLoadingView.show();
		}
	}

	@Override
	protected JiaYuHttpResponse doInBackground(Void... params) {
		return onWorking();
	}

	@Override
	protected void onPostExecute(JiaYuHttpResponse response) {
		// Hides whenever a LoadingView exists, even if showLoading was false, so the layer never
		// stays up after a request.
		if (mLoadingView != null) {
			mLoadingView.hide();
		}
		// onWorking must return a response object, because its fields are read here without a null
		// check.
		boolean success = response.success;
		if (!success && !StringUtils.isEmpty(response.msg)) {
			// Prefers the explicit Context. Otherwise it falls back to the LoadingView's host.
			// With neither, the failure message is dropped.
			Context context = mContext != null ? mContext : (mLoadingView != null ? mLoadingView.getContext() : null);
			if (context != null) {
				ToastUtil.showToast(context, response.msg);
			}
		}
		// onFinish runs after the toast, on both success and failure, so subclasses handle only
		// their own logic.
		onFinish(response, success);
	}
}
