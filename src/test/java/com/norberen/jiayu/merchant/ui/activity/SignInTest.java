/*
 * Tests the launcher's sign-in screen against the test server: whether it shows the form or goes
 * straight home, a good sign-in, the form's own checks, and the server's refusal. submit fills the
 * two fields and taps the button. nextStarted polls, because the next screen starts only after the
 * sign-in call answers.
 */
package com.norberen.jiayu.merchant.ui.activity;

import android.content.Intent;
import android.widget.EditText;

import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.ServerTestCase;
import com.norberen.jiayu.merchant.controller.UserController;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1 start and J2 sign in, through the launcher. */
public class SignInTest extends ServerTestCase {

	/** Types into the sign-in form and taps 登录. */
	static void submit(LoginActivity activity, String phone, String password) {
		((EditText) activity.findViewById(R.id.etUserName)).setText(phone);
		((EditText) activity.findViewById(R.id.etPassword)).setText(password);
		activity.findViewById(R.id.tvSubmit).performClick();
	}

	/** Waits until the activity has started the next screen and returns its intent. */
	static Intent nextStarted(final android.app.Activity activity) throws Exception {
		// A one-element array lets the anonymous Callable pass the intent out, since a captured
		// local must be final.
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Robolectric's getNextStartedActivity removes the intent it returns, so the
				// intent is kept here rather than read a second time.
				next[0] = shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	@Test
	public void launcherShowsTheFormOrOpensHomeForASavedUser() throws Exception {
		LoginActivity form = open(LoginActivity.class);
		assertFalse(form.isFinishing());
		assertTrue(form.findViewById(R.id.etUserName).isShown());
		// With no saved user, the form starts no other screen.
		assertNull(shadowOf(form).getNextStartedActivity());

		// Once signIn has saved a user, the launcher finishes itself and starts the home page.
		signIn();
		LoginActivity again = open(LoginActivity.class);
		assertTrue(again.isFinishing());
		assertEquals(HomePageActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void signingInSavesTheUserAndOpensHome() throws Exception {
		LoginActivity activity = open(LoginActivity.class);
		submit(activity, PHONE, PASSWORD);
		Intent next = nextStarted(activity);
		assertEquals(HomePageActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertEquals(PHONE, UserController.getInstance().getUserInfo(context).mobile);
		// Signing in also saves the user's city id.
		assertEquals("330100", UserController.getInstance().getCityId(context));
	}

	@Test
	public void theFormChecksItsFieldsAndShowsTheServersRefusal() throws Exception {
		final LoginActivity activity = open(LoginActivity.class);
		// The empty-password and ten-digit account checks answer at once, so their toasts are read
		// with no wait.
		submit(activity, PHONE, "");
		assertEquals(context.getString(R.string.valid_account_and_password_not_null), ShadowToast.getTextOfLatestToast());
		submit(activity, "1380013800", PASSWORD);
		assertEquals(context.getString(R.string.valid_account_fail), ShadowToast.getTextOfLatestToast());

		submit(activity, PHONE, "wrong-password");
		// The wrong password reaches the server, whose refusal text is polled for; afterwards no
		// user is saved, the form stays up and no screen has started.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "账号或密码错误".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(UserController.getInstance().isLogin(context));
		assertFalse(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
