/*
 * Tests registration and password recovery through their forms against the test server, which
 * records each SMS code it sends so tests can read it back with lastSmsCode. The two screens share
 * the field ids that submit and requestCode fill, so the same helpers drive both. Checks the form
 * makes itself show their toast at once and are asserted directly. Refusals from the server are
 * awaited with waitForToast. Successful flows are followed into the sign-in form and on to the
 * home screen.
 */
package com.norberen.jiayu.merchant.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.ServerTestCase;
import com.norberen.jiayu.merchant.controller.UserController;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static com.norberen.jiayu.merchant.ui.activity.SignInTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J3 registration and J4 password recovery with an SMS code. */
public class RegisterAndRecoverTest extends ServerTestCase {
	/**
	 * A number not yet registered, unlike PHONE; recovery for it is refused.
	 */
	private static final String NEW_PHONE = "13900139000";

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Fills the form (phone, password twice, code) and taps the submit button. */
	private static void submit(Activity a, String phone, String pwd, String confirm, String code) {
		type(a, R.id.etCellPhone, phone);
		type(a, R.id.etPassword, pwd);
		type(a, R.id.etConfirmNewPassword, confirm);
		type(a, R.id.etValidCode, code);
		a.findViewById(R.id.tvSubmit).performClick();
	}

	/** Taps 获取验证码 for the phone and waits for the countdown to start; returns the code the server sent. */
	private String requestCode(final Activity a, String phone) throws Exception {
		type(a, R.id.etCellPhone, phone);
		a.findViewById(R.id.tvRequestValidCode).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waiting for the label 59 ties the return to the countdown's start; only then is
				// the server's code for the phone read.
				return "59".contentEquals(((TextView) a.findViewById(R.id.tvRequestValidCode)).getText());
			}
		});
		// Null when the server sent no code to that phone.
		return server.lastSmsCode(phone);
	}

	private static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private String toast(int res) {
		return context.getString(res);
	}

	@Test
	public void registeringReturnsToTheFormFilledWithTheNewAccount() throws Exception {
		RegisterActivity activity = open(RegisterActivity.class);
		String code = requestCode(activity, NEW_PHONE);
		((CheckBox) activity.findViewById(R.id.chkAgree)).setChecked(true);
		// The agreement box is ticked before submitting, because the form checks it last.
		submit(activity, NEW_PHONE, "abc123", "abc123", code);
		Intent back = nextStarted(activity);
		assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());

		LoginActivity form = open(LoginActivity.class, back);
		// The sign-in form comes back filled with the new phone, and submitting it untouched must
		// still sign in as that account.
		assertEquals(NEW_PHONE, ((EditText) form.findViewById(R.id.etUserName)).getText().toString());
		form.findViewById(R.id.tvSubmit).performClick();
		assertEquals(HomePageActivity.class.getName(), nextStarted(form).getComponent().getClassName());
		assertEquals(NEW_PHONE, UserController.getInstance().getUserInfo(context).mobile);
	}

	@Test
	public void registrationChecksInTheCodesOrder() throws Exception {
		RegisterActivity activity = open(RegisterActivity.class);
		// Ten digits, one short of a phone number, fail the format check before any code is
		// requested.
		type(activity, R.id.etCellPhone, "1390013900");
		activity.findViewById(R.id.tvRequestValidCode).performClick();
		assertEquals(toast(R.string.valid_account_fail), ShadowToast.getTextOfLatestToast());

		// Each following submit fixes one more field, so each toast names the first rule still
		// broken: empty fields, phone format, password length, confirmation, empty code, then the
		// agreement.
		submit(activity, NEW_PHONE, "", "", "");
		assertEquals(toast(R.string.valid_account_and_password_not_null), ShadowToast.getTextOfLatestToast());
		submit(activity, "2390013900", "abc123", "abc123", "");
		assertEquals(toast(R.string.valid_account_fail), ShadowToast.getTextOfLatestToast());
		submit(activity, NEW_PHONE, "abc", "abc", "");
		assertEquals(toast(R.string.valid_password_fail), ShadowToast.getTextOfLatestToast());
		submit(activity, NEW_PHONE, "abc123", "abc124", "");
		assertEquals(toast(R.string.valid_confirm_password_fail), ShadowToast.getTextOfLatestToast());
		submit(activity, NEW_PHONE, "abc123", "abc123", "");
		assertEquals(toast(R.string.valid_incorrect_code), ShadowToast.getTextOfLatestToast());
		// A code that was never sent passes the form's own check; the unticked agreement stops the
		// submit.
		submit(activity, NEW_PHONE, "abc123", "abc123", "000000");
		assertEquals(toast(R.string.valid_agreement), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theCodeIsLockedDuringTheCountdownAndTheServerRefusesBadCodesAndTakenPhones() throws Exception {
		RegisterActivity activity = open(RegisterActivity.class);
		String code = requestCode(activity, NEW_PHONE);
		// A second tap during the countdown must send no new code.
		activity.findViewById(R.id.tvRequestValidCode).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(code, server.lastSmsCode(NEW_PHONE));

		((CheckBox) activity.findViewById(R.id.chkAgree)).setChecked(true);
		// Chosen to differ from the real code in either case.
		String wrong = code.equals("000000") ? "111111" : "000000";
		submit(activity, NEW_PHONE, "abc123", "abc123", wrong);
		waitForToast("验证码错误");
		assertNull(shadowOf(activity).getNextStartedActivity());

		RegisterActivity taken = open(RegisterActivity.class);
		type(taken, R.id.etCellPhone, PHONE);
		taken.findViewById(R.id.tvRequestValidCode).performClick();
		waitForToast("该手机号已注册");
		// The server refuses a taken phone before sending any code, and the button keeps its label
		// instead of counting down.
		assertNull(server.lastSmsCode(PHONE));
		assertEquals(toast(R.string.request_valid_code), ((TextView) taken.findViewById(R.id.tvRequestValidCode)).getText().toString());
	}

	@Test
	public void aRecoveredPasswordSignsInAndTheOldOneNoLongerDoes() throws Exception {
		ForgetPasswordActivity activity = open(ForgetPasswordActivity.class);
		String code = requestCode(activity, PHONE);
		submit(activity, PHONE, "newpass1", "newpass1", code);
		Intent back = nextStarted(activity);
		// The recovered phone travels to the sign-in form as an extra.
		assertEquals(PHONE, back.getStringExtra(LoginActivity.BUNDLE_KEY_REGISTER_ACCOUNT));

		LoginActivity form = open(LoginActivity.class, back);
		// Submitting the form untouched signs in with the new password.
		form.findViewById(R.id.tvSubmit).performClick();
		assertEquals(HomePageActivity.class.getName(), nextStarted(form).getComponent().getClassName());
		// Signing out first lets the old password be tried from a fresh form.
		UserController.getInstance().logout(context);

		LoginActivity old = open(LoginActivity.class);
		SignInTest.submit(old, PHONE, PASSWORD);
		waitForToast("账号或密码错误");
		// A refused sign-in leaves no session behind.
		assertFalse(UserController.getInstance().isLogin(context));
	}

	@Test
	public void recoveryRefusesUnknownPhonesMismatchesAndWrongCodes() throws Exception {
		ForgetPasswordActivity activity = open(ForgetPasswordActivity.class);
		type(activity, R.id.etCellPhone, NEW_PHONE);
		activity.findViewById(R.id.tvRequestValidCode).performClick();
		// The server refuses to send a code to an unregistered phone.
		waitForToast("该手机号尚未注册");

		String code = requestCode(activity, PHONE);
		submit(activity, PHONE, "newpass1", "newpass2", code);
		// The mismatch is caught by the form itself, so its toast shows at once.
		assertEquals(toast(R.string.valid_confirm_password_fail), ShadowToast.getTextOfLatestToast());
		// Every field is right except the code, so only the server can refuse it.
		submit(activity, PHONE, "newpass1", "newpass1", code.equals("000000") ? "111111" : "000000");
		waitForToast("验证码错误");
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
