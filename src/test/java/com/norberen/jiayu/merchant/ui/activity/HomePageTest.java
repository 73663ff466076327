/*
 * Drives the home screen end to end against the test server: each test signs in, opens
 * HomePageActivity and acts on it through Robolectric. It covers tab switching, the two-press
 * exit, the banner carousel and its links, the three tiles, and the version-update flow.
 * Asynchronous work is awaited by polling with waitFor. The main looper's clock is advanced only
 * where a time window or animation must pass. The update tests share one download path and depend
 * on the package's versionCode, which one test sets through the package manager shadow before
 * opening the screen.
 */
package com.norberen.jiayu.merchant.ui.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.ServerTestCase;
import com.norberen.jiayu.merchant.persistence.BannerModel;
import com.norberen.jiayu.merchant.ui.adapter.BannerViewPagerAdapter;
import com.norberen.jiayu.merchant.utils.PrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import static com.norberen.jiayu.merchant.ui.activity.SignInTest.nextStarted;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5 the home screen (tabs, banners, tiles, leaving) and J5b the update check. */
public class HomePageTest extends ServerTestCase {

	/**
	 * Signs in before opening, so the home screen starts with a session; the banner link test
	 * expects that session in its URLs.
	 */
	private HomePageActivity open() throws Exception {
		signIn();
		return open(HomePageActivity.class);
	}

	/** Waits for the update check to answer with the dialog that offers the new version. */
	private static Dialog waitForDialog(final String content) throws Exception {
		// A one-slot array carries the dialog out of the anonymous Callable, which can only
		// capture effectively final locals; once waitFor returns, it holds the dialog that met the
		// condition.
		final Dialog[] found = new Dialog[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				TextView tv = d == null ? null : (TextView) d.findViewById(R.id.tvContent);
				found[0] = d;
				// Matches by prefix, so callers pass just the start of the text, such as the first
				// line of a change log.
				return d != null && d.isShowing() && tv != null && tv.getText().toString().startsWith(content);
			}
		});
		return found[0];
	}

	private static ViewPager banners(HomePageActivity activity) {
		return (ViewPager) activity.findViewById(R.id.vpBanner);
	}

	@Test
	public void theThreeTabsOpenByButtonAndBySwipe() throws Exception {
		HomePageActivity activity = open();
		ViewPager pages = (ViewPager) activity.findViewById(R.id.vpContent);
		TextView title = (TextView) activity.findViewById(R.id.tvTitle);
		assertEquals(0, pages.getCurrentItem());
		assertTrue(activity.findViewById(R.id.rlLook4Jobs).isShown());

		activity.findViewById(R.id.rbConversation).performClick();
		// Runs the main looper's posted work so the page change and its listeners take effect
		// before asserting.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, pages.getCurrentItem());
		assertEquals(activity.getString(R.string.conversation), title.getText().toString());
		assertTrue(activity.findViewById(R.id.rlv).isShown());

		activity.findViewById(R.id.rbnMine).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(2, pages.getCurrentItem());
		// The Mine tab hides the shared action bar; it must show again after the swipe back to
		// Home.
		assertFalse(activity.findViewById(R.id.rlActionBar).isShown());
		assertTrue(activity.findViewById(R.id.tbDisturb).isShown());
		assertEquals("22:00-08:00", ((TextView) activity.findViewById(R.id.tvDisturbTime)).getText().toString());

		// Changing the page directly, not through a radio button, checks that the buttons follow
		// the pager as well as the reverse.
		pages.setCurrentItem(0); // a swipe back to the first page
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(((RadioButton) activity.findViewById(R.id.rbHome)).isChecked());
		assertTrue(activity.findViewById(R.id.rlActionBar).isShown());
		assertEquals(activity.getString(R.string.home), title.getText().toString());
	}

	@Test
	public void backLeavesOnlyWhenPressedTwiceWithinTwoSeconds() throws Exception {
		HomePageActivity activity = open();
		activity.onBackPressed();
		// The first press only warns with a toast.
		assertEquals(activity.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
		// 2100 ms is past the two-second window, so the next press counts as a first press again
		// and must not finish; the press after it falls within the window.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void bannersOfTheSignInCityTurnAndOpenTheirArticleWithTheSession() throws Exception {
		final HomePageActivity activity = open();
		// The count is polled because the banners arrive from the server; three are expected for
		// the signed-in city.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return banners(activity).getAdapter().getCount() == 3;
			}
		});
		final ViewPager pager = banners(activity);
		// Reaching page 1 without being moved shows the auto-scroll timer is running.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getCurrentItem() == 1; // the first turn of the auto-scroll
			}
		});
		// Returns to the first page without smooth scrolling, so its view can be clicked at once.
		pager.setCurrentItem(0, false);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		pager.getChildAt(0).performClick();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		// The tapped banner opens its article in a browser, with mer_session_id set to the current
		// session as a query parameter.
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.merchant-service.example/article/hz1.html?mer_session_id=" + session(),
				browser.getDataString());
		BannerModel elsewhere = new BannerModel(); // a banner whose article is on another site opens without the session
		elsewhere.dir_url = "http://www.example.com/summer.html?from=jiayu";
		((View) new BannerViewPagerAdapter(activity, Collections.singletonList(elsewhere)).instantiateItem(new FrameLayout(activity), 0)).performClick();
		// The whole address, its own query string included, must come back unchanged.
		assertEquals(elsewhere.dir_url, shadowOf(activity).getNextStartedActivity().getDataString());
		final ImageView picture = (ImageView) pager.getChildAt(0);
		// An ARGB_8888 bitmap the size of the banner image receives its drawing; the test's NATIVE
		// graphics mode makes the draw produce real pixels to sample.
		final Bitmap drawn = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the cross-fade
				picture.draw(new Canvas(drawn));
				int color = drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2); // banner_hz1.png is #1E78C8
				// Each channel may differ from the expected colour by less than 8, leaving room
				// for decoding, scaling and the end of the fade; for example, a red of 0x24 passes
				// (6 off) but 0x27 fails (9 off).
				return Math.abs(Color.red(color) - 0x1E) < 8 && Math.abs(Color.green(color) - 0x78) < 8 && Math.abs(Color.blue(color) - 0xC8) < 8;
			}
		});

		// Storing another city id and opening a fresh home screen must load that city's banners,
		// of which one is expected.
		PrefUtil.getInstance(context).setUserCityId("330200");
		final HomePageActivity ningbo = open(HomePageActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return banners(ningbo).getAdapter().getCount() == 1;
			}
		});
	}

	@Test
	public void noBannerTimerRunsOnWhenTheHomeScreenIsLeftBeforeTheBannersCome() throws Exception {
		signIn();
		CountDownLatch go = new CountDownLatch(1), answered = new CountDownLatch(1);
		// This task holds the single-threaded serial executor until go is counted down, so
		// anything the home screen queues on that executor during setup waits behind it.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { go.await(); } catch (InterruptedException e) { } });
		ActivityController<HomePageActivity> home = Robolectric.buildActivity(HomePageActivity.class).setup();
		go.countDown(); // the home screen's calls go out now
		// Queued last on the serial executor, this runs only after every earlier task there has
		// finished, so answered signals that the held work is done.
		AsyncTask.SERIAL_EXECUTOR.execute(answered::countDown);
		answered.await(); // they have answered; what they do with the answers waits for the main thread
		// The screen is torn down while its results still wait for the main thread to handle them.
		home.pause().stop().destroy();
		settle();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// java.util.Timer names its thread Timer-N by default, so the check passes only
				// once no such thread is left; waitFor keeps polling until then.
				for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().startsWith("Timer-")) return false;
				return true;
			}
		});
	}

	@Test
	public void theTilesOpenDemandsServicesAndOrders() throws Exception {
		HomePageActivity activity = open();
		// The tiles and the screens they must start are paired by index.
		int[] tiles = { R.id.rlLook4Jobs, R.id.rlSubjects, R.id.rlOrders };
		Class<?>[] screens = { JobsActivity.class, SubjectsActivity.class, OrderActivity.class };
		for (int i = 0; i < tiles.length; i++) {
			activity.findViewById(tiles[i]).performClick();
			Intent next = shadowOf(activity).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// Opening each started screen checks that it can start from that intent, not only that
			// the intent names it.
			open(screens[i].asSubclass(android.app.Activity.class), next);
		}
	}

	@Test
	public void aNewerVersionIsDownloadedNotifiedAndOfferedForInstall() throws Exception {
		HomePageActivity activity = open();
		// The offer's text starts with the change log of the newer version the server announces.
		Dialog offer = waitForDialog("1. 订单列表支持分页\n2.");
		assertEquals(activity.getString(R.string.update_available), ((TextView) offer.findViewById(R.id.tvTitle)).getText().toString());
		offer.findViewById(R.id.tvPositive).performClick();
		// Accepting starts the download at once and says so with a toast.
		assertEquals(activity.getString(R.string.toast_download_apk_now), ShadowToast.getTextOfLatestToast());

		// A second dialog, asking to install, appears once the download has finished.
		Dialog install = waitForDialog(activity.getString(R.string.confirm_install));
		File apk = new File(Environment.getExternalStorageDirectory(), ".Ruhoo/DownloadCache/jiayu-merchant-2.apk");
		assertTrue(apk.length() > 0);
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification is posted, and its tap intent must install the same file the
		// dialog does.
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		assertInstalls(apk, shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent());

		install.findViewById(R.id.tvPositive).performClick();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The standard APK MIME type lets the system installer take the intent.
		assertEquals("application/vnd.android.package-archive", view.getType());
		assertInstalls(apk, view);
	}

	/** The installer gets a content:// address it may read (a file:// one may not leave the app since Android 7.0). */
	private void assertInstalls(File apk, Intent view) throws Exception {
		// The scheme must be content, and the read grant flag must be set so the installer may
		// open it.
		assertEquals("content", view.getData().getScheme());
		assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// Reading through the app's content resolver and comparing byte for byte with the file
		// shows the address serves exactly the downloaded APK.
		InputStream in = context.getContentResolver().openInputStream(view.getData());
		ByteArrayOutputStream read = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1; ) read.write(b);
		in.close();
		assertArrayEquals(Files.readAllBytes(apk.toPath()), read.toByteArray());
	}

	@Test
	public void noOfferWhenTheVersionIsCurrentAndNoDownloadWhenDeclined() throws Exception {
		// With versionCode 2 the server's version is not newer, so no offer may appear; setting 1
		// further down makes it newer.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionCode = 2;
		HomePageActivity current = open();
		// Half a second of main-looper time, then waiting for the three banners, lets the home
		// screen's calls answer before the test asserts that no dialog appeared.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return banners(current).getAdapter().getCount() == 3; // the home screen's calls have answered
			}
		});
		assertNull(ShadowDialog.getLatestDialog());

		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionCode = 1;
		open(HomePageActivity.class);
		// Only the start of the change log is matched here; the offer is then declined.
		waitForDialog("1. ").findViewById(R.id.tvNegative).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// After declining and letting queued work run, the APK must not have been downloaded.
		assertFalse(new File(Environment.getExternalStorageDirectory(), ".Ruhoo/DownloadCache/jiayu-merchant-2.apk").exists());
	}
}
