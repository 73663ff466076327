/*
 * Exercises the Mine tab of the home screen against the test server, reached as a user does
 * through openMine, and checks results both on screen and on the server. Server state is read back
 * by signing in again through UserController and parsing the answer (shop), or by downloading what
 * an address serves. The avatar, do-not-disturb and account-switch checks poll with waitFor, since
 * their saves finish asynchronously. Pushed messages are delivered by broadcasting the intents
 * JPush would send, then read back from the system-message screen and SystemMessageController.
 */
package com.norberen.jiayu.merchant.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.controller.SystemMessageController;
import com.norberen.jiayu.merchant.controller.UserController;
import com.norberen.jiayu.merchant.persistence.SystemMessageModel;
import com.norberen.jiayu.merchant.ui.view.pulltorefresh.PullToRefreshListView;
import com.norberen.jiayu.merchant.ui.view.spinnerwheel.WheelVerticalView;
import com.norberen.jiayu.merchant.ui.view.togglebutton.ToggleButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18 the Mine tab's header and avatar, J19 do-not-disturb, J17 system messages. */
public class MineTabTest extends MineTestCase {

	/** What the server now holds for the shop (a fresh sign-in answers with it). */
	private static JsonObject shop() {
		// Signing in again returns the shop's current record, so this reflects saves made since
		// the test began.
		return new JsonParser().parse(UserController.getInstance().login(PHONE, PASSWORD).response).getAsJsonObject();
	}

	/** Waits until the app has saved a new avatar, and checks that the server holds it and serves the photo. */
	private void waitForAvatar(File photo) throws Exception {
		// The header stored when this is called is the baseline, and the wait ends when the stored
		// header differs; so this must be called before the upload's answer is saved.
		final String seeded = UserController.getInstance().getUserInfo(context).header;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !seeded.equals(UserController.getInstance().getUserInfo(context).header);
			}
		});
		String header = shop().get("header").getAsString();
		assertEquals(header, UserController.getInstance().getUserInfo(context).header);
		// The bytes served at the new header address must equal the file that was picked or taken.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), read(header));
	}

	private Dialog tapAvatar() {
		mine.getView().findViewById(R.id.ivAvatar).performClick();
		// The avatar tap opens a choice dialog, taken as the latest one shown.
		return ShadowDialog.getLatestDialog();
	}

	/** In the wheel dialog with this title, turns the hour and minute wheels (-1 keeps the preselected one) and confirms. */
	static void pick(int title, int hour, int minute) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(d.getContext().getString(title), text(d.findViewById(R.id.tvTitle)));
		// The wheels are found by fixed view ids, and an index sets the hour or minute directly;
		// for example, 23 selects hour 23.
		if (hour >= 0) ((WheelVerticalView) d.findViewById(4353)).setCurrentItem(hour);
		if (minute >= 0) ((WheelVerticalView) d.findViewById(4354)).setCurrentItem(minute);
		d.findViewById(R.id.tvRight).performClick();
	}

	@Test
	public void headerShowsTheSignedInShopAndFollowsAnAccountSwitch() throws Exception {
		openMine(PHONE, PASSWORD);
		// This view is captured before the switch, so the final wait proves that the same screen
		// updates in place.
		View name = mine.getView().findViewById(R.id.tvUserName);
		assertEquals("嘉裕汽车服务（滨江店）", text(name));
		assertEquals(5f, ((RatingBar) mine.getView().findViewById(R.id.rbRate)).getRating(), 0); // 4.6 rounded

		String other = "13900139000";
		String sms = UserController.getInstance().requestRegisterValidCode(other).response;
		// The second account is registered directly through UserController with the code the
		// server recorded, not through the form.
		assertTrue(UserController.getInstance().register(other, "abc12345", server.lastSmsCode(other), sms).success);
		SystemSettingsActivity settings = openFromMine(R.id.llSettings, SystemSettingsActivity.class);
		settings.findViewById(R.id.tvLogout).performClick();
		LoginActivity login = open(settings, LoginActivity.class);
		type(login, R.id.etUserName, other);
		type(login, R.id.etPassword, "abc12345");
		login.findViewById(R.id.tvSubmit).performClick();
		waitForText(name, "商家9000"); // the Mine tab still open below refreshes on "switchAccount"
	}

	@Test
	public void anAvatarPickedFromTheGalleryIsUploadedAndSaved() throws Exception {
		openMine(PHONE, PASSWORD);
		File photo = addToGallery("avatar.jpg");
		tapAvatar().findViewById(R.id.tvChoiceFromGallery).performClick();
		ImagePickingActivity gallery = open(home, ImagePickingActivity.class);
		GridView grid = (GridView) gallery.findViewById(R.id.gv);
		// One photo was added, so the grid must show exactly one.
		assertEquals(1, grid.getCount());
		grid.getChildAt(0).performClick();
		gallery.findViewById(R.id.tvRight).performClick();
		// Confirming a choice closes the picker before the upload is checked.
		assertTrue(gallery.isFinishing());
		waitForAvatar(photo);
	}

	@Test
	public void anAvatarTakenWithTheCameraIsUploadedAndSaved() throws Exception {
		// Declares a camera on the test device before the Mine tab opens.
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		openMine(PHONE, PASSWORD);
		tapAvatar().findViewById(R.id.tvTakePhoto).performClick();
		Intent capture = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The photo path comes from the output URI the app put in the capture intent.
		File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		writeJpeg(photo); // what the camera app does
		// The result carries no data intent, so the app must read the photo from the output file
		// it chose.
		shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null);
		waitForAvatar(photo);
	}

	@Test
	public void doNotDisturbAndItsHoursAreSaved() throws Exception {
		openMine(PHONE, PASSWORD);
		ToggleButton toggle = (ToggleButton) mine.getView().findViewById(R.id.tbDisturb);
		// Do-not-disturb starts off for the seeded shop.
		assertFalse(toggle.isToggleOn());
		toggle.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return UserController.getInstance().getDisturbMode(context);
			}
		});
		// The server records the mode as is_silent = 1.
		assertEquals(1, shop().get("is_silent").getAsInt());

		View hours = mine.getView().findViewById(R.id.tvDisturbTime);
		assertEquals("22:00-08:00", text(hours));
		hours.performClick();
		pick(R.string.do_not_disturb_begin, 23, -1);
		pick(R.string.do_not_disturb_end, -1, 30); // the end wheels start at the saved 08:00
		// Hour 23 with the start's minute left at 00, and the end's hour left at 08 with minute
		// 30, give 23:00-08:30.
		waitForText(hours, "23:00-08:30");
		// The new range is stored locally as well as on the server.
		assertEquals("23:00-08:30", UserController.getInstance().getDisturbModeRange(context));
		assertEquals("23:00-08:30", shop().get("silent_range").getAsString());
	}

	/** A custom message as JPush broadcasts it: the data as the message, the type in the extras. */
	private void push(int type, String data) throws Exception {
		// The broadcast is addressed to this app by adding its package name as the category.
		Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(context.getPackageName());
		intent.putExtra(JPushInterface.EXTRA_MESSAGE, data).putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":" + type + "}");
		context.sendBroadcast(intent);
		// Lets the receiver run on the main looper before the next push.
		idle();
		Thread.sleep(5); // each message is stamped with the time it came
	}

	@Test
	public void pushedSystemMessagesAreStoredListedNewestFirstAndOpenTheirScreens() throws Exception {
		openMine(PHONE, PASSWORD);
		// The pushes go in the order 5, 1, 7, 3, so newest first the list reads 3, 7, 1, 5.
		push(5, "{}"); // a type the list has no words for
		push(1, "{\"id\":\"3001\"}");
		push(7, "{\"order_no\":\"JY2025061400003\",\"is_shop\":1}");
		push(3, "{\"order_no\":\"JY2025061200007\"}");
		assertEquals(4, played); // the notification sound, from the app's asset

		SystemMessageActivity messages = openFromMine(R.id.llSystemMessage, SystemMessageActivity.class);
		idle();
		ListView list = ((PullToRefreshListView) messages.findViewById(R.id.rlv)).getRefreshableView();
		// Headers such as the pull-to-refresh one are not counted as rows.
		assertEquals(4, list.getCount() - list.getHeaderViewsCount());
		assertEquals("您的订单有一条报价信息", text(row(list, 0).findViewById(R.id.tvUserName)));
		assertEquals("订单已支付完成，点击查看", text(row(list, 1).findViewById(R.id.tvUserName)));
		assertEquals("发现新需求", text(row(list, 2).findViewById(R.id.tvUserName)));
		// The 发现新需求 row (type 1) opens the jobs screen, and the paid-order row (type 7) opens the
		// orders screen.
		row(list, 2).performClick();
		assertEquals(JobsActivity.class.getName(), next(messages).getComponent().getClassName());
		row(list, 1).performClick();
		assertEquals(OrderActivity.class.getName(), next(messages).getComponent().getClassName());
		View recycled = row(list, 2); // the list hands the row of 发现新需求 on to the oldest message
		// Passing row 2's view as the convert view for the fourth row, the type-5 message, must
		// clear its text and leave a click that starts nothing.
		list.getAdapter().getView(list.getHeaderViewsCount() + 3, recycled, list).performClick();
		assertEquals("", text(recycled.findViewById(R.id.tvUserName)));
		assertNull(shadowOf(messages).getNextStartedActivity());

		push(1, "{\"id\":\"3002\"}"); // the summary holds one row per type: its newest message
		List<SystemMessageModel> latest = SystemMessageController.getInstance().getSystemMessageList(context);
		// Another type-1 message replaces the older one in the summary, so there are still four
		// rows, newest first.
		assertEquals(4, latest.size());
		assertEquals("{\"id\":\"3002\"}", latest.get(0).msgData);
	}
}
