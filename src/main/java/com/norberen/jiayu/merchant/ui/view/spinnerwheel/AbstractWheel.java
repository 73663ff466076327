/*
 * Base for a wheel picker that holds the adapter, the current index and a drag offset, and leaves
 * the item size and the touch axis to subclasses. Touch handling turns a drag past the touch slop
 * into doScroll calls, which move the current item one step each time the offset passes half an
 * item. A tap without dragging instead jumps by the number of items between the tap and the
 * centre. Every index change, whether from code or from touch, goes through
 * notifyChangingListeners with the old and new index. The offset is reset to 0 when a gesture ends
 * or an index is set.
 */
package com.norberen.jiayu.merchant.ui.view.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.norberen.jiayu.merchant.ui.view.spinnerwheel.adapters.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择器的基类：保存数据、当前项，拖动换项，点击上下的项直接选中
 */
public abstract class AbstractWheel extends View {

	protected WheelViewAdapter mViewAdapter;
	protected int mCurrentItemIdx = 0;
	protected boolean mIsCyclic = false;
	/** 拖动中当前项偏离中心的距离(px)，正数表示朝轴的正方向 */
	protected int mScrollingOffset = 0;

	private List<OnWheelChangedListener> mChangingListeners = new LinkedList<>();
	private float mDownPos;
	private float mLastTouchPos;
	private boolean mIsDragging;
	private final int mTouchSlop;

	public AbstractWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		mViewAdapter = adapter;
		// A new adapter starts undragged; the current index is kept as it is.
		mScrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		mIsCyclic = cyclic;
		invalidate();
	}

	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// Out-of-range indexes are ignored unless the wheel is cyclic, in which case they wrap:
		// with 5 items, -1 becomes ((-1 % 5) + 5) % 5 = 4 and 7 becomes 2.
		if (index < 0 || index >= count) {
			if (!mIsCyclic) {
				return;
			}
			index = ((index % count) + count) % count;
		}
		// Reset even when the index does not change, so any leftover drag offset is dropped.
		mScrollingOffset = 0;
		if (index != mCurrentItemIdx) {
			int old = mCurrentItemIdx;
			mCurrentItemIdx = index;
			notifyChangingListeners(old, index);
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : mChangingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	protected int getItemsCount() {
		return mViewAdapter != null ? mViewAdapter.getItemsCount() : 0;
	}

	/** 每项的高(竖向)或宽(横向) */
	protected abstract int getItemDimension();

	/** 触摸点在滚动方向上的坐标 */
	protected abstract float getMotionEventPosition(MotionEvent event);

	/** 当前项中心在滚动方向上的坐标 */
	protected abstract float getCenterPosition();

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false when disabled or empty lets the event go to other views.
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		float pos = getMotionEventPosition(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownPos = pos;
			mLastTouchPos = pos;
			mIsDragging = false;
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over a gesture that starts on the wheel.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging starts only once the finger is more than the touch slop from the down
			// point; a gesture that never gets that far is handled as a tap on release.
			if (!mIsDragging && Math.abs(pos - mDownPos) > mTouchSlop) {
				mIsDragging = true;
			}
			if (mIsDragging) {
				// Truncated to whole pixels, e.g. a 7.6 px move scrolls 7.
				int delta = (int) (pos - mLastTouchPos);
				doScroll(delta);
				mLastTouchPos += delta; // 不足一像素的部分留到下次
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!mIsDragging) {
				// 点击：选中点到的那一项
				int items = Math.round((pos - getCenterPosition()) / getItemDimension());
				if (items != 0) {
					setCurrentItem(mCurrentItemIdx + items);
				}
			}
			// After any gesture the offset snaps back so the current item sits centred.
			mScrollingOffset = 0;
			invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
			mScrollingOffset = 0;
			invalidate();
			break;
		default:
			break;
		}
		return true;
	}

	/** 拖动 delta 像素：越过半项就换一项 */
	private void doScroll(int delta) {
		int itemDimension = getItemDimension();
		int count = getItemsCount();
		// With zero-size items or no items there is nothing to move; the check also keeps the
		// modulo below from dividing by zero.
		if (itemDimension == 0 || count == 0) {
			return;
		}
		mScrollingOffset += delta;
		int index = mCurrentItemIdx;
		int half = itemDimension / 2;
		// An offset beyond half an item selects the previous item and moves the offset back by one
		// item. E.g. with 40 px items (half 20), an offset of 50 gives index - 1 and offset 10. A
		// non-cyclic wheel stops at index 0 with the offset clamped to half.
		while (mScrollingOffset > half) {
			if (!mIsCyclic && index <= 0) {
				mScrollingOffset = half;
				break;
			}
			index--;
			mScrollingOffset -= itemDimension;
		}
		// Mirrors the loop above: a negative offset selects following items, and a non-cyclic
		// wheel stops at the last index with the offset clamped to -half.
		while (mScrollingOffset < -half) {
			if (!mIsCyclic && index >= count - 1) {
				mScrollingOffset = -half;
				break;
			}
			index++;
			mScrollingOffset += itemDimension;
		}
		// Cyclic stepping can leave index at -1 or at count; this wraps it into 0..count-1.
		index = ((index % count) + count) % count;
		if (index != mCurrentItemIdx) {
			int old = mCurrentItemIdx;
			mCurrentItemIdx = index;
			notifyChangingListeners(old, index);
		}
		invalidate();
	}
}
