/*
 * Checks the rules that quoting and orders depend on by driving the real screens through the
 * helpers of DemandOrderTestCase: each test signs in, opens a screen, clicks views and reads back
 * toasts, texts, visibility and list counts. Demand ids such as 3002 and order numbers such as
 * JY2025061500005 select fixture records. The expected counts (3, 10) and states come from those
 * records. The tests cover submit validation on the quote screen, list refreshes after actions in
 * the order tabs, real-price checks and a refused stale confirmation, and which parts of order
 * detail each state shows.
 */
package com.norberen.jiayu.merchant.ui;

import android.view.View;
import android.widget.*;

import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.ui.activity.*;
import com.norberen.jiayu.merchant.ui.view.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** 需求、报价与订单：各工作依赖的规则、分支和出错的情形 */
public class DemandOrderRulesTest extends DemandOrderTestCase {

	@Test
	public void quoteNeedsAPriceAndATimeForEachSubject() throws Exception {
		signIn();
		final QuotePriceActivity a = openQuote("3002", false);
		// 没有语音、照片和备注：整个用户备注栏隐藏
		assertEquals(View.GONE, a.findViewById(R.id.llVoice).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.llOrderRemark).getVisibility());
		a.findViewById(R.id.tvSubmit).performClick(); // 未填：价格、时长还是 "-1"
		assertEquals(str(R.string.valid_price_not_null), toast());
		// Price and service time are entered per subject row, so the first row of the subject list
		// holds the fields the validation looks at.
		View subject = ((LinearLayout) a.findViewById(R.id.llSubjectList)).getChildAt(0);
		EditText price = (EditText) subject.findViewById(R.id.etPrice);
		// A lone dot, then a number, then an empty string: after the field is cleared the total
		// must come back as "0.0" rather than fail on parsing or keep the old value.
		price.setText(".");
		price.setText("300");
		price.setText(""); // 填了又删掉
		assertEquals("0.0", text(a, R.id.tvTotal));
		price.setText("300");
		a.findViewById(R.id.tvSubmit).performClick();
		// With the price filled, the next refusal is about the time, so price is validated before
		// time.
		assertEquals(str(R.string.valid_time_not_null), toast());
		// The same time message is expected again next, so clearing the toast record makes sure
		// that assertion sees a newly shown toast and not this one.
		ShadowToast.reset();
		// Zero hours and zero minutes is treated the same as no time at all.
		pickTime(subject, 0, 0);
		a.findViewById(R.id.tvSubmit).performClick();
		assertEquals(str(R.string.valid_time_not_null), toast());
		pickTime(subject, 0, 45);
		a.findViewById(R.id.tvSubmit).performClick();
		// A second click while the first submit is still running must be refused with the busy
		// message instead of sending a duplicate quote.
		a.findViewById(R.id.tvSubmit).performClick();
		assertEquals(str(R.string.promote_network_busy_please_wait), toast());
		waitFor(a::isFinishing);
		assertEquals(str(R.string.offer_price_success), toast());
	}

	@Test
	public void orderTabsRefreshOnTheirEventsAndShowTheEmptyText() throws Exception {
		signIn();
		final OrderActivity a = open(OrderActivity.class);
		final PullToRefreshListView accept = tab(a, 0);
		waitFor(() -> count(accept) == 3);
		// Withdrawing a quote from another screen must make the accept tab reload by itself: 3
		// rows drop to 2.
		openQuote("3003", true).findViewById(R.id.tvRight).performClick(); // 撤回报价："quote_price_success"
		waitFor(() -> count(accept) == 2);
		assertEquals(str(R.string.user_cancel_demand), text(row(accept, 1), R.id.tvDemandStatus));
		// Button B on each remaining row removes that row, taking the tab down to 0, at which
		// point the empty-data text in the list's parent must be visible.
		row(accept, 1).findViewById(R.id.tvButtonB).performClick();
		waitFor(() -> count(accept) == 1);
		row(accept, 0).findViewById(R.id.tvButtonB).performClick();
		waitFor(() -> count(accept) == 0);
		assertEquals(View.VISIBLE, find((View) accept.getParent(), str(R.string.promote_no_data)).getVisibility());

		final PullToRefreshListView service = tab(a, 1);
		waitFor(() -> count(service) == 3);
		// The list must still hold 3 rows after the empty page, because row index 2 is used next.
		pull(service, false); // 第 2 页是空的
		View expired = row(service, 2); // 已过到店时间：不能报用户未到店，只能确认服务完成
		assertEquals(View.GONE, expired.findViewById(R.id.tvButtonB).getVisibility());
		expired.findViewById(R.id.tvButtonA).performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		ConfirmOrderActivity c = open(ConfirmOrderActivity.class, shadowOf(a).getNextStartedActivity());
		assertEquals("JY2025061500005", text(c, R.id.tvOrderNo));
		c.findViewById(R.id.llBottom).performClick();
		// Confirming from the confirm screen removes the order from the service tab, 3 rows
		// becoming 2.
		waitFor(() -> count(service) == 2); // "confirm_order"

		final PullToRefreshListView all = tab(a, 2);
		waitFor(() -> count(all) == 10);
		tab(a, 0);
		// Leaving the tab and coming back rebuilds its fragment; the count must stay 10, not grow
		// to 20 from a second load being appended.
		final PullToRefreshListView rebuilt = tab(a, 2); // 标签页重建后不重复
		waitFor(() -> count(rebuilt) == 10);
	}

	@Test
	public void realPriceMustBeGivenAndAStaleConfirmationIsRefused() throws Exception {
		signIn();
		OrderDetailActivity detail = openDetail("JY2025061800001");
		// Two clicks start two confirm screens for the same order; once the first confirms, the
		// second stands in for a stale screen.
		detail.findViewById(R.id.tvConfirm).performClick();
		detail.findViewById(R.id.tvConfirm).performClick();
		final ConfirmOrderActivity first = open(ConfirmOrderActivity.class, shadowOf(detail).getNextStartedActivity());
		final ConfirmOrderActivity stale = open(ConfirmOrderActivity.class, shadowOf(detail).getNextStartedActivity());
		// Both an empty price and "0" must be refused with the same toast.
		for (String price : new String[] {"", "0"}) {
			((EditText) first.findViewById(R.id.etPrice)).setText(price);
			first.findViewById(R.id.llBottom).performClick();
			assertEquals(str(R.string.toast_real_price_not_correct), toast());
		}
		((EditText) first.findViewById(R.id.etPrice)).setText("35");
		first.findViewById(R.id.llBottom).performClick();
		waitFor(first::isFinishing);
		// The stale screen's confirm is refused by the server; the refusal text appears as a toast
		// and the screen stays open.
		stale.findViewById(R.id.llBottom).performClick();
		waitFor(() -> "该订单不是待服务状态".equals(toast()));
		assertFalse(stale.isFinishing());
	}

	@Test
	public void orderDetailShowsWhatTheOrdersStateAllows() throws Exception {
		signIn();
		OrderDetailActivity expired = openDetail("JY2025061500005");
		// An order past its arrival time keeps the bottom bar but hides the user-failed button,
		// and its remark and additional-subject sections are hidden.
		assertEquals(View.VISIBLE, expired.findViewById(R.id.llBottom).getVisibility());
		assertEquals(View.GONE, expired.findViewById(R.id.tvUserFail).getVisibility());
		assertEquals(str(R.string.title_order_await_server), text(expired, R.id.tvTitle));
		for (int id : new int[] {R.id.llOrderRemark, R.id.llBizRemark, R.id.llAdditionalSubject})
			assertEquals(View.GONE, expired.findViewById(id).getVisibility());

		OrderDetailActivity finished = openDetail("JY2025061400003");
		// A finished order has no bottom bar at all.
		assertEquals(View.GONE, finished.findViewById(R.id.llBottom).getVisibility());
		assertEquals(str(R.string.status_finished), text(finished, R.id.tvDemandStatus));
		assertEquals(str(R.string.finished_order), text(finished, R.id.tvTitle));

		OrderDetailActivity unpaid = openDetail("JY2025061800006");
		assertEquals(str(R.string.await_paid), text(unpaid, R.id.tvDemandStatus));
		assertEquals(str(R.string.title_order_await_paid), text(unpaid, R.id.tvTitle));
	}
}
