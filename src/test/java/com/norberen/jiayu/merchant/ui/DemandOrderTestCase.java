/*
 * Shared helpers for the demand, quote and order screen tests, built on ServerTestCase. Row
 * lookups lay out the real view tree at a fixed 480 by 10000 pixels so that list children exist.
 * Data indexes are then turned into child positions by adding header views and subtracting the
 * first visible position. Other helpers send touch gestures, pick times in a wheel dialog and open
 * screens, then wait until their asynchronous data has shown. Small lookups read texts, toasts and
 * string resources, and find a view by its text.
 */
package com.norberen.jiayu.merchant.ui;

import android.app.*;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.ServerTestCase;
import com.norberen.jiayu.merchant.controller.VoiceController;
import com.norberen.jiayu.merchant.persistence.OrderModel;
import com.norberen.jiayu.merchant.ui.activity.OrderDetailActivity;
import com.norberen.jiayu.merchant.ui.activity.QuotePriceActivity;
import com.norberen.jiayu.merchant.ui.view.pulltorefresh.PullToRefreshListView;
import com.norberen.jiayu.merchant.ui.view.spinnerwheel.AbstractWheel;

import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 需求、报价与订单界面测试共用的操作 */
public abstract class DemandOrderTestCase extends ServerTestCase {
	/** 列表第 index 条数据的行 */
	protected static View row(PullToRefreshListView rlv, int index) {
		ListView lv = rlv.getRefreshableView();
		// A ListView only creates its child views during layout, so the tree is laid out before
		// children are read. Example: index 1, one header and first visible position 0 give child
		// 2. The result is null if that row was not laid out.
		layout(lv);
		return lv.getChildAt(index + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
	}

	/** 点列表或网格的第 index 项 */
	protected static void clickItem(AbsListView lv, int index) {
		// Only a ListView has header views; for a GridView the index is already the adapter
		// position.
		int position = index + (lv instanceof ListView ? ((ListView) lv).getHeaderViewsCount() : 0);
		layout(lv);
		lv.performItemClick(lv.getChildAt(position - lv.getFirstVisiblePosition()), position, 0);
	}

	protected static int count(PullToRefreshListView rlv) {
		// The adapter count includes header views, so they are subtracted; footers are not.
		// Example: 4 adapter items with one header give 3.
		return rlv.getRefreshableView().getAdapter().getCount() - rlv.getRefreshableView().getHeaderViewsCount();
	}

	/** 手指下拉(down)或上拉过刷新距离后松手，等这次刷新结束 */
	protected void pull(final PullToRefreshListView rlv, boolean down) throws Exception {
		layout(rlv);
		// Pulling down starts at y 100 and moves in steps of +40, pulling up starts at 900 with
		// -40. The first move of one step starts the drag; the second jumps to 13 steps, 100 to
		// 620 or 900 to 380, which is past the refresh distance. The release then happens at that
		// point.
		float y = down ? 100 : 900, step = down ? 40 : -40;
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		float[] ys = {y, y + step, y + 13 * step, y + 13 * step};
		// Events are spaced 10 ms apart at a fixed x of 100.
		for (int i = 0; i < 4; i++) rlv.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, actions[i], 100, ys[i], 0));
		final String refreshing = str(down ? R.string.pull_to_refresh_refreshing_label
				: R.string.pull_to_refresh_from_bottom_refreshing_label);
		// The refreshing label must appear at once, proving the release started a refresh; the
		// helper then waits until the label is gone.
		assertTrue(find(rlv, refreshing) != null);
		waitFor(() -> find(rlv, refreshing) == null);
	}

	private static void layout(View v) {
		View root = v.getRootView();
		// Both sizes are EXACTLY, so the root takes exactly 480 by 10000; the tall height lets
		// most lists lay out all of their rows as children.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 10000);
	}

	protected static String text(Object parent, int id) {
		// The parent may be an Activity or a View; anything else fails on the cast, as does a view
		// that is not a TextView.
		View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	protected String toast() { return ShadowToast.getTextOfLatestToast(); }

	protected String str(int res) { return context.getString(res); }

	/** OrderActivity 第 pos 个标签页的列表 */
	protected static PullToRefreshListView tab(FragmentActivity a, int pos) {
		((ViewPager) a.findViewById(R.id.vp)).setCurrentItem(pos);
		// Running the main looper lets the ViewPager create the fragment for the chosen page
		// before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", which
		// is how the tab's fragment is found.
		return (PullToRefreshListView) a.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.vp + ":" + pos).getView().findViewById(R.id.rlv);
	}

	/** 打开订单详情(延迟 2 毫秒才加载)并等它显示 */
	protected OrderDetailActivity openDetail(String orderNo) throws Exception {
		// Only the order number is set on the model passed in; the screen loads the rest itself.
		OrderModel m = new OrderModel();
		m.order_no = orderNo;
		final OrderDetailActivity a = open(OrderDetailActivity.class,
				new Intent(context, OrderDetailActivity.class).putExtra("OrderModel", m));
		// Advancing the main looper's clock by 5 ms runs the delayed load, after which the test
		// waits until the customer name has text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
		waitFor(() -> text(a, R.id.tvCustomerName).length() > 0);
		return a;
	}

	/** 打开报价界面并等项目列出 */
	protected QuotePriceActivity openQuote(String id, boolean modify) throws Exception {
		final QuotePriceActivity a = open(QuotePriceActivity.class, new Intent(context, QuotePriceActivity.class)
				.putExtra(QuotePriceActivity.BUNDLE_KEY_QUOTE_PRICE, id).putExtra("modify", modify));
		waitFor(() -> ((LinearLayout) a.findViewById(R.id.llSubjectList)).getChildCount() > 0);
		return a;
	}

	/** 等语音(AMR)写入文件，点语音，检查开始播放 */
	protected static void playVoice(final Activity a) throws Exception {
		waitFor(() -> ReflectionHelpers.getField(a, "voiceFile") != null);
		String path = ReflectionHelpers.getField(a, "voiceFile");
		// The bytes are read as ISO-8859-1, which maps each byte to one character, so the file
		// must begin with the AMR header.
		assertTrue(new String(Files.readAllBytes(new File(path).toPath()), "ISO-8859-1").startsWith("#!AMR"));
		// Registering a 3000 ms media info for this path gives the shadow player a known source to
		// play.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
		a.findViewById(R.id.llVoice).performClick();
		MediaPlayer player = ReflectionHelpers.getStaticField(VoiceController.class, "mMediaPlayer");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
	}

	/** 按下服务时长，在滚轮上选时、分并确定 */
	protected static void pickTime(View subjectRow, int hours, int minutes) {
		// The time picker opens on a touch down, so a plain click is not enough here.
		subjectRow.findViewById(R.id.tvTimeCoast).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		Dialog d = ShadowDialog.getLatestDialog();
		((AbstractWheel) d.findViewById(R.id.wvLeft)).setCurrentItem(hours);
		((AbstractWheel) d.findViewById(R.id.wvRight)).setCurrentItem(minutes);
		// The wheel positions are set directly and then the dialog's right button confirms them;
		// hours and minutes are wheel item indexes.
		d.findViewById(R.id.tvRight).performClick();
	}

	/** parent 下文字为 text 的控件 */
	protected static View find(View parent, String text) {
		// Depth-first search that returns the first TextView, in pre-order, whose text equals the
		// given text, or null if there is none.
		if (parent instanceof TextView && text.equals(((TextView) parent).getText().toString())) return parent;
		for (int i = 0; parent instanceof ViewGroup && i < ((ViewGroup) parent).getChildCount(); i++) {
			View v = find(((ViewGroup) parent).getChildAt(i), text);
			if (v != null) return v;
		}
		return null;
	}
}
