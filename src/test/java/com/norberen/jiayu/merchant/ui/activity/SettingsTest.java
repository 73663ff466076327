/*
 * Drives the system settings screens end to end against the test server. Each test reaches a
 * screen from the settings list, acts on its views, then checks toasts, whether the screen
 * finishes, and what UserController and the server now hold. openFromSettings is the shared route,
 * and it keeps the settings activity in a field so a test can reach it again. requestCode holds a
 * test until the SMS countdown shows, so server.lastSmsCode is read only after the code was sent.
 * Tests that change the password or phone show the change by failing the old credentials and then
 * signing in with the new ones after a logout.
 */
package com.norberen.jiayu.merchant.ui.activity;

import android.app.Activity;
import android.view.View;

import com.easemob.chat.EMChatManager;
import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.controller.UserController;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J31 password, J32 cellphone, J33 cache, J34 about / feedback / contact us, J35 logging out. */
public class SettingsTest extends MineTestCase {
	/**
	 * Second number for the rebind tests; the server sends it its own code, which is read back
	 * with lastSmsCode.
	 */
	private static final String NEW_PHONE = "13700137000";

	/**
	 * Set by openFromSettings and by the tests that open settings directly, so later steps can
	 * reach the settings screen that started the current one.
	 */
	private SystemSettingsActivity settings;

	/**
	 * Opens settings through openMine and openFromMine with PHONE and PASSWORD, taps the given
	 * row, and returns the activity of the given type that the tap started.
	 */
	private <T extends Activity> T openFromSettings(int row, Class<T> type) throws Exception {
		openMine(PHONE, PASSWORD);
		settings = openFromMine(R.id.llSettings, SystemSettingsActivity.class);
		settings.findViewById(row).performClick();
		return open(settings, type);
	}

	private static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Taps "get code" and waits until the screen holds the SMS session (the button counts down). */
	private static void requestCode(Activity a, int button) throws Exception {
		final View view = a.findViewById(button);
		view.performClick();
		// Polls until the button's text ends in s, the seconds of its countdown; reading the SMS
		// code any earlier could find none.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(view).endsWith("s");
			}
		});
	}

	@Test
	public void theNewPasswordSignsIn() throws Exception {
		ChangePasswordActivity change = openFromSettings(R.id.llChangePwd, ChangePasswordActivity.class);
		type(change, R.id.etPassword, PASSWORD);
		type(change, R.id.etNewPassword, "newpass88");
		type(change, R.id.etConfirmNewPassword, "newpass88");
		tap(change, R.id.tvSubmit);
		// The success toast comes only once the request has answered, so waiting for it also waits
		// for the change.
		waitForToast(change.getString(R.string.toast_change_pwd_success));
		assertTrue(change.isFinishing());
		// The password saved on the device is the new one, and the server now refuses the old one.
		assertEquals("newpass88", UserController.getInstance().getUserPassword(context));
		assertFalse(UserController.getInstance().login(PHONE, PASSWORD).success);
		// Logging out first makes openMine sign in with the new password rather than reuse the
		// saved user.
		UserController.getInstance().logout(context);
		openMine(PHONE, "newpass88");
		assertTrue(UserController.getInstance().isLogin(context));
	}

	@Test
	public void aPasswordChangeIsCheckedBeforeItIsSent() throws Exception {
		ChangePasswordActivity change = openFromSettings(R.id.llChangePwd, ChangePasswordActivity.class);
		// Each row is old, new and confirm, paired by index with toasts: empty new fields, a wrong
		// old password, a confirmation that differs, a new password equal to the old, and a
		// two-character new password.
		String[][] cases = { { PASSWORD, "", "" }, { "wrong-pwd", "newpass88", "newpass88" },
				{ PASSWORD, "newpass88", "newpass99" }, { PASSWORD, PASSWORD, PASSWORD }, { PASSWORD, "12", "12" } };
		int[] toasts = { R.string.valid_password_and_new_passwprd_not_null, R.string.valid_password_not_correct,
				R.string.valid_confirm_password_fail, R.string.valid_password_and_new_passwprd_not_same, R.string.valid_password_fail };
		for (int i = 0; i < cases.length; i++) {
			type(change, R.id.etPassword, cases[i][0]);
			type(change, R.id.etNewPassword, cases[i][1]);
			type(change, R.id.etConfirmNewPassword, cases[i][2]);
			tap(change, R.id.tvSubmit);
			// The toast is read right after the tap, with no wait, so each of these checks answers
			// on the form itself.
			assertEquals(change.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
		}
		// None of the five cases changed the password on the server.
		assertTrue(UserController.getInstance().login(PHONE, PASSWORD).success);
	}

	@Test
	public void theNewCellphoneSignsIn() throws Exception {
		RebindCellphoneActivity rebind = openFromSettings(R.id.llChangeCellPhone, RebindCellphoneActivity.class);
		// The screen starts by showing the account's current number.
		assertEquals(PHONE, text(rebind, R.id.tvOriginPhone));
		// The old number's code is entered before the new number's code is asked for, and each
		// code is read from the server only after its countdown starts.
		requestCode(rebind, R.id.tvRequestValidCode);
		type(rebind, R.id.etValidCode, server.lastSmsCode(PHONE));
		type(rebind, R.id.etNewCellPhone, NEW_PHONE);
		requestCode(rebind, R.id.tvRequestValidCodeForNew);
		type(rebind, R.id.etNewValidCode, server.lastSmsCode(NEW_PHONE));
		tap(rebind, R.id.tvSubmit);
		waitForToast(rebind.getString(R.string.toast_change_username_success));
		// The saved account switches to the new number, and the old number no longer signs in.
		assertEquals(NEW_PHONE, UserController.getInstance().getUserAccount(context));
		assertFalse(UserController.getInstance().login(PHONE, PASSWORD).success);
		UserController.getInstance().logout(context);
		openMine(NEW_PHONE, PASSWORD);
		assertTrue(UserController.getInstance().isLogin(context));
	}

	@Test
	public void rebindingChecksEachStepAndTheServerChecksTheCodes() throws Exception {
		RebindCellphoneActivity rebind = openFromSettings(R.id.llChangeCellPhone, RebindCellphoneActivity.class);
		// With no code typed, asking for the new number's code is refused with the incorrect-code
		// toast; with a code but no new number, the form prompts for the number.
		tap(rebind, R.id.tvRequestValidCodeForNew);
		assertEquals(rebind.getString(R.string.valid_incorrect_code), ShadowToast.getTextOfLatestToast());
		type(rebind, R.id.etValidCode, "123456");
		tap(rebind, R.id.tvRequestValidCodeForNew);
		assertEquals(rebind.getString(R.string.hint_input_new_cellphone), ShadowToast.getTextOfLatestToast());

		requestCode(rebind, R.id.tvRequestValidCode);
		String code = server.lastSmsCode(PHONE);
		// Types a six-digit code that differs from the one sent, so only the server can reject it.
		type(rebind, R.id.etValidCode, code.equals("000000") ? "111111" : "000000");
		type(rebind, R.id.etNewCellPhone, NEW_PHONE);
		tap(rebind, R.id.tvRequestValidCodeForNew);
		// This refusal text comes from the server, and after it no code has been sent to the new
		// number.
		waitForToast("验证码错误");
		assertNull(server.lastSmsCode(NEW_PHONE));

		// With the right old code the new number's code is requested, but submitting with the new
		// code field empty is refused on the form, and the account keeps the old number.
		type(rebind, R.id.etValidCode, code);
		requestCode(rebind, R.id.tvRequestValidCodeForNew);
		tap(rebind, R.id.tvSubmit);
		assertEquals(rebind.getString(R.string.valid_incorrect_code_new), ShadowToast.getTextOfLatestToast());
		assertEquals(PHONE, UserController.getInstance().getUserAccount(context));
	}

	@Test
	public void clearingTheCacheShowsItsSizeAgain() throws Exception {
		// A 2048-byte file in the cache directory gives the size label something to show before
		// clearing.
		FileOutputStream out = new FileOutputStream(new File(context.getCacheDir(), "image_cache.bin"));
		out.write(new byte[2048]);
		out.close();
		openMine(PHONE, PASSWORD);
		settings = openFromMine(R.id.llSettings, SystemSettingsActivity.class);
		View size = settings.findViewById(R.id.cache);
		// The message argument reports the actual label when it does not end in KB.
		assertTrue(text(size), text(size).endsWith("KB"));
		tap(settings, R.id.llClearCache);
		// The same label view now reads 0K, and the cache directory holds no files.
		assertEquals("0K", text(size));
		assertEquals(0, context.getCacheDir().list().length);
	}

	@Test
	public void aboutOpensFeedbackAndContactUs() throws Exception {
		AboutActivity about = openFromSettings(R.id.llAbout, AboutActivity.class);
		assertEquals("V1.0", text(about, R.id.tvVersionInfo));
		tap(about, R.id.llFeedbacek);
		FeedBackActivity feedback = open(about, FeedBackActivity.class);
		// Sending empty feedback is refused at once; once text is typed, the success toast arrives
		// and the feedback screen closes.
		tap(feedback, R.id.tvRight);
		assertEquals(feedback.getString(R.string.valid_feedback_not_null), ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.et_feedback, "希望增加批量报价功能。");
		tap(feedback, R.id.tvRight);
		waitForToast(feedback.getString(R.string.toast_feedback_success));
		assertTrue(feedback.isFinishing());
		// The about screen still works after feedback has finished, and its contact row opens a
		// screen that shows the chat entry.
		tap(about, R.id.llContactUs);
		assertTrue(open(about, ContactActivity.class).findViewById(R.id.tvChat).isShown());
	}

	@Test
	public void loggingOutClearsTheUserStopsPushAndChatAndOpensTheSignInForm() throws Exception {
		openMine(PHONE, PASSWORD);
		// Signing in sets the chat client's current user, so the logout below can be seen clearing
		// it.
		assertEquals("100001", EMChatManager.getInstance().getCurrentUser());
		settings = openFromMine(R.id.llSettings, SystemSettingsActivity.class);
		// One tap on logout clears the login, stops push, empties the chat user and finishes
		// settings.
		tap(settings, R.id.tvLogout);
		assertFalse(UserController.getInstance().isLogin(context));
		assertTrue(JPushInterface.isPushStopped(context));
		assertEquals("", EMChatManager.getInstance().getCurrentUser());
		assertTrue(settings.isFinishing());
		assertFalse(open(settings, LoginActivity.class).isFinishing()); // the form, not straight home
		assertEquals(PHONE, UserController.getInstance().getUserAccount(context)); // the account is kept
	}
}
