package com.norberen.jiayu.merchant.ui.activity;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.ServerTestCase;
import com.norberen.jiayu.merchant.controller.PhotoController;
import com.norberen.jiayu.merchant.ui.fragment.MineFragment;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The screens of the Mine tab as the user reaches them: signed in from the launcher, then the Mine tab. */
public abstract class MineTestCase extends ServerTestCase {
	/**
	 * Set by openMine.
	 */
	protected HomePageActivity home;
	protected MineFragment mine;
	/** Sounds played (Robolectric's media player plays what it is given a length for). */
	protected int played;
	private int photos;

	/** An empty media store; the app reads the gallery once a process, so forget what an earlier test read. */
	@Before
	public void emptyGalleryAndSound() throws Exception {
		// Every source gets a length, so every sound plays and is counted.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				played++;
				// 300 ms long, with no preparation delay.
				return new ShadowMediaPlayer.MediaInfo(300, 0);
			}
		});
		// A fresh provider each test, so the gallery starts empty.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		// The cache is a static field, so it is cleared on null through reflection.
		java.lang.reflect.Field cache = PhotoController.class.getDeclaredField("images");
		cache.setAccessible(true);
		cache.set(null, null);
	}

	/** Signs in through the sign-in form and opens the Mine tab of the home screen it starts. */
	protected void openMine(String phone, String password) throws Exception {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.etUserName, phone);
		type(login, R.id.etPassword, password);
		login.findViewById(R.id.tvSubmit).performClick();
		home = open(HomePageActivity.class, next(login));
		home.findViewById(R.id.rbnMine).performClick();
		idle();
		// FragmentPagerAdapter tags its fragments "android:switcher:" plus the pager id and the
		// position; position 2 is the Mine tab.
		mine = (MineFragment) home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpContent + ":2");
	}

	protected <T extends Activity> T openFromMine(int row, Class<T> type) throws Exception {
		mine.getView().findViewById(row).performClick();
		return open(home, type);
	}

	/** Opens the screen the activity has just started, of the given type. */
	protected <T extends Activity> T open(Activity from, Class<T> type) throws Exception {
		Intent intent = next(from);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return open(type, intent);
	}

	protected static Intent next(final Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity takes the intent off the queue, so the one it returns is
				// kept here.
				return (next[0] = shadowOf(activity).getNextStartedActivity()) != null;
			}
		});
		return next[0];
	}

	protected static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	protected static void waitForText(final View view, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(text(view));
			}
		});
	}

	protected static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.findViewById(id));
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The shown view of a list's row (headers, such as the pull-to-refresh one, not counted). */
	protected static View row(ListView list, int i) {
		// Only shown rows have child views: the index is the adapter position less the first
		// visible one, and a row scrolled out of view gives null.
		return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
	}

	/** Runs what the main looper has, frames (layout) included. */
	protected static void idle() {
		// Unlike idle() alone, letting 50 ms pass also runs the frame callbacks that lay views
		// out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** A new photo on the phone, added to the media store as the system does (newest first in the gallery). */
	protected File addToGallery(String name) throws IOException {
		File photo = new File(context.getFilesDir(), name);
		writeJpeg(photo);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		values.put(MediaStore.Images.Media.DATA, photo.getPath());
		// A rising count, starting at 1, so a later photo is newer.
		values.put(MediaStore.Images.Media.DATE_ADDED, ++photos);
		context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		return photo;
	}

	protected static void writeJpeg(File file) throws IOException {
		// A plain 8 by 8 image is enough to upload and compare.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file);
	}

	/** The bytes the stand-in server serves at an address the app was given. */
	protected static byte[] read(String url) throws IOException {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b = in.read(); b >= 0; b = in.read()) out.write(b);
		in.close();
		return out.toByteArray();
	}

	/** The system's media store, which Robolectric lacks: the images of the external volume. */
	public static class MediaStoreProvider extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// A null path gives an in-memory database, gone with the provider.
			db = SQLiteDatabase.create(null);
			// The column names are MediaStore's own, so the app's queries match them.
			db.execSQL("create table images (_id integer primary key autoincrement, _display_name text, _data text, date_added integer)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Only the external volume holds images; for any other volume, the condition "0"
			// matches no row.
			return db.query("images", projection, "external".equals(uri.getPathSegments().get(0)) ? selection : "0", args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Answers with the address of the new row.
			return ContentUris.withAppendedId(uri, db.insert("images", null, values));
		}

		@Override
		public String getType(Uri uri) { return null; }

		@Override
		public int delete(Uri uri, String selection, String[] args) { return 0; }

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}
}
