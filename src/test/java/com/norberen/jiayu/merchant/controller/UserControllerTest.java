/*
 * Tests UserController against the server that ServerTestCase starts and seeds for each test. A
 * sign-in must store the merchant, its credentials and its settings, and a wrong password must be
 * refused with a message and no sign-in. A call with an unknown session must fail, while the same
 * call with a real session succeeds.
 */
package com.norberen.jiayu.merchant.controller;

import com.norberen.jiayu.merchant.ServerTestCase;
import com.norberen.jiayu.merchant.network.JiaYuHttpResponse;
import com.norberen.jiayu.merchant.utils.PrefUtil;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class UserControllerTest extends ServerTestCase {

	@Test
	public void signInSavesTheMerchantAndItsSettings() {
		// signIn both logs in and stores the response through loginSuccess, which is what the
		// isLogin and stored-settings checks below rely on.
		signIn();
		UserController users = UserController.getInstance();
		assertTrue(users.isLogin(context));
		assertEquals(PHONE, users.getUserInfo(context).mobile);
		assertNotNull(session());
		assertEquals(PHONE, users.getUserAccount(context));
		assertEquals(PASSWORD, users.getUserPassword(context));
		assertNotNull(PrefUtil.getInstance(context).getUserCityId());
		assertNotNull(users.getDisturbModeRange(context));
	}

	@Test
	public void wrongPasswordIsRefusedWithTheServersMessage() {
		// Calls login on its own, so the checks show that a refused login returns a message and no
		// body and leaves the user signed out.
		JiaYuHttpResponse response = UserController.getInstance().login(PHONE, "wrong-password");
		assertFalse(response.success);
		assertNotNull(response.msg);
		assertNull(response.response);
		assertFalse(UserController.getInstance().isLogin(context));
	}

	@Test
	public void aCallWithoutASessionIsRefused() {
		// The same feedback succeeds after sign-in, so the earlier failure comes from the session
		// and not from the content.
		JiaYuHttpResponse response = UserController.getInstance().feedback("no-such-session", "好用");
		assertFalse(response.success);
		signIn();
		assertTrue(UserController.getInstance().feedback(session(), "好用").success);
	}
}
