/*
 * Gives every screen a shared frame. onCreate sets the base layout with a title bar, inflates the
 * subclass layout from getLayoutId() into the rlContent container, and lays a LoadingView over it.
 * TitleBar wraps the bar's views with chainable setters. Subclasses must call super.onCreate
 * before using getTitleBar or getLoadingView, because both are null until then.
 */
package com.norberen.jiayu.merchant.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.ui.LoadingView;

/**
 * 所有界面的基类：标题栏 + 内容(getLayoutId()) + 加载提示
 */
public abstract class BaseActivity extends FragmentActivity {

	private TitleBar mTitleBar;
	private LoadingView mLoadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The base layout must be set before TitleBar is built, because its constructor looks up
		// views by id.
		setContentView(R.layout.ac_baselayout);
		mTitleBar = new TitleBar();
		RelativeLayout rlContent = (RelativeLayout) findViewById(R.id.rlContent);
		// attachToRoot is true, so the subclass layout becomes a child of rlContent.
		getLayoutInflater().inflate(getLayoutId(), rlContent, true);
		// 加载提示盖在内容之上(创建后是隐藏的)
		mLoadingView = new LoadingView(rlContent);
	}

	/** 内容布局 */
	public abstract int getLayoutId();

	public TitleBar getTitleBar() {
		return mTitleBar;
	}

	public LoadingView getLoadingView() {
		return mLoadingView;
	}

	/**
	 * 标题栏，所有方法可以连续调用。资源id传 -1 表示隐藏对应的控件。
	 */
	public class TitleBar {
		private RelativeLayout rlActionBar;
		private ImageView ivLeft;
		private TextView tvLeft;
		private TextView tvTitle;
		private TextView tvRight;
		private ImageView ivRight;
		private View tvLine;
		/**
		 * Remembers the line setting while the bar is hidden, so showTitleBar can restore it.
		 */
		private boolean mShowLine = true;

		/**
		 * The constructor is private, so only the enclosing activity creates it, after its layout
		 * is set.
		 */
		private TitleBar() {
			rlActionBar = (RelativeLayout) findViewById(R.id.rlActionBar);
			ivLeft = (ImageView) findViewById(R.id.ivLeft);
			tvLeft = (TextView) findViewById(R.id.tvLeft);
			tvTitle = (TextView) findViewById(R.id.tvTitle);
			tvRight = (TextView) findViewById(R.id.tvRight);
			ivRight = (ImageView) findViewById(R.id.ivRight);
			tvLine = findViewById(R.id.tvLine);
			// 默认左边的返回键关闭界面
			ivLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Calls finish() on the enclosing activity.
					finish();
				}
			});
		}

		public TitleBar setTitle(int stringRes) {
			tvTitle.setText(stringRes);
			return this;
		}

		public TitleBar setTitle(String title) {
			tvTitle.setText(title);
			return this;
		}

		public TitleBar setLeftImageViewRes(int drawableRes) {
			// -1 hides the view. Any other value is treated as a drawable id and shown.
			if (drawableRes == -1) {
				ivLeft.setVisibility(View.GONE);
			} else {
				ivLeft.setImageResource(drawableRes);
				ivLeft.setVisibility(View.VISIBLE);
			}
			return this;
		}

		public TitleBar setRightImageViewRes(int drawableRes) {
			if (drawableRes == -1) {
				ivRight.setVisibility(View.GONE);
			} else {
				ivRight.setImageResource(drawableRes);
				ivRight.setVisibility(View.VISIBLE);
			}
			return this;
		}

		/** 右边图标，图标上写着它的文字 */
		public TitleBar setRightImageViewRes(int drawableRes, int labelRes) {
			// The label is resolved even when drawableRes is -1, so labelRes must be a real string
			// id.
			ivRight.setContentDescription(getString(labelRes));
			return setRightImageViewRes(drawableRes);
		}

		/** 左边文字(如“取消”)代替返回键 */
		public TitleBar setLeftTextViewRes(int stringRes) {
			// Showing the text hides the back icon. Hiding the text with -1 does not bring the
			// icon back.
			if (stringRes == -1) {
				tvLeft.setVisibility(View.GONE);
			} else {
				tvLeft.setText(stringRes);
				tvLeft.setVisibility(View.VISIBLE);
				ivLeft.setVisibility(View.GONE);
			}
			return this;
		}

		public TitleBar setRightTextViewRes(int stringRes) {
			if (stringRes == -1) {
				tvRight.setVisibility(View.GONE);
			} else {
				tvRight.setText(stringRes);
				tvRight.setVisibility(View.VISIBLE);
			}
			return this;
		}

		/**
		 * @param which 1 左边文字，2 右边文字，4 右边图片
		 */
		public TitleBar setOnClickListener(int which, View.OnClickListener listener) {
			// Only codes 1, 2 and 4 are handled, and any other value is ignored. The left image
			// keeps its default finish() listener.
			switch (which) {
			case 1:
				tvLeft.setOnClickListener(listener);
				break;
			case 2:
				tvRight.setOnClickListener(listener);
				break;
			case 4:
				ivRight.setOnClickListener(listener);
				break;
			default:
				break;
			}
			return this;
		}

		/** 标题栏下面的分割线 */
		public TitleBar showLine(boolean show) {
			// The value is always stored, but it is applied only while the bar is visible.
			mShowLine = show;
			if (rlActionBar.getVisibility() == View.VISIBLE) {
				tvLine.setVisibility(show ? View.VISIBLE : View.GONE);
			}
			return this;
		}

		public TitleBar showTitleBar() {
			rlActionBar.setVisibility(View.VISIBLE);
			// Restores whatever was last passed to showLine.
			tvLine.setVisibility(mShowLine ? View.VISIBLE : View.GONE);
			return this;
		}

		public TitleBar hideTitleBar() {
			rlActionBar.setVisibility(View.GONE);
			// The divider is hidden together with the bar, so no line shows without a bar.
			tvLine.setVisibility(View.GONE);
			return this;
		}
	}
}
