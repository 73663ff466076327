/*
 * Tests the merchant's own pages reached from the Mine tab: editing and saving the company
 * introduction with its photo grid, the personal homepage with its three tabs and a service's
 * detail, and the reward list. Each helper waits for data before returning. waitForRows polls a
 * list's count without its headers, and openIntro waits until the landline field is filled; both
 * then run idle so queued main-thread work has run. The photo steps rely on the grid's last cell
 * being the add cell, so a grid with n photos has n+1 cells.
 */
package com.norberen.jiayu.merchant.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.controller.UserController;
import com.norberen.jiayu.merchant.persistence.SimplePhotoModel;
import com.norberen.jiayu.merchant.ui.view.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import static com.norberen.jiayu.merchant.ui.activity.MineTabTest.pick;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J20 the company introduction, J21/J22 the shop's homepage and a service's page, J23 my reward. */
public class ShopPagesTest extends MineTestCase {

	/** Waits until the list (of a pull-to-refresh view or a plain one) holds this many rows besides its headers. */
	private static ListView waitForRows(View view, final int rows) throws Exception {
		// A pull-to-refresh view wraps its ListView, so the inner list is taken out; any other
		// view must itself be a ListView or the cast throws.
		final ListView list = view instanceof PullToRefreshListView ? ((PullToRefreshListView) view).getRefreshableView() : (ListView) view;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Headers are subtracted so only data rows count; for example, one header and two
				// items give a count of 3, which matches rows 2.
				return list.getCount() - list.getHeaderViewsCount() == rows;
			}
		});
		// Runs pending main-thread work before the caller reads the rows.
		idle();
		return list;
	}

	private CompanyIntroActivity openIntro() throws Exception {
		final CompanyIntroActivity intro = openFromMine(R.id.llIntro, CompanyIntroActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A filled landline field is the sign that the loaded introduction has been bound
				// to the form.
				return text(intro, R.id.etLandline).length() > 0;
			}
		});
		idle();
		return intro;
	}

	private static GridView photos(Activity a) {
		return (GridView) a.findViewById(R.id.gv);
	}

	/** Taps the photo at this place in the grid (the last is "add") and chooses in the dialog it opens. */
	private static void tapPhoto(Activity a, int index, int choice) {
		// getChildAt counts the grid's child views, so index is a cell's place among those shown.
		photos(a).getChildAt(index).performClick();
		// The choice is a view inside the latest dialog, which is the one the photo tap opened.
		ShadowDialog.getLatestDialog().findViewById(choice).performClick();
		idle();
	}

	@Test
	public void companyIntroductionIsEditedSavedAndShownAgain() throws Exception {
		openMine(PHONE, PASSWORD);
		File photo = addToGallery("shop.jpg");
		CompanyIntroActivity intro = openIntro();
		assertEquals("0571-86661234", text(intro, R.id.etLandline));
		assertEquals("杭州市滨江区", text(intro, R.id.etAddress));
		// The address is shown but cannot be edited; the street part is typed into its own field.
		assertFalse(intro.findViewById(R.id.etAddress).isEnabled());
		assertEquals("08:30-19:00", text(intro, R.id.tvOpeningHours));
		assertEquals("有", text(intro, R.id.tvWifi));
		assertEquals("无", text(intro, R.id.tvPosCheckOut));
		assertEquals(3, photos(intro).getCount()); // two photos and "add"

		type(intro, R.id.etLandline, "0571-88889999");
		type(intro, R.id.etIntro, "十年老店，专业洗护。");
		type(intro, R.id.etAddress_address, "江南大道2000号");
		intro.findViewById(R.id.tvOpeningHours).performClick();
		// pick comes from MineTabTest, and -1 leaves a wheel where it starts, so the closing time
		// keeps hour 19 and takes minute 30, giving 09:00-19:30.
		pick(R.string.dialog_opening_hours, 9, 0);
		pick(R.string.dialog_opening_hours_close, -1, 30); // the closing wheels start at 19:00
		// Tapping the wifi and POS rows toggles them, so the saved values read the opposite of the
		// loaded ones.
		intro.findViewById(R.id.tvWifi).performClick();
		intro.findViewById(R.id.tvPosCheckOut).performClick();
		// Deleting the first photo leaves one photo and the add cell.
		tapPhoto(intro, 0, R.id.tvDelete);
		assertEquals(2, photos(intro).getCount());
		// Index 1 is now the add cell, and its gallery choice starts ImagePickingActivity.
		tapPhoto(intro, 1, R.id.tvChoiceFromGallery);
		ImagePickingActivity gallery = open(intro, ImagePickingActivity.class);
		photos(gallery).getChildAt(0).performClick();
		gallery.findViewById(R.id.tvRight).performClick();
		// The result is handed back by hand, with the gallery's own intent as the request and
		// FLAG_PICKING_IMAGES as the result code.
		shadowOf(intro).receiveResult(gallery.getIntent(), ImagePickingActivity.FLAG_PICKING_IMAGES, new Intent());
		idle();
		assertEquals(3, photos(intro).getCount());
		// Saving sends the fields and photos; success shows the toast and closes the form.
		intro.findViewById(R.id.tvRight).performClick();
		waitForToast(intro.getString(R.string.toast_change_company_intro_success));
		assertTrue(intro.isFinishing());

		// Reopening loads the introduction again, so the checks below see what the server stored.
		CompanyIntroActivity again = openIntro();
		assertEquals("0571-88889999", text(again, R.id.etLandline));
		assertEquals("十年老店，专业洗护。", text(again, R.id.etIntro));
		assertEquals("江南大道2000号", text(again, R.id.etAddress_address));
		assertEquals("09:00-19:30", text(again, R.id.tvOpeningHours));
		assertEquals("无", text(again, R.id.tvWifi));
		assertEquals("有", text(again, R.id.tvLobby));
		assertEquals("有", text(again, R.id.tvPosCheckOut));
		tapPhoto(again, 1, R.id.tvPreview); // the kept photo, then the uploaded one
		Intent preview = next(again);
		List<?> shown = (List<?>) preview.getSerializableExtra(ImagePreviewActivity.BUNDLE_KEY_SELECT_IMAGES);
		// The second previewed photo's file holds the same bytes as the gallery file, so the
		// upload kept its content.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), read(((SimplePhotoModel) shown.get(1)).path));
		ViewPager pages = (ViewPager) open(ImagePreviewActivity.class, preview).findViewById(R.id.vp);
		assertEquals(2, pages.getAdapter().getCount());
		// The pager opens on the tapped photo, index 1 of 2.
		assertEquals(1, pages.getCurrentItem());
	}

	@Test
	public void openingHoursArePickedWhenTheShopHasNoneAndNothingIsSavedWhenTheLoadFailed() throws Exception {
		openMine(PHONE, PASSWORD);
		UserController u = UserController.getInstance();
		// Saves an introduction with empty opening hours straight through UserController, so the
		// form opens with no time for the wheels to start from.
		assertTrue(u.updateCompanyIntroduction(u.getUserInfo(context).merchant_id, true, false, false, "0571-86661234", "", "", "",
				"[]", session(), new ArrayList<File>()).success); // no business time
		CompanyIntroActivity intro = openIntro();
		intro.findViewById(R.id.tvOpeningHours).performClick();
		// -1 keeps the minutes where they start, giving 08:00 and 18:00.
		pick(R.string.dialog_opening_hours, 8, -1);
		pick(R.string.dialog_opening_hours_close, 18, -1);
		assertEquals("08:00-18:00", text(intro, R.id.tvOpeningHours));

		// settle lets pending calls finish before the server stops, so only the next load fails.
		settle();
		server.stop(); // the next load fails
		CompanyIntroActivity unloaded = openFromMine(R.id.llIntro, CompanyIntroActivity.class);
		settle();
		// Saving a form whose load failed shows the busy toast, and the form stays open.
		unloaded.findViewById(R.id.tvRight).performClick();
		waitForToast(intro.getString(R.string.promote_network_busy_please_wait));
		assertFalse(unloaded.isFinishing());
	}

	@Test
	public void photosTakenWithTheCameraCountTowardsTheLimitOfEight() throws Exception {
		// Robolectric's package manager is made to report a camera so the take-photo choice can
		// start a capture.
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		openMine(PHONE, PASSWORD);
		CompanyIntroActivity intro = openIntro();
		for (int taken = 0; taken < 6; taken++) {
			// Each pass taps the last cell, the add cell, whose place moves right as photos are
			// added.
			tapPhoto(intro, photos(intro).getCount() - 1, R.id.tvTakePhoto);
			Intent capture = shadowOf(intro).getNextStartedActivityForResult().intent;
			// Writes a JPEG at the output path the capture intent names, then returns RESULT_OK as
			// the camera would.
			writeJpeg(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
			shadowOf(intro).receiveResult(capture, Activity.RESULT_OK, null);
			idle();
		}
		// Two loaded photos plus six taken make eight, and the add cell makes nine.
		assertEquals(9, photos(intro).getCount());
		// Tapping add with eight photos is refused with the limit toast.
		photos(intro).getChildAt(8).performClick();
		assertEquals("最多只能选择8张", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Returns the view of tab i's fragment, found by the tag FragmentPagerAdapter gives its pages;
	 * when click is set it first taps the tab strip's i-th tab and checks that the pager moved
	 * there.
	 */
	private static View tab(PersonalHomepageActivity page, int i, boolean click) {
		if (click) {
			((ViewGroup) ((ViewGroup) page.findViewById(R.id.slidingTabLayout)).getChildAt(0)).getChildAt(i).performClick();
			idle();
			assertEquals(i, ((ViewPager) page.findViewById(R.id.vp)).getCurrentItem());
		}
		return page.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp + ":" + i).getView();
	}

	@Test
	public void homepageShowsServicesWithTheirCommentsTheProfileAndAllComments() throws Exception {
		openMine(PHONE, PASSWORD);
		PersonalHomepageActivity page = openFromMine(R.id.llPersonalHomePage, PersonalHomepageActivity.class);
		View profile = tab(page, 1, false); // the page it opens on
		waitForText(profile.findViewById(R.id.tvNickname), "嘉裕汽车服务（滨江店）");
		assertEquals("0571-86661234", text(profile.findViewById(R.id.tvPhone)));
		assertTrue(((CheckBox) profile.findViewById(R.id.chkLobby)).isChecked());
		assertFalse(((CheckBox) profile.findViewById(R.id.chkPos)).isChecked());
		// The profile's grid shows the shop's two photos.
		assertEquals(2, ((GridView) profile.findViewById(R.id.gvImages)).getCount());

		View services = tab(page, 0, true);
		ListView list = waitForRows(services.findViewById(R.id.lvSubjects), 2); // 美容: 普通洗车, 精致洗车
		// Switching category narrows the list to one service.
		services.findViewById(R.id.rbWeixiu).performClick();
		waitForRows(list, 1);
		assertEquals("更换机油", text(row(list, 0).findViewById(R.id.tvName)));
		// Tapping the row opens that service's detail, whose comment list, banner and description
		// are then checked.
		list.performItemClick(row(list, 0), 0, 0);
		SubjectDetailActivity detail = open(page, SubjectDetailActivity.class);
		waitForRows(detail.findViewById(R.id.rlv), 1);
		assertEquals("更换机油", text(detail, R.id.tvSubjectName));
		assertEquals("含机油机滤及工时。", text(detail, R.id.tvSubjectDetail));
		assertEquals(1, ((ViewPager) detail.findViewById(R.id.vpBanner)).getAdapter().getCount());
		assertEquals("换机油很快，价格公道。", text(detail, R.id.tvContent));

		// The all-comments tab lists five, and the first row shows its rating label.
		ListView comments = waitForRows(tab(page, 2, true).findViewById(R.id.rlv), 5);
		assertEquals("精洗很细致，就是等的时间有点长。", text(row(comments, 0).findViewById(R.id.tvContent)));
		assertTrue(row(comments, 0).findViewById(R.id.tvLblRateByUser).isShown());

		CountDownLatch go = new CountDownLatch(1); // the page is left before its calls answer
		// A task that blocks on the latch holds AsyncTask's serial executor, so tasks queued on it
		// behind this one cannot run until the latch opens.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { go.await(); } catch (InterruptedException e) { } });
		mine.getView().findViewById(R.id.llPersonalHomePage).performClick();
		// A fresh homepage built from the started intent goes through setup and is then destroyed
		// while its calls are still held back.
		Robolectric.buildActivity(PersonalHomepageActivity.class, next(home)).setup().pause().stop().destroy();
		// Opening the latch lets the held calls answer after the activity is gone; settle runs
		// them, and the test fails if any of them throws.
		go.countDown();
		settle();
	}

	@Test
	public void myRewardShowsTheTotalsAndTheRewardedOrders() throws Exception {
		openMine(PHONE, PASSWORD);
		MyRewardActivity reward = openFromMine(R.id.llReward, MyRewardActivity.class);
		// The totals are read only once all six rewarded orders are listed.
		ListView list = waitForRows(reward.findViewById(R.id.rlv), 6);
		assertEquals("6", text(reward, R.id.tvYearSellOff));
		assertEquals("716.00", text(reward, R.id.tvYearEarn));
		assertEquals("+68.0", text(row(list, 0).findViewById(R.id.tvNumber)));
		assertEquals("用户：赵小姐", text(row(list, 0).findViewById(R.id.tvUserName)));
	}
}
