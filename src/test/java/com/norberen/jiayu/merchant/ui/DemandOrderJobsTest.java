/*
 * Drives the demand, quote and order screens through their real views against the seeded test
 * server, one test per job: finding new demands, quoting, modifying and withdrawing a quote, the
 * order tabs, order detail, confirming an order, marking a no-show, and the expired and finished
 * order screens. Each test signs in first, opens activities through the base class helpers and
 * waits with waitFor for background loads. It then checks the server's state through the
 * controllers directly, not only what the screens show.
 */
package com.norberen.jiayu.merchant.ui;

import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.google.gson.JsonParser;
import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.controller.*;
import com.norberen.jiayu.merchant.persistence.SystemMessageModel;
import com.norberen.jiayu.merchant.ui.activity.*;
import com.norberen.jiayu.merchant.ui.view.pulltorefresh.PullToRefreshListView;
import com.norberen.jiayu.merchant.utils.TimeFormatUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 需求、报价与订单：每个工作一个测试，走真实界面 */
public class DemandOrderJobsTest extends DemandOrderTestCase {

	@Test
	public void newDemandsFromTheHomeTileAndFromASystemMessage() throws Exception {
		signIn();
		HomePageActivity home = open(HomePageActivity.class);
		home.findViewById(R.id.rlLook4Jobs).performClick();
		// Only the started intent is checked here; the jobs screen itself is opened from the
		// system message below.
		assertEquals(JobsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		SystemMessageModel msg = new SystemMessageModel();
		// A type 1 message with empty data is stored locally; tapping its row must start the jobs
		// screen, which the test then opens from that exact intent.
		msg.msgType = 1;
		msg.msgData = "{}";
		msg.msgDate = System.currentTimeMillis();
		SystemMessageController.getInstance().insertNewSystemMessage(context, msg);
		SystemMessageActivity sm = open(SystemMessageActivity.class);
		row((PullToRefreshListView) sm.findViewById(R.id.rlv), 0).performClick();

		JobsActivity a = open(JobsActivity.class, shadowOf(sm).getNextStartedActivity());
		final PullToRefreshListView rlv = (PullToRefreshListView) a.findViewById(R.id.rlv);
		// The seeded server starts with three open demands in this list.
		waitFor(() -> count(rlv) == 3);
		assertEquals("用户：李先生", text(row(rlv, 0), R.id.tvUserName));
		// Withdrawing the shop's quote through the controller puts that demand back among the open
		// ones, so the refresh below shows 4 rows.
		JobsController.delOfferPrice(session(), "3003"); // 本店的报价被撤回：下拉后需求回到列表
		pull(rlv, true);
		assertEquals(4, count(rlv));
		pull(rlv, false); // 第 2 页没有了
		assertEquals(4, count(rlv));
		clickItem(rlv.getRefreshableView(), 0);
		// The first row is expected to carry demand 3001, passed under BUNDLE_KEY_QUOTE_PRICE.
		assertEquals("3001", shadowOf(a).getNextStartedActivity().getStringExtra(QuotePriceActivity.BUNDLE_KEY_QUOTE_PRICE));
	}

	@Test
	public void quoteOnADemandWithTimesAndAGift() throws Exception {
		signIn();
		QuotePriceActivity a = openQuote("3001", false);
		assertEquals("3''", text(a, R.id.tvVoice));
		playVoice(a);
		clickItem((GridView) a.findViewById(R.id.gv), 1);
		Intent preview = shadowOf(a).getNextStartedActivity();
		assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals(1, preview.getIntExtra("BUNDLE_KEY_SELECT_INDEX", -1));

		LinearLayout subjects = (LinearLayout) a.findViewById(R.id.llSubjectList);
		((EditText) subjects.getChildAt(0).findViewById(R.id.etPrice)).setText("60");
		((EditText) subjects.getChildAt(1).findViewById(R.id.etPrice)).setText("150");
		// The total is the sum of the subject prices, 60 + 150 = 210, shown as a double.
		assertEquals("210.0", text(a, R.id.tvTotal));
		// The two times, 1:00 and 1:30, add up to 150 minutes, which the total field must show
		// through minConvertDayHourMin.
		pickTime(subjects.getChildAt(0), 1, 0);
		pickTime(subjects.getChildAt(1), 1, 30);
		assertEquals(TimeFormatUtils.minConvertDayHourMin(150d), text(a, R.id.tvTotalTimeCoast));

		a.findViewById(R.id.ivAdditional).performClick();
		ShadowActivity.IntentForResult forResult = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("requestForAdd", forResult.intent.getAction());
		final SelectSubjectsActivity select = open(SelectSubjectsActivity.class, forResult.intent);
		waitFor(() -> find(select.findViewById(R.id.llContent), "车载香薰") != null);
		// Three clicks toggle the gift so that it ends selected; the gift grid must then hold
		// exactly one entry.
		for (int i = 0; i < 3; i++) find(select.findViewById(R.id.llContent), "车载香薰").performClick(); // on, off, on again
		select.findViewById(R.id.tvRight).performClick();
		// The result is delivered by hand because the two screens are separate Robolectric
		// activities.
		shadowOf(a).receiveResult(forResult.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals(1, ((GridView) a.findViewById(R.id.gvGift)).getAdapter().getCount());
		((EditText) a.findViewById(R.id.etBizRemark)).setText("送香薰一瓶");

		a.findViewById(R.id.tvSubmit).performClick();
		waitFor(a::isFinishing);
		assertEquals(str(R.string.offer_price_success), toast());
		// The "2" listing of getJobs is where the submitted quote must now appear with price 210.
		String quoted = JobsController.getInstance().getJobs(session(), 1, 10, "2").response;
		assertTrue(quoted.contains("\"id\":\"3001\"") && quoted.contains("\"price\":\"210\""));
		String demand = OrdersController.getInstance().getOrderDetail(session(), "3001").response;
		// The stored demand must carry the gift, the remark and one subject time of 90 minutes,
		// the 1:30 picked above.
		assertTrue(demand.contains("车载香薰") && demand.contains("送香薰一瓶") && demand.contains("\"time\":\"90\""));
	}

	@Test
	public void modifyAQuoteThenWithdrawIt() throws Exception {
		signIn();
		QuotePriceActivity a = openQuote("3003", true);
		// Opened in modify mode, the screen loads the existing quote, whose subjects total 440.
		assertEquals("440.0", text(a, R.id.tvTotal));
		GridView gifts = (GridView) a.findViewById(R.id.gvGift);
		clickItem(gifts, 0); // 先让网格摆出格子
		gifts.getChildAt(0).findViewById(R.id.ivDelGift).performClick();
		assertEquals(0, gifts.getAdapter().getCount());
		((EditText) ((LinearLayout) a.findViewById(R.id.llSubjectList)).getChildAt(0).findViewById(R.id.etPrice)).setText("200");
		a.findViewById(R.id.tvSubmit).performClick();
		waitFor(a::isFinishing);
		assertEquals(str(R.string.toast_mod_price_success), toast());
		String demand = OrdersController.getInstance().getOrderDetail(session(), "3003").response;
		// An empty gift array shows that the deleted gift was sent as removed and not just hidden.
		assertTrue(demand.contains("\"price\":\"200\"") && demand.contains("\"gift\":[]"));

		QuotePriceActivity again = openQuote("3003", true);
		// tvRight on a quote opened for modifying withdraws it; the demand must then be back in
		// the "1" listing.
		again.findViewById(R.id.tvRight).performClick();
		waitFor(again::isFinishing);
		assertEquals(str(R.string.toast_delete_offer_price_success), toast());
		assertTrue(JobsController.getInstance().getJobs(session(), 1, 10, "1").response.contains("\"id\":\"3003\""));
	}

	@Test
	public void ordersByTab() throws Exception {
		signIn();
		OrderActivity a = open(OrderActivity.class);
		final PullToRefreshListView accept = tab(a, 0);
		waitFor(() -> count(accept) == 3);
		pull(accept, false); // 第 2 页是空的
		// The status label marks row 1 as quoted elsewhere before it is deleted.
		assertEquals(str(R.string.other_quote), text(row(accept, 1), R.id.tvDemandStatus));
		row(accept, 1).findViewById(R.id.tvButtonB).performClick(); // 用户选了别家：删除
		waitFor(() -> count(accept) == 2);
		assertEquals(str(R.string.toast_delete_demand_success), toast());
		clickItem(accept.getRefreshableView(), 0);
		// Tapping a row in this tab opens the quote with the modify flag set.
		assertTrue(shadowOf(a).getNextStartedActivity().getBooleanExtra("modify", false));
		row(accept, 0).findViewById(R.id.tvButtonA).performClick(); // 修改报价：带着原来的赠品
		final QuotePriceActivity quote = open(QuotePriceActivity.class, shadowOf(a).getNextStartedActivity());
		// The modify screen loads the earlier gift from the server, so the wait is on its grid
		// count.
		waitFor(() -> ((GridView) quote.findViewById(R.id.gvGift)).getAdapter().getCount() == 1);
		quote.findViewById(R.id.tvSubmit).performClick();
		waitFor(quote::isFinishing);
		// Resubmitting without edits must keep the gift on the demand.
		assertTrue(OrdersController.getInstance().getOrderDetail(session(), "3003").response.contains("车载香薰"));

		final PullToRefreshListView service = tab(a, 1);
		waitFor(() -> count(service) == 3);
		// For an order awaiting service, the second button is the no-show action.
		assertEquals(str(R.string.user_not_reach), text(row(service, 0), R.id.tvButtonB));
		// Marking the no-show through the controller takes the order out of this tab, so the
		// refresh drops the rows from 3 to 2.
		OrdersController.getInstance().userFaild(session(), "JY2025061800001");
		pull(service, true);
		assertEquals(2, count(service));
		clickItem(service.getRefreshableView(), 0);
		assertEquals(OrderDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		final PullToRefreshListView all = tab(a, 2);
		// The first page shows 10 of the 13 orders this tab holds in total.
		waitFor(() -> count(all) == 10);
		String server = System.getProperty("jiayu.server");
		System.setProperty("jiayu.server", "http://127.0.0.1:1"); // 断网时上拉：第 2 页没有加载
		pull(all, false);
		System.setProperty("jiayu.server", server);
		// With the address restored, the next pull-up fetches page 2 and gives 13 rows, so the
		// failed attempt did not skip a page.
		pull(all, false);
		assertEquals(13, count(all));
		ListView lv = all.getRefreshableView(); // 滚动时过期订单(第 13 条)重用待服务订单的行
		// The adapter is asked directly for the row at the header count plus 12, with row 2 passed
		// as the view to reuse.
		View expired = lv.getAdapter().getView(lv.getHeaderViewsCount() + 12, row(all, 2), lv);
		assertEquals("", text(expired, R.id.tvDemandStatus));
		assertEquals(View.GONE, expired.findViewById(R.id.tvButtonA).getVisibility());
		assertEquals(str(R.string.delete), text(expired, R.id.tvButtonB));
		row(all, 4).findViewById(R.id.tvButtonB).performClick(); // 已完成：删除
		// Deleting one of the 13 orders reloads the first page of 10, and the server's count for
		// the "2" listing falls to 12.
		waitFor(() -> str(R.string.toast_delete_order_success).equals(toast()) && count(all) == 10);
		assertTrue(OrdersController.getInstance().getOrders(session(), 1, "2").response.startsWith("{\"count\":12"));
	}

	@Test
	public void orderDetailWithVoiceAndPhotos() throws Exception {
		signIn();
		OrderDetailActivity a = openDetail("JY2025061700002");
		// This order is in the awaiting-user state, with a remark, an additional subject and one
		// subject line.
		assertEquals("刹车片用原厂件", text(a, R.id.tvBizRemark));
		assertEquals("玻璃水", text(a, R.id.tvAdditionalSubject));
		assertEquals(str(R.string.await_user), text(a, R.id.tvDemandStatus));
		View subject = ((LinearLayout) a.findViewById(R.id.llSubjectList)).getChildAt(0);
		assertEquals("更换刹车片 1.50 380", text(subject, R.id.tvSubjectName) + " "
				+ text(subject, R.id.tvTimeCoast) + " " + text(subject, R.id.tvPrice));
		playVoice(a);
		clickItem((GridView) a.findViewById(R.id.gv), 0);
		assertEquals(ImagePreviewActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void confirmAnOrderWithTheRealPrice() throws Exception {
		signIn();
		// The wallet is read before confirming so that the payout can be measured.
		long wallet = balance();
		OrderDetailActivity detail = openDetail("JY2025061700002");
		detail.findViewById(R.id.tvConfirm).performClick();
		ConfirmOrderActivity a = open(ConfirmOrderActivity.class, shadowOf(detail).getNextStartedActivity());
		// The confirm screen is prefilled with the quoted price of 480, and the merchant enters
		// the real price.
		assertEquals("480", text(a, R.id.etPrice));
		((EditText) a.findViewById(R.id.etPrice)).setText("500");
		a.findViewById(R.id.llBottom).performClick();
		waitFor(a::isFinishing);
		assertEquals(str(R.string.toast_confirm_order_success), toast());
		// Confirming also closes the detail screen that started it.
		assertTrue(detail.isFinishing());
		// Confirming at 500 raises the wallet value by 50000, the price times 100.
		assertEquals(wallet + 50000, balance());
		// Status "1" on the order and the order's presence in the reward listing show that the
		// confirm reached both records.
		assertTrue(OrdersController.getInstance().getOrderDetails(session(), "JY2025061700002").response.contains("\"status\":\"1\""));
		assertTrue(UserController.getInstance().loadMyReward(1, 10, session()).response.contains("JY2025061700002"));
	}

	@Test
	public void customerDidNotComeFromTheListAndFromTheDetail() throws Exception {
		signIn();
		final PullToRefreshListView service = tab(open(OrderActivity.class), 1);
		waitFor(() -> count(service) == 3);
		row(service, 0).findViewById(R.id.tvButtonB).performClick();
		waitFor(() -> count(service) == 2);
		assertEquals(str(R.string.toast_confirm_user_failed), toast());

		// The second no-show goes through the detail screen of another order while the list opened
		// earlier is still alive.
		OrderDetailActivity a = openDetail("JY2025061700002");
		a.findViewById(R.id.tvUserFail).performClick();
		waitFor(a::isFinishing);
		assertEquals(str(R.string.toast_confirm_user_failed), toast());
		waitFor(() -> count(service) == 1); // 列表收到 "user_faild" 后刷新
		// A no-show leaves the order with status "3".
		assertTrue(OrdersController.getInstance().getOrderDetails(session(), "JY2025061700002").response.contains("\"status\":\"3\""));
	}

	@Test
	public void expiredOrdersFromTheOrdersTitleBarAndTheFinishedOrderScreenStartedByIntent() throws Exception {
		signIn();
		OrderActivity orders = open(OrderActivity.class);
		// On the orders screen the title bar's right text opens the expired orders.
		assertEquals(str(R.string.expired_order), text(orders, R.id.tvRight));
		orders.findViewById(R.id.tvRight).performClick();
		ExpiredOrderActivity a = open(ExpiredOrderActivity.class, shadowOf(orders).getNextStartedActivity());
		final PullToRefreshListView rlv = (PullToRefreshListView) a.findViewById(R.id.rlv);
		waitFor(() -> count(rlv) == 1);
		assertEquals("订单号：JY2025052800013", text(row(rlv, 0), R.id.tvOrderNo));
		row(rlv, 0).findViewById(R.id.tvButtonB).performClick();
		waitFor(() -> count(rlv) == 0);
		assertEquals(str(R.string.toast_delete_order_success), toast());
		// With the only expired order deleted, the empty list shows the no-data text in its
		// loading label.
		assertEquals(str(R.string.promote_no_data), text(a, R.id.tvLoading));
		// The finished-order screen is opened directly by intent, and only its title is checked.
		assertEquals(str(R.string.finished_order), text(open(FinishedOrderActivity.class), R.id.tvTitle));
	}

	private long balance() {
		// Reads the numeric "wallet" field of the balance response.
		return new JsonParser().parse(WalletController.getInstance().getBalance(session()).response)
				.getAsJsonObject().get("wallet").getAsLong();
	}
}
