/*
 * Drives the merchant wallet through its real screens under Robolectric, with every test signed in
 * first by signIn. Tests prepare state straight through the WalletController singleton (setting
 * the safe code, adding a card, withdrawing) and later read results back the same way (balance,
 * whether a code matches). Screen actions go through small helpers that type, click and poll with
 * waitFor until a text or toast appears. next follows each screen change by consuming the started
 * intent and opening that activity, so screens are reached in the order the app starts them. State
 * lives with the server and the signed-in session, whose id useSession can swap.
 */
package com.norberen.jiayu.merchant.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.ServerTestCase;
import com.norberen.jiayu.merchant.controller.UserController;
import com.norberen.jiayu.merchant.controller.WalletController;
import com.norberen.jiayu.merchant.persistence.AOCBankCardModel;
import com.norberen.jiayu.merchant.ui.view.pulltorefresh.PullToRefreshListView;
import com.norberen.jiayu.merchant.ui.view.spinnerwheel.WheelVerticalView;
import com.norberen.jiayu.merchant.utils.encode.Authcode;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J24-J30: the wallet (balance, safe code, bank card, withdrawals, trade records) through its screens. */
public class WalletTest extends ServerTestCase {
	/**
	 * KEY encodes every safe code with Authcode.Encode before a controller call carries it. CARD
	 * is the number addCard registers; screens show it whole or as its last four digits, e.g.
	 * "2345".
	 */
	static final String KEY = "AUTHCODE_KEY_PLACEHOLDER", CARD = "6222021202000012345";

	@Before
	public void signInFirst() {
		// The screens and the controller calls that pass session() rely on the signed-in user this
		// leaves.
		signIn();
	}

	/** Waits for the screen the activity starts, checks which it is and opens it. */
	<T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
		// Screens often start the next activity only after an asynchronous reply, so this polls;
		// peek leaves the intent queued for the line below to consume.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent i = shadowOf(from).getNextStartedActivity();
		// Checking the class name fails at once on a wrong route, instead of later on a missing
		// view.
		assertEquals(cls.getName(), i.getComponent().getClassName());
		// Opening with the received intent carries its extras, such as an AOCBankCardModel, into
		// the new screen.
		return open(cls, i);
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static String text(Activity a, int id) {
		// An EditText is a TextView, so this also reads input fields, e.g. etReservedPhone.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * For values that arrive from the server after the screen is built.
	 */
	static void untilText(Activity a, int id, String s) throws Exception {
		waitFor(() -> s.equals(text(a, id)));
	}

	static void toast(String msg) throws Exception {
		// Only the latest toast is compared, so an identical message shown earlier in the same
		// test already satisfies the wait.
		waitFor(() -> msg.equals(ShadowToast.getTextOfLatestToast()));
	}

	void toast(int res) throws Exception {
		// Resolving the resource keeps the check in step with the current strings.
		toast(context.getString(res));
	}

	boolean safeCodeIs(String code) {
		// Asks the server directly, bypassing the screens; true only when the encoded code matches
		// the stored safe code.
		return WalletController.getInstance().verifyCode(Authcode.Encode(code, KEY), session()).success;
	}

	long balance() {
		String r = WalletController.getInstance().getBalance(session()).response;
		// The wallet value is in hundredths: 128800 is what the screen shows as ¥1,288.00.
		return new JsonParser().parse(r).getAsJsonObject().get("wallet").getAsLong();
	}

	/** The session the app sends from now on ("expired" is one the server refuses). */
	void useSession(String sid) {
		// Writes into the cached user info; a test that swaps it must restore the id it saved from
		// session(), as the trade-records test does.
		UserController.getInstance().getUserInfo(context).mer_session_id = sid;
	}

	static void pullUp(PullToRefreshListView rlv) {
		// Advances the main looper by 100 ms so that posted work due in that time runs before the
		// gesture.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The finger goes down at y 900 and moves to 800 and then 400, where it lifts: 500 px
		// upward, a pull up.
		int[] ys = {900, 800, 400, 400};
		// The action is 0 for the first event (ACTION_DOWN), 1 for the last (ACTION_UP) and 2
		// between (ACTION_MOVE), all at x 100.
		for (int i = 0; i < 4; i++)
			rlv.onTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? 0 : i == 3 ? 1 : 2, 100, ys[i], 0));
	}

	void setSafeCode(String code) {
		// Asserting here stops a test whose setup failed, before its screens show confusing
		// errors.
		assertTrue(WalletController.getInstance().setSecPassword(Authcode.Encode(code, KEY), session()).success);
	}

	String addCard() {
		AOCBankCardModel m = new AOCBankCardModel();
		m.action = AOCBankCardModel.Action.add;
		// The withdrawal test expects a card of this bank_type to show as 中国工商银行.
		m.bank_type = "1";
		m.bank = "滨江支行";
		m.card_no = CARD;
		m.name = "王建国";
		// The card must be added before the list is read; the first entry's id is returned for
		// controller withdrawals.
		assertTrue(WalletController.getInstance().AOCBankCard(m, session()).success);
		String r = WalletController.getInstance().loadCardList(session()).response;
		return new JsonParser().parse(r).getAsJsonObject().getAsJsonArray("list").get(0).getAsJsonObject().get("id").getAsString();
	}

	/** Picks bank_list[bank] in the wheel (none when -1), fills the card form and submits it. */
	static void fillCard(Activity a, int bank, String no, String deposit, String owner) {
		// With -1 the wheel is untouched and keeps any earlier pick: at the first submit of the
		// card-form test no bank is chosen yet, but after index 0 is picked the later -1 calls
		// keep it, so their errors concern other fields.
		if (bank >= 0) {
			click(a, R.id.tvBankName);
			// The click on tvBankName has just shown the picker, so it is the latest dialog.
			Dialog wheel = ShadowDialog.getLatestDialog();
			((WheelVerticalView) wheel.findViewById(4353)).setCurrentItem(bank);
			// tvRight confirms the wheel's current item into the form.
			wheel.findViewById(R.id.tvRight).performClick();
		}
		type(a, R.id.etBankNo, no);
		type(a, R.id.etDepositBank, deposit);
		type(a, R.id.etBankOwnerName, owner);
		click(a, R.id.tvSubmit);
	}

	static void fill(Activity a, int submit, Object... idsAndTexts) {
		// Arguments alternate id and text; fields not listed keep their earlier text, which tests
		// use to change one field at a time.
		for (int i = 0; i < idsAndTexts.length; i += 2) type(a, (Integer) idsAndTexts[i], (String) idsAndTexts[i + 1]);
		click(a, submit);
	}

	/** Checks the alert's content and taps its positive button. */
	static void confirmAlert(String content) throws Exception {
		// Waiting for a dialog that has tvContent skips other dialogs, such as the bank picker.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvContent) != null);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(content, ((TextView) d.findViewById(R.id.tvContent)).getText().toString());
		d.findViewById(R.id.tvPositive).performClick();
	}

	ForgetSecPwdActivity openForget() throws Exception {
		PasswordActivity menu = open(PasswordActivity.class, null);
		click(menu, R.id.tvForget);
		ForgetSecPwdActivity a = next(menu, ForgetSecPwdActivity.class);
		// Requests the SMS code; the submit button turning enabled is the sign the request went
		// through and server.lastSmsCode can be read.
		click(a, R.id.tvRequestValidCode);
		waitFor(() -> a.findViewById(R.id.tvSubmit).isEnabled());
		return a;
	}

	static void submitForget(Activity a, String card, String code) {
		// Name and ID number stay fixed, so a test varies only the card number and the SMS code.
		fill(a, R.id.tvSubmit, R.id.etBankNo, card, R.id.etName, "王建国", R.id.etIDCardNo, "330106199001011234", R.id.etValidCode, code);
	}

	CashWithdrawalsActivity openWithdrawal() throws Exception {
		CashWithdrawalsActivity a = open(CashWithdrawalsActivity.class, null);
		// The hint is the ready signal; the card-failure test shows it appears once the balance
		// loads, even when the card does not.
		waitFor(() -> ((EditText) a.findViewById(R.id.et_cash)).getHint() != null);
		return a;
	}

	/** Types the amount, taps 提现 and enters the code in the safe-code dialog. */
	static void withdraw(Activity a, String money, String code) {
		// Submitting a valid amount opens the safe-code dialog, which shows the amount with ¥ in
		// front, exactly as typed.
		fill(a, R.id.tvSubmit, R.id.et_cash, money);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("¥" + money, ((TextView) d.findViewById(R.id.tvMoney)).getText().toString());
		((EditText) d.findViewById(R.id.etSecPwd)).setText(code);
		// Entering the code closes the dialog by itself, with no button; the request follows from
		// that.
		assertFalse(d.isShowing());
	}

	@Test
	public void walletShowsTheBalanceAndRoutesWithdrawingBySafeCodeAndCard() throws Exception {
		MyWalletActivity wallet = open(MyWalletActivity.class, null);
		untilText(wallet, R.id.tvBalance, "¥1,288.00");
		click(wallet, R.id.tvWithdrawals);
		// With no safe code, withdrawing routes to SetSecPwdActivity first.
		Intent setCode = shadowOf(wallet).getNextStartedActivity();
		assertEquals(SetSecPwdActivity.class.getName(), setCode.getComponent().getClassName());
		setSafeCode("123456");
		// The code was set through the controller, so the wallet only gets RESULT_OK as if the set
		// screen had finished; it then asks for a card.
		shadowOf(wallet).receiveResult(setCode, Activity.RESULT_OK, null);
		FillBankCardInfoActivity fill = next(wallet, FillBankCardInfoActivity.class);
		fillCard(fill, 0, CARD, "滨江支行", "王建国");
		waitFor(fill::isFinishing);
		next(wallet, CashWithdrawalsActivity.class);
		click(wallet, R.id.tvWithdrawals); // the wallet now knows the code and the card
		next(wallet, CashWithdrawalsActivity.class);

		// A fresh wallet loads the saved code and card and routes straight to withdrawal.
		MyWalletActivity again = open(MyWalletActivity.class, null);
		untilText(again, R.id.tvBalance, "¥1,288.00");
		click(again, R.id.tvWithdrawals);
		next(again, CashWithdrawalsActivity.class);
		// ivRight opens a menu dialog whose entries lead to password management and the card list.
		click(again, R.id.ivRight);
		ShadowDialog.getLatestDialog().findViewById(R.id.tvPwdManager).performClick();
		next(again, PasswordActivity.class);
		click(again, R.id.ivRight);
		ShadowDialog.getLatestDialog().findViewById(R.id.tvBankCard).performClick();
		next(again, BankCardsActivity.class);
	}

	@Test
	public void settingTheSafeCodeTakesSixDigitsTwice() throws Exception {
		SetSecPwdActivity a = open(SetSecPwdActivity.class, null);
		type(a, R.id.etSecPwd, "12345");
		// Five digits keep submit disabled.
		assertFalse(a.findViewById(R.id.tvSubmit).isEnabled());
		fill(a, R.id.tvSubmit, R.id.etSecPwd, "123456");
		// After the first six digits the same screen asks again and relabels its button.
		assertEquals(context.getString(R.string.hint_set_safe_code_second), text(a, R.id.tvTips));
		assertEquals(context.getString(R.string.finish), text(a, R.id.tvSubmit));
		fill(a, R.id.tvSubmit, R.id.etSecPwd, "123456");
		toast(R.string.set_sec_pwd_success);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
		assertTrue(safeCodeIs("123456"));
	}

	@Test
	public void changingTheSafeCodeVerifiesTheOldOne() throws Exception {
		setSafeCode("123456");
		PasswordActivity menu = open(PasswordActivity.class, null);
		click(menu, R.id.tvMod);
		PasswordManagementActivity a = next(menu, PasswordManagementActivity.class);
		// Old code, new code and confirmation together; success comes as an alert, not a toast.
		fill(a, R.id.tvSubmit, R.id.etPassword, "123456", R.id.etNewPassword, "654321", R.id.etConfirmNewPassword, "654321");
		confirmAlert(context.getString(R.string.toast_mod_safe_code_success));
		assertTrue(a.isFinishing());
		assertTrue(safeCodeIs("654321"));
		assertFalse(safeCodeIs("123456"));
	}

	@Test
	public void aForgottenSafeCodeIsResetWithTheSmsCodeAndTheCardsDetails() throws Exception {
		setSafeCode("123456");
		addCard();
		ForgetSecPwdActivity forget = openForget();
		assertEquals(PHONE, text(forget, R.id.etReservedPhone));
		// The reserved phone is the signed-in phone and cannot be edited.
		assertFalse(forget.findViewById(R.id.etReservedPhone).isEnabled());
		submitForget(forget, CARD, server.lastSmsCode(PHONE));
		ResetSafeCodeActivity reset = next(forget, ResetSafeCodeActivity.class);
		fill(reset, R.id.tvSubmit, R.id.etPassword, "111222", R.id.etConfirmNewPassword, "111222");
		confirmAlert(context.getString(R.string.reset_safe_code_success));
		assertTrue(reset.isFinishing());
		// Finishing the reset also closes the forget screen under it.
		assertTrue(forget.isFinishing());
		assertTrue(safeCodeIs("111222"));
		assertFalse(safeCodeIs("123456"));
	}

	@Test
	public void aCardIsAddedThenChangedAndTheListFollows() throws Exception {
		BankCardsActivity cards = open(BankCardsActivity.class, null);
		// settle lets the empty card list load before it is checked.
		settle();
		assertEquals(context.getString(R.string.add_bank_card), text(cards, R.id.tvAddBankCard));
		assertEquals(View.GONE, cards.findViewById(R.id.rlv).getVisibility());

		click(cards, R.id.tvAddBankCard);
		Intent setCode = shadowOf(cards).getNextStartedActivity();
		assertEquals(SetSecPwdActivity.class.getName(), setCode.getComponent().getClassName());
		setSafeCode("123456");
		shadowOf(cards).receiveResult(setCode, Activity.RESULT_OK, null);
		FillBankCardInfoActivity add = next(cards, FillBankCardInfoActivity.class);
		assertEquals(context.getString(R.string.add_bank_card), text(add, R.id.tvTitle));
		// Wheel index 2 is the bank shown below as 中国银行.
		fillCard(add, 2, "6216600100001234567", "杭州分行", "王建国");
		toast(R.string.toast_add_bank_card_success);
		untilText(cards, R.id.tvCardNumber, "6216600100001234567");
		assertEquals("中国银行", text(cards, R.id.tvBankName));
		assertEquals(View.VISIBLE, cards.findViewById(R.id.rlv).getVisibility());

		// With a card present the same button opens the change form.
		click(cards, R.id.tvAddBankCard);
		FillBankCardInfoActivity change = next(cards, FillBankCardInfoActivity.class);
		assertEquals(context.getString(R.string.change_bank_card), text(change, R.id.tvTitle));
		// Index 5 is shown as 招商银行.
		fillCard(change, 5, "6225880100007654321", "杭州分行", "王建国");
		toast(R.string.toast_mod_bank_card_success);
		untilText(cards, R.id.tvCardNumber, "6225880100007654321");
		assertEquals("招商银行", text(cards, R.id.tvBankName));
	}

	@Test
	public void aWithdrawalTakesTheSafeCodeAndLowersTheBalance() throws Exception {
		setSafeCode("123456");
		addCard();
		CashWithdrawalsActivity a = openWithdrawal();
		assertEquals("中国工商银行(2345)", text(a, R.id.tv_card_info));
		withdraw(a, "100.50", "123456");
		WithDrawDetailActivity detail = next(a, WithDrawDetailActivity.class);
		untilText(detail, R.id.tvMoney, "¥100.50");
		assertEquals("中国工商银行（" + CARD + "）", text(detail, R.id.tvCardInfo));
		// The withdrawal detail lists two steps.
		assertEquals(2, ((ListView) detail.findViewById(R.id.list)).getAdapter().getCount());
		// 128800 - 10050 = 118750 hundredths, i.e. ¥1,288.00 less ¥100.50.
		assertEquals(128800 - 10050, balance());
	}

	@Test
	@Config(qualifiers = "w360dp-h2000dp")
	public void tradeRecordsPageAndOpenTheirDetails() throws Exception {
		setSafeCode("123456");
		// Adds a withdrawal record through the controller, without the screens.
		assertTrue(WalletController.getInstance().withdrawals(session(), Authcode.Encode("123456", KEY), addCard(), "10").success);
		WithdrawalsRecordActivity a = open(WithdrawalsRecordActivity.class, null);
		PullToRefreshListView rlv = (PullToRefreshListView) a.findViewById(R.id.rlv);
		ListView lv = rlv.getRefreshableView();
		// The first page gives a count of 1 + 10; page 2 adds one more.
		waitFor(() -> lv.getAdapter().getCount() == 1 + 10);
		String sid = session();
		useSession("expired");
		pullUp(rlv); // fails: the next pull asks for page 2 again
		// An expired session is refused with this server message.
		toast("登录已失效，请重新登录");
		settle();
		useSession(sid);
		// Back on the valid session, the next pull loads page 2.
		pullUp(rlv);
		waitFor(() -> lv.getAdapter().getCount() == 1 + 11);

		lv.performItemClick(null, 2, 0);
		TradeDetailActivity reward = next(a, TradeDetailActivity.class);
		untilText(reward, R.id.tvMoney, "¥82.00");
		assertEquals(context.getString(R.string.payment_method_reward), text(reward, R.id.tvPayType));
		// Reward records show no trade number.
		assertEquals(View.GONE, reward.findViewById(R.id.llTradeNo).getVisibility());
		lv.performItemClick(null, 3, 0);
		TradeDetailActivity order = next(a, TradeDetailActivity.class);
		untilText(order, R.id.tvTradeNo, "JY2025061400003");
		assertEquals(context.getString(R.string.payment_method_wechat), text(order, R.id.tvPayType));

		// getView builds row 9 directly, so its title is checked without scrolling.
		View failedRow = lv.getAdapter().getView(9, null, lv);
		assertEquals(context.getString(R.string.withdrawals_fail), ((TextView) failedRow.findViewById(R.id.tvTitle)).getText().toString());
		lv.performItemClick(null, 9, 0);
		WithDrawDetailActivity failed = next(a, WithDrawDetailActivity.class);
		untilText(failed, R.id.tvMoney, "¥200.00");
		ListView steps = (ListView) failed.findViewById(R.id.list);
		// The third step of a failed withdrawal shows the failure label.
		View last = steps.getAdapter().getView(2, null, steps);
		assertEquals(context.getString(R.string.lbl_withdraw_fail), ((TextView) last.findViewById(R.id.tvAddTime)).getText().toString());
	}

	// ---- the rules, branches and error paths the jobs rest on ----

	@Test
	public void safeCodeFormsCheckTheirFields() throws Exception {
		SetSecPwdActivity set = open(SetSecPwdActivity.class, null);
		fill(set, R.id.tvSubmit, R.id.etSecPwd, "123456");
		// A second entry that differs keeps the screen open.
		fill(set, R.id.tvSubmit, R.id.etSecPwd, "123457");
		toast(R.string.valid_sec_confirm_error);
		assertFalse(set.isFinishing());

		setSafeCode("123456");
		PasswordManagementActivity mod = open(PasswordManagementActivity.class, null);
		// A four-digit old code is refused before any request.
		fill(mod, R.id.tvSubmit, R.id.etPassword, "1234", R.id.etNewPassword, "654321", R.id.etConfirmNewPassword, "654321");
		toast(R.string.valid_sec_length_error);
		// A wrong old code reaches the server, which answers with this text.
		fill(mod, R.id.tvSubmit, R.id.etPassword, "111111");
		toast("安全密码错误");
		fill(mod, R.id.tvSubmit, R.id.etPassword, "123456", R.id.etNewPassword, "6543");
		toast(R.string.valid_password_and_new_passwprd_not_null);
		// New code equal to the old one.
		fill(mod, R.id.tvSubmit, R.id.etNewPassword, "123456", R.id.etConfirmNewPassword, "123456");
		toast(R.string.valid_password_and_new_passwprd_not_same);
		fill(mod, R.id.tvSubmit, R.id.etNewPassword, "654321", R.id.etConfirmNewPassword, "654320");
		toast(R.string.valid_sec_confirm_error);
		// No failed attempt changed the stored code.
		assertTrue(safeCodeIs("123456"));

		// Opened directly with an empty card model under the "AOCBankCardModel" extra, only to
		// test the format rule.
		ResetSafeCodeActivity reset = open(ResetSafeCodeActivity.class, new Intent().putExtra("AOCBankCardModel", new AOCBankCardModel()));
		fill(reset, R.id.tvSubmit, R.id.etPassword, "12ab56", R.id.etConfirmNewPassword, "12ab56");
		toast(R.string.valid_verify_safe_code_error);
	}

	@Test
	public void resettingRefusesAWrongSmsCodeOrWrongCardDetails() throws Exception {
		setSafeCode("123456");
		addCard();
		ForgetSecPwdActivity forget = openForget();
		String code = server.lastSmsCode(PHONE);
		// Always sends a code that differs from the real one.
		submitForget(forget, CARD, code.equals("000000") ? "000001" : "000000");
		toast("验证码错误");
		submitForget(forget, "6222021202000099999", code);
		toast("银行卡信息不正确");
		// An empty SMS code is refused on the screen.
		submitForget(forget, CARD, "");
		toast(R.string.valid_verify_valid_code);
		settle();
		// No failed submit opened the reset screen.
		assertNull(shadowOf(forget).getNextStartedActivity());
	}

	@Test
	public void cardFormAndRoutesCheckTheCardAndTheSafeCode() throws Exception {
		BankCardsActivity cards = open(BankCardsActivity.class, null);
		settle();
		click(cards, R.id.tvAddBankCard);
		Intent setCode = shadowOf(cards).getNextStartedActivity();
		assertEquals(SetSecPwdActivity.class.getName(), setCode.getComponent().getClassName());
		setSafeCode("123456");
		shadowOf(cards).receiveResult(setCode, Activity.RESULT_OK, null);
		FillBankCardInfoActivity fill = next(cards, FillBankCardInfoActivity.class);
		fillCard(fill, -1, CARD, "滨江支行", "王建国");
		toast(R.string.valid_bank_name_not_correct);
		fillCard(fill, 0, "", "滨江支行", "王建国");
		toast(R.string.valid_bank_no_not_correct);
		fillCard(fill, -1, CARD, "滨江支行", "");
		toast(R.string.valid_bank_owner_name_not_correct);
		fillCard(fill, -1, CARD, "", "王建国");
		toast(R.string.valid_bank_of_deposit_not_correct);
		// A short number passes the form checks and is refused by the server.
		fillCard(fill, -1, "6222", "滨江支行", "王建国");
		toast("银行卡号不正确");

		MyWalletActivity wallet = open(MyWalletActivity.class, null);
		untilText(wallet, R.id.tvBalance, "¥1,288.00");
		click(wallet, R.id.tvWithdrawals);
		Intent add = shadowOf(wallet).getNextStartedActivity();
		assertEquals(FillBankCardInfoActivity.class.getName(), add.getComponent().getClassName());
		// Code set but no card: withdrawing opens the card form in add mode.
		assertEquals(AOCBankCardModel.Action.add, ((AOCBankCardModel) add.getSerializableExtra("AOCBankCardModel")).action);
	}

	@Test
	public void aWithdrawalIsCheckedForAmountBalanceAndSafeCode() throws Exception {
		setSafeCode("123456");
		addCard();
		CashWithdrawalsActivity a = openWithdrawal();
		fill(a, R.id.tvSubmit, R.id.et_cash, "");
		toast(R.string.valid_withdrawals_not_correct);
		// One hundredth above the balance of 1288.00.
		fill(a, R.id.tvSubmit, R.id.et_cash, "1288.01");
		toast(R.string.valid_balance_not_enough);
		// A lone dot is not a valid amount.
		fill(a, R.id.tvSubmit, R.id.et_cash, ".");
		toast(R.string.valid_withdrawals_not_correct);
		withdraw(a, "100.50", "654321");
		toast("安全密码错误");
		assertNull(shadowOf(a).getNextStartedActivity());
		// The refused withdrawal left the balance unchanged.
		assertEquals(128800, balance());
	}

	@Test
	public void aWithdrawalWaitsForACardThatFailedToLoad() throws Exception {
		setSafeCode("123456");
		addCard();
		String sid = session();
		useSession("expired");
		// Opened on an expired session, so its first loads fail.
		CashWithdrawalsActivity a = open(CashWithdrawalsActivity.class, null);
		settle();
		useSession(sid);
		// A reload on the valid session brings the balance but not the card.
		a.loadData(false); // the balance comes, the card does not
		waitFor(() -> ((EditText) a.findViewById(R.id.et_cash)).getHint() != null);
		fill(a, R.id.tvSubmit, R.id.et_cash, "100");
		// Without a card the withdrawal is refused with a busy message and no request.
		toast(R.string.promote_network_busy_please_wait);
		assertEquals(128800, balance());
	}
}
