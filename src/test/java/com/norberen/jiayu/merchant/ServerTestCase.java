package com.norberen.jiayu.merchant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.norberen.jiayu.merchant.controller.UserController;
import com.norberen.jiayu.merchant.network.JiaYuHttpResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each test gets a fresh stand-in server (seeded anew) that the app reaches through the jiayu.server setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {
	protected static final String PHONE = "13800138000";
	protected static final String PASSWORD = "jiayu123";

	protected StandInServer server;
	protected Context context;
	/** The screens the test built: destroyed after it, so that none (EventBus lists, the home banner's timer) runs on into the next test. */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Before
	public void startServer() throws Exception {
		server = new StandInServer();
		// The app finds the server through this property, so it is set before any screen is
		// opened.
		System.setProperty("jiayu.server", "http://127.0.0.1:" + server.start(0));
		context = RuntimeEnvironment.getApplication();
		// the notification sound is a real (silent) mp3; Robolectric's player needs to be told its length
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
	}

	@After
	public void stopServer() throws Exception {
		// Pending network tasks finish first, so none lands on a destroyed screen or a stopped
		// server.
		settle();
		// Screens are torn down newest first, and any already destroyed are skipped.
		for (int i = opened.size() - 1; i >= 0; i--) {
			if (!opened.get(i).get().isDestroyed()) opened.get(i).pause().stop().destroy();
		}
		// Signs out, so the next test does not start with this test's merchant.
		UserController.getInstance().logout(context);
		server.stop();
		System.clearProperty("jiayu.server");
	}

	protected <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent);
		// Recorded so stopServer can destroy it after the test.
		opened.add(c);
		return c.setup().get();
	}

	protected <T extends Activity> T open(Class<T> type) {
		return open(type, null);
	}

	/** Signs the seeded merchant in as the sign-in screen does. */
	protected void signIn() {
		JiaYuHttpResponse response = UserController.getInstance().login(PHONE, PASSWORD);
		assertTrue(response.msg, response.success);
		UserController.getInstance().loginSuccess(context, response.response, PHONE, PASSWORD);
	}

	protected String session() {
		return UserController.getInstance().getUserInfo(context).mer_session_id;
	}

	/** Lets the network tasks already started (they run one after another) finish and land. */
	protected static void settle() throws Exception {
		boolean[] done = {false};
		// SERIAL_EXECUTOR runs tasks in order, so this marker runs only after every task queued
		// before it has finished its background work.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done[0] = true);
		waitFor(() -> done[0]);
		// The idle then delivers those tasks' results on the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (network tasks finish on background threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idles before each check so that main-thread callbacks already posted have run.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// Gives up after 10 seconds with a failed assertion.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}
}
