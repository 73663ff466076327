/*
 * A vertical container that places a subclass-built content view between a header strip and a
 * footer strip and turns a drag past the content's top or bottom edge into a refresh request.
 * onInterceptTouchEvent decides when a drag starts, from its direction, the allowed Mode and the
 * subclass's isReadyForPull checks. onTouchEvent passes moves to pullEvent, which resizes the
 * strip and switches between the pull and release states; on lift it either starts REFRESHING and
 * calls the listener, or resets. The caller must call onRefreshComplete when loading ends, since
 * that call alone brings REFRESHING back to RESET.
 */
package com.norberen.jiayu.merchant.ui.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norberen.jiayu.merchant.R;

/**
 * 下拉刷新/上拉加载的容器：在内容顶部下拉或底部上拉，超过一定距离松手即刷新，
 * 刷新完成后调用 onRefreshComplete()
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** 拉动距离与手指移动距离之比的倒数 */
	private static final float FRICTION = 2.0f;
	/** 松手即刷新的距离(dp)，也是刷新时提示条的高度 */
	private static final int REFRESH_HEIGHT_DP = 60;

	/**
	 * RESET goes to PULL_TO_REFRESH or RELEASE_TO_REFRESH as the drag distance changes, then to
	 * REFRESHING on a lift past the threshold; a short lift or onRefreshComplete returns to RESET.
	 */
	private enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
	}

	private Mode mMode = Mode.PULL_FROM_START;
	/**
	 * mMode holds the allowed directions; mCurrentMode is the direction of the current or last
	 * drag and chooses which strip setState resizes and which callback runs.
	 */
	private Mode mCurrentMode = Mode.PULL_FROM_START;
	private State mState = State.RESET;

	protected T mRefreshableView;
	private LoadingLayout mHeaderLayout;
	private LoadingLayout mFooterLayout;
	private final int mTouchSlop;
	private final int mRefreshHeight;
	/**
	 * mInitialMotionY is where the drag was recognised and is the zero point for the pull
	 * distance; mLastMotionY is the reference for the slop check before that.
	 */
	private float mInitialMotionY;
	private float mLastMotionY;
	private boolean mIsBeingDragged = false;

	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The threshold in pixels, e.g. 180 px at density 3.
		mRefreshHeight = (int) (REFRESH_HEIGHT_DP * getResources().getDisplayMetrics().density);

		// createRefreshableView runs inside this constructor, before any subclass field
		// initialisers, so overrides must not rely on subclass fields.
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		mHeaderLayout = new LoadingLayout(context, Mode.PULL_FROM_START);
		mFooterLayout = new LoadingLayout(context, Mode.PULL_FROM_END);
		// The header goes through the overridable addHeaderLayout, so a subclass can put it inside
		// the content (the list subclass adds it as a list header); the footer is always a direct
		// child below the content.
		addHeaderLayout(mHeaderLayout.mRoot);
		addView(mFooterLayout.mRoot, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** 建立被包住的内容控件 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 内容已在顶部，可以下拉 */
	protected abstract boolean isReadyForPullStart();

	/** 内容已在底部，可以上拉 */
	protected abstract boolean isReadyForPullEnd();

	/** 放顶部提示条；默认放在内容上面 */
	protected void addHeaderLayout(View header) {
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		// Only one listener style is active at a time; setting either one clears the other.
		mOnRefreshListener2 = null;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	/** 刷新完成，收起提示条 */
	public void onRefreshComplete() {
		// Both strips collapse to zero height, whichever direction refreshed.
		setState(State.RESET);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		final int action = event.getAction() & MotionEvent.ACTION_MASK;
		// The end of a gesture clears dragging and is never intercepted, so the child still
		// receives the lift.
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mIsBeingDragged = false;
			return false;
		}
		// Once a drag has been recognised, every later event except a new down is taken from the
		// child.
		if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
			return true;
		}
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = event.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// No new pull can begin while a refresh is running.
			if (mState == State.REFRESHING) {
				break;
			}
			final float y = event.getY();
			final float dy = y - mLastMotionY;
			// A move counts only past the touch slop: downward at the top with start pulls
			// allowed, or upward at the bottom with end pulls allowed, starts a pull; with a 24 px
			// slop, a 30 px downward move while the list sits at its top begins a start pull.
			if (Math.abs(dy) > mTouchSlop) {
				if (dy > 0 && mMode.permitsPullFromStart() && isReadyForPullStart()) {
					mCurrentMode = Mode.PULL_FROM_START;
					mIsBeingDragged = true;
					mInitialMotionY = y;
				} else if (dy < 0 && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
					mCurrentMode = Mode.PULL_FROM_END;
					mIsBeingDragged = true;
					mInitialMotionY = y;
				} else {
					// The reference point follows the finger otherwise, so the content's own
					// scrolling is not later read as a pull measured from an old origin.
					mLastMotionY = y;
				}
			}
			break;
		default:
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// 内容本身没有处理按下(如空列表)
			if (mState != State.REFRESHING && (isReadyForPullStart() || isReadyForPullEnd())) {
				// Claiming the down makes later moves come to this method, where the direction
				// check runs.
				mLastMotionY = event.getY();
				return true;
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged) {
				// 通过按下进来的：判断方向
				onInterceptTouchEvent(event);
			}
			// The intercept logic is reused so that mIsBeingDragged, mCurrentMode and
			// mInitialMotionY are set the same way on both paths.
			if (mIsBeingDragged) {
				pullEvent(event.getY());
				return true;
			}
			// Returning true while no refresh is running keeps moves coming here until the slop is
			// passed.
			return mState != State.REFRESHING;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				// A lift past the threshold refreshes only when some listener is set; otherwise
				// the strip just collapses.
				if (mState == State.RELEASE_TO_REFRESH
						&& (mOnRefreshListener != null || mOnRefreshListener2 != null)) {
					setState(State.REFRESHING);
					callRefreshListener();
				} else {
					setState(State.RESET);
				}
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	private void pullEvent(float y) {
		LoadingLayout layout;
		int distance;
		if (mCurrentMode == Mode.PULL_FROM_START) {
			layout = mHeaderLayout;
			// The pull distance is finger travel halved by FRICTION and floored at zero; 400 px of
			// travel gives a 200 px strip, which at density 3 passes the 180 px threshold and
			// shows the release label.
			distance = Math.round((y - mInitialMotionY) / FRICTION);
		} else {
			layout = mFooterLayout;
			distance = Math.round((mInitialMotionY - y) / FRICTION);
		}
		distance = Math.max(0, distance);
		layout.setHeight(distance);
		// The state is recomputed on every move, so dragging back under the threshold brings back
		// the pull label.
		setState(distance >= mRefreshHeight ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
	}

	private void setState(State state) {
		mState = state;
		// Only RESET acts on both strips; the other states act on the strip for the current
		// direction.
		LoadingLayout layout = mCurrentMode == Mode.PULL_FROM_START ? mHeaderLayout : mFooterLayout;
		switch (state) {
		case RESET:
			mHeaderLayout.reset();
			mFooterLayout.reset();
			break;
		case PULL_TO_REFRESH:
			layout.showText(false);
			break;
		case RELEASE_TO_REFRESH:
			layout.showText(true);
			break;
		case REFRESHING:
			// While refreshing, the strip is held at exactly the threshold height, however far it
			// was pulled.
			layout.setHeight(mRefreshHeight);
			layout.refreshing();
			break;
		default:
			break;
		}
	}

	private void callRefreshListener() {
		if (mOnRefreshListener != null) {
			// A single-callback listener handles both directions; the two-callback form is told
			// which direction was pulled.
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			if (mCurrentMode == Mode.PULL_FROM_START) {
				mOnRefreshListener2.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	/** 允许的拉动方向 */
	public static enum Mode {
		/** 只能下拉 */
		PULL_FROM_START,
		/** 只能上拉 */
		PULL_FROM_END,
		/** 下拉和上拉都可以 */
		BOTH;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	/** 只有一个刷新回调 */
	public static interface OnRefreshListener<V extends View> {
		public void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** 下拉和上拉分开回调 */
	public static interface OnRefreshListener2<V extends View> {
		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** 顶部/底部的提示条(cp_pull_to_refresh_header_vertical) */
	private static class LoadingLayout {
		/**
		 * mRoot is what gets added to the container, while only mInner is resized; the inflated
		 * layout must contain the ids looked up below.
		 */
		final View mRoot;
		private final View mInner;
		private final TextView mText;
		private final ProgressBar mProgress;
		private final int mPullLabel;
		private final int mReleaseLabel;
		private final int mRefreshingLabel;

		LoadingLayout(Context context, Mode mode) {
			// 不带父布局：顶部提示条要放进ListView，由它生成LayoutParams
			mRoot = LayoutInflater.from(context).inflate(R.layout.cp_pull_to_refresh_header_vertical, null);
			mInner = mRoot.findViewById(R.id.fl_inner);
			mText = (TextView) mRoot.findViewById(R.id.pull_to_refresh_text);
			mProgress = (ProgressBar) mRoot.findViewById(R.id.pull_to_refresh_progress);
			if (mode == Mode.PULL_FROM_START) {
				mPullLabel = R.string.pull_to_refresh_pull_label;
				mReleaseLabel = R.string.pull_to_refresh_release_label;
				mRefreshingLabel = R.string.pull_to_refresh_refreshing_label;
			} else {
				mPullLabel = R.string.pull_to_refresh_from_bottom_pull_label;
				mReleaseLabel = R.string.pull_to_refresh_from_bottom_release_label;
				mRefreshingLabel = R.string.pull_to_refresh_from_bottom_refreshing_label;
			}
		}

		void setHeight(int height) {
			ViewGroup.LayoutParams lp = mInner.getLayoutParams();
			// The layout is re-applied only when the height changes, since pullEvent calls this on
			// every move.
			if (lp.height != height) {
				lp.height = height;
				mInner.setLayoutParams(lp);
			}
		}

		void showText(boolean release) {
			mProgress.setVisibility(View.GONE);
			mText.setText(release ? mReleaseLabel : mPullLabel);
		}

		void refreshing() {
			mProgress.setVisibility(View.VISIBLE);
			mText.setText(mRefreshingLabel);
		}

		void reset() {
			// Zero height hides the strip, and the text goes back to the pull label for the next
			// gesture.
			setHeight(0);
			mProgress.setVisibility(View.GONE);
			mText.setText(mPullLabel);
		}
	}
}
