/*
 * Tests the shop's service list and its add and edit form against the test server: listing by
 * review tab, putting services on and off the shelf, adding, editing, deleting, the subject
 * picker, the form's checks and the eight-photo limit. list finds a tab's fragment by the pager's
 * fragment tag and waits until its adapter has groups. row builds a fresh child view for a named
 * service straight from the adapter, so checks see what the adapter draws rather than what is on
 * screen. pick and pickFromGallery pass results to the form by hand through receiveResult. detail
 * reads a service back from SubjectsController to check what the server stored.
 */
package com.norberen.jiayu.merchant.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.ServerTestCase;
import com.norberen.jiayu.merchant.controller.PhotoController;
import com.norberen.jiayu.merchant.controller.SubjectsController;
import com.norberen.jiayu.merchant.persistence.SimplePhotoModel;
import com.norberen.jiayu.merchant.persistence.SubjectModel;
import com.norberen.jiayu.merchant.ui.view.spinnerwheel.WheelVerticalView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12-J14: the shop's services, list and shelf, add, edit and delete. */
public class SubjectsTest extends ServerTestCase {

	/** The list of one tab (0 已审核, 1 审核中) once it shows its groups. */
	static ExpandableListView list(final SubjectsActivity activity, int tab) throws Exception {
		ViewPager vp = (ViewPager) activity.findViewById(R.id.vp);
		// FragmentPagerAdapter tags each page this way, from the pager id and the tab index.
		final Fragment f = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + vp.getId() + ":" + tab);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The view is null until the fragment has been created, so it is checked before
				// the list is read.
				return f.getView() != null && ((ExpandableListView) f.getView().findViewById(R.id.elv)).getExpandableListAdapter().getGroupCount() > 0;
			}
		});
		return (ExpandableListView) f.getView().findViewById(R.id.elv);
	}

	/** The row the list's adapter draws for the service of that name (its model as tag), or null. */
	static View row(ExpandableListView elv, String name) {
		ExpandableListAdapter a = elv.getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++)
			for (int c = 0; c < a.getChildrenCount(g); c++)
				if (name.equals(((SubjectModel) a.getChild(g, c)).service_name)) {
					// Passing no convertView makes the adapter build and bind a whole new row for
					// this child.
					View v = a.getChildView(g, c, false, null, elv);
					// The model is kept under tvTitle's id as a tag key, so tests can read the
					// service id back from the row.
					v.setTag(R.id.tvTitle, a.getChild(g, c));
					return v;
				}
		// Null when no child matches, which tests use to see that a service is gone or not yet
		// listed.
		return null;
	}

	static String action(ExpandableListView elv, String name) {
		// The action checkbox's text is the row's shelf or review label; a name with no row makes
		// this throw.
		return ((CheckBox) row(elv, name).findViewById(R.id.chkBtnAction)).getText().toString();
	}

	static void waitToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	SubjectsActivity openList() {
		return open(SubjectsActivity.class, null);
	}

	/** Opens the row's service in UpdateSubjectActivity as a tap does, and waits for its detail. */
	UpdateSubjectActivity open(SubjectsActivity list, View row) throws Exception {
		// Opens the form from the intent the tap started, then waits until the loaded detail has
		// filled the price field.
		row.performClick();
		final UpdateSubjectActivity a = open(UpdateSubjectActivity.class, shadowOf(list).getNextStartedActivity());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(a, R.id.etPrice).length() > 0;
			}
		});
		return a;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** Picks a subject in SelectSubjectsActivity and hands the pick back to the form. */
	SelectSubjectsActivity pick(UpdateSubjectActivity form, String name) throws Exception {
		form.findViewById(R.id.llSubject).performClick();
		// The same intent is kept as the request that receiveResult needs once the picker
		// finishes.
		Intent started = shadowOf(form).getNextStartedActivity();
		final SelectSubjectsActivity select = open(SelectSubjectsActivity.class, started);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Subjects load into llContent as rows of boxes, so any child means the picker is
				// filled.
				return ((LinearLayout) select.findViewById(R.id.llContent)).getChildCount() > 0;
			}
		});
		box(select, name).performClick();
		// Tapping a box finishes the picker at once with its result.
		assertTrue(select.isFinishing());
		// The picker's result code and intent are passed to the form here, because the two
		// activities were built apart.
		shadowOf(form).receiveResult(started, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		return select;
	}

	static CheckBox box(SelectSubjectsActivity select, String name) {
		ViewGroup content = (ViewGroup) select.findViewById(R.id.llContent);
		for (int i = 0; i < content.getChildCount(); i++) {
			// Only LinearLayout children are rows of boxes, so other children are skipped.
			if (!(content.getChildAt(i) instanceof LinearLayout)) continue;
			ViewGroup r = (ViewGroup) content.getChildAt(i);
			for (int j = 0; j < r.getChildCount(); j++)
				if (name.equals(((CheckBox) r.getChildAt(j)).getText().toString())) return (CheckBox) r.getChildAt(j);
		}
		return null;
	}

	/** Taps the grid's last cell (添加图片) and returns the dialog it opens. */
	static Dialog addPhotoDialog(UpdateSubjectActivity form) {
		GridView gv = (GridView) form.findViewById(R.id.gv);
		// Builds the last cell, the add cell, straight from the adapter and taps it, so the grid
		// need not be laid out.
		gv.getAdapter().getView(gv.getAdapter().getCount() - 1, null, gv).performClick();
		return ShadowDialog.getLatestDialog();
	}

	File photo(String name) throws Exception {
		File f = new File(context.getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		// A few bytes that start with the PNG signature; the form needs only a named file at a
		// path.
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 });
		out.close();
		return f;
	}

	/** Picks a photo in the gallery screen as ImagePickingActivity hands it back. */
	static void pickFromGallery(UpdateSubjectActivity form, File... files) throws Exception {
		addPhotoDialog(form).findViewById(R.id.tvChoiceFromGallery).performClick();
		Intent gallery = shadowOf(form).getNextStartedActivity();
		assertEquals(ImagePickingActivity.class.getName(), gallery.getComponent().getClassName());
		// The files go into PhotoController's selection, and the form then receives RESULT_OK with
		// no data.
		for (File file : files) {
			SimplePhotoModel m = new SimplePhotoModel();
			m.name = file.getName();
			m.path = file.getPath();
			PhotoController.getInstance().addSelected(m);
		}
		shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, null);
	}

	SubjectModel detail(String serviceId) {
		// Loads the service detail through the controller with the current session and parses the
		// response into a model.
		return SubjectModel.fromJsonModel(SubjectsController.getInstance().loadDetail(serviceId, session()).response);
	}

	@Test
	public void theListFromTheHomeTilePutsAServiceOnAndOffTheShelf() throws Exception {
		signIn();
		HomePageActivity home = open(HomePageActivity.class, null);
		// Runs queued main-looper work so the home page is ready before its tile is tapped.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		home.findViewById(R.id.rlSubjects).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(SubjectsActivity.class.getName(), next.getComponent().getClassName());
		SubjectsActivity activity = open(SubjectsActivity.class, next);

		final ExpandableListView elv = list(activity, 0);
		assertEquals("美容", ((TextView) elv.getExpandableListAdapter().getGroupView(0, false, null, elv).findViewById(R.id.tvHeader)).getText());
		// A service on the shelf offers the take-down label, and one off the shelf offers the
		// put-up label.
		assertEquals("下架", action(elv, "普通洗车"));
		assertEquals("30", ((TextView) row(elv, "普通洗车").findViewById(R.id.tvPrice)).getText());
		assertEquals("立即上架", action(elv, "打蜡"));

		// Each tap sends a status change; the success toast and the flipped label both come after
		// the server answers, so both are polled for.
		row(elv, "打蜡").findViewById(R.id.chkBtnAction).performClick();
		waitToast(context.getString(R.string.promote_subject_status_update_success));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "下架".equals(action(elv, "打蜡"));
			}
		});
		// Clearing toasts makes the next wait see a new toast, not the one already shown.
		ShadowToast.reset();
		row(elv, "打蜡").findViewById(R.id.chkBtnAction).performClick();
		waitToast(context.getString(R.string.promote_subject_status_update_success));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "立即上架".equals(action(elv, "打蜡"));
			}
		});

		View recycled = row(elv, "打蜡"); // 立即上架, handed on by the list to a service in a state with no shelf action
		((SubjectModel) elv.getExpandableListAdapter().getChild(0, 0)).shelves = "2";
		elv.getExpandableListAdapter().getChildView(0, 0, false, recycled, elv).findViewById(R.id.chkBtnAction).performClick();
		// The reused row's label is cleared and its tap sends nothing, so no toast appears once
		// the calls settle.
		assertEquals("", ((CheckBox) recycled.findViewById(R.id.chkBtnAction)).getText().toString());
		ShadowToast.reset();
		settle();
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aNewServiceIsAddedWithItsPhotoAndShowsUnderReview() throws Exception {
		signIn();
		SubjectsActivity list = openList();
		// The title bar's right button opens an empty form for a new service.
		list.findViewById(R.id.ivRight).performClick();
		final UpdateSubjectActivity form = open(UpdateSubjectActivity.class, shadowOf(list).getNextStartedActivity());
		pick(form, "镀晶");
		assertEquals("美容 - 镀晶", text(form, R.id.tvChangeSubject));
		type(form, R.id.etPrice, "880");
		type(form, R.id.etOnSalePrice, "799");
		((RadioButton) form.findViewById(R.id.rbOptionB)).setChecked(true);
		type(form, R.id.etMaterial, "镀晶液");
		type(form, R.id.etSubjectDesc, "全车镀晶");
		form.findViewById(R.id.tvTimeCoast).performClick();
		Dialog time = ShadowDialog.getLatestDialog();
		((WheelVerticalView) time.findViewById(R.id.wvLeft)).setCurrentItem(3);
		((WheelVerticalView) time.findViewById(R.id.wvRight)).setCurrentItem(30);
		time.findViewById(R.id.tvRight).performClick();
		assertEquals("3小时30分钟", text(form, R.id.tvTimeCoast));
		pickFromGallery(form, photo("a.png"));
		// One photo plus the add cell.
		assertEquals(2, ((GridView) form.findViewById(R.id.gv)).getAdapter().getCount());

		form.findViewById(R.id.tvSubmit).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return form.isFinishing();
			}
		});
		assertEquals(context.getString(R.string.toast_add_subject_success), ShadowToast.getTextOfLatestToast());
		// The new service shows in the under-review tab, with the on-sale price as its listed
		// price.
		final ExpandableListView review = list(list, 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return row(review, "镀晶") != null;
			}
		});
		assertEquals("审核中", action(review, "镀晶"));
		assertEquals("799", ((TextView) row(review, "镀晶").findViewById(R.id.tvPrice)).getText());
		// The service id is read from the row's tag to load what the server stored.
		SubjectModel added = detail(((SubjectModel) row(review, "镀晶").getTag(R.id.tvTitle)).service_id);
		assertEquals("880", added.price);
		assertEquals("2", added.car_size);
		assertEquals("镀晶液", added.material);
		assertEquals(210, added.time);
		assertEquals(1, added.img.size());
	}

	@Test
	public void aServiceOpensInEditModeIsSavedAndDeleted() throws Exception {
		signIn();
		SubjectsActivity list = openList();
		final ExpandableListView elv = list(list, 0);
		// An existing service opens with the edit title and its saved values filled in.
		final UpdateSubjectActivity form = open(list, row(elv, "更换机油"));
		assertEquals(context.getString(R.string.title_modify_subject), text(form, R.id.tvTitle));
		assertEquals("维修-更换机油", text(form, R.id.tvChangeSubject));
		assertEquals("320", text(form, R.id.etPrice));
		assertTrue(((RadioButton) form.findViewById(R.id.rbOptionA)).isChecked());
		assertEquals(2, ((GridView) form.findViewById(R.id.gv)).getAdapter().getCount());
		type(form, R.id.etPrice, "299");
		form.findViewById(R.id.tvSubmit).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits both for the form to close and for the list row to show the new price.
				return form.isFinishing() && "299".equals(((TextView) row(elv, "更换机油").findViewById(R.id.tvPrice)).getText().toString());
			}
		});
		assertEquals(context.getString(R.string.toast_update_subject_success), ShadowToast.getTextOfLatestToast());

		// In edit mode the right title button deletes the service.
		final UpdateSubjectActivity doomed = open(list, row(elv, "精致洗车"));
		assertEquals(context.getString(R.string.delete_subject), text(doomed, R.id.tvRight));
		doomed.findViewById(R.id.tvRight).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return doomed.isFinishing() && row(elv, "精致洗车") == null;
			}
		});
		// After the delete, the first group's header count reads (2).
		assertEquals("(2)", ((TextView) elv.getExpandableListAdapter().getGroupView(0, false, null, elv).findViewById(R.id.tvCount)).getText());
	}

	@Test
	public void theTabsSwitchTheReviewTabHasNoShelfActionAndARefusalIsShown() throws Exception {
		signIn();
		SubjectsActivity list = openList();
		ViewPager vp = (ViewPager) list.findViewById(R.id.vp);
		list.findViewById(R.id.rbRight).performClick();
		// Tabs and pager stay in step both ways: the right radio button moves the pager, and
		// moving the pager checks the left button.
		assertEquals(1, vp.getCurrentItem());
		vp.setCurrentItem(0);
		assertTrue(((RadioButton) list.findViewById(R.id.rbLeft)).isChecked());

		ExpandableListView review = list(list, 1);
		assertEquals("审核中", action(review, "贴膜"));
		assertEquals("审核失败", action(review, "音响改装"));
		// A service under review has no shelf action, so tapping it shows no toast.
		row(review, "贴膜").findViewById(R.id.chkBtnAction).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getTextOfLatestToast());

		// The row is drawn before the service is deleted through the controller, so its tap asks
		// about a service the server no longer has and shows the server's refusal.
		View stale = row(list(list, 0), "普通洗车");
		assertTrue(SubjectsController.getInstance().deleteSubject("1001", session()).success);
		stale.findViewById(R.id.chkBtnAction).performClick();
		waitToast("服务不存在");
	}

	@Test
	public void theFormChecksSubjectAndPriceRefusesABadPriceAndOneRequestAtATime() throws Exception {
		signIn();
		final UpdateSubjectActivity form = open(UpdateSubjectActivity.class);
		// A price with no subject picked is refused on the form.
		type(form, R.id.etPrice, "100");
		form.findViewById(R.id.tvSubmit).performClick();
		assertEquals(context.getString(R.string.valid_sub_id_not_null), ShadowToast.getTextOfLatestToast());

		SelectSubjectsActivity select = pick(form, "内饰清洗");
		// In the picker, a service the shop already offers is checked and disabled, while other
		// services stay pickable.
		assertTrue(box(select, "普通洗车").isChecked());
		assertFalse(box(select, "普通洗车").isEnabled());
		assertTrue(box(select, "更换刹车片").isEnabled());
		assertEquals("美容 - 内饰清洗", text(form, R.id.tvChangeSubject));
		// A zero price is refused on the form; a negative one reaches the server, whose refusal is
		// polled for and leaves the form open.
		type(form, R.id.etPrice, "0");
		form.findViewById(R.id.tvSubmit).performClick();
		assertEquals(context.getString(R.string.valid_price_not_null), ShadowToast.getTextOfLatestToast());
		type(form, R.id.etPrice, "-5");
		form.findViewById(R.id.tvSubmit).performClick();
		waitToast("价格不正确");
		assertFalse(form.isFinishing());

		type(form, R.id.etPrice, "200");
		form.findViewById(R.id.tvSubmit).performClick();
		// A second tap while the first request runs shows the busy toast; the first request still
		// completes and closes the form.
		form.findViewById(R.id.tvSubmit).performClick();
		assertEquals(context.getString(R.string.promote_network_busy_please_wait), ShadowToast.getTextOfLatestToast());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return form.isFinishing();
			}
		});
	}

	@Test
	public void photosComeFromTheCameraTooAndStopAtEight() throws Exception {
		signIn();
		// Robolectric is made to report a camera so the take-photo choice can start a capture.
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		SubjectsActivity list = openList();
		final UpdateSubjectActivity form = open(list, row(list(list, 0), "打蜡"));
		addPhotoDialog(form).findViewById(R.id.tvTakePhoto).performClick();
		Intent camera = shadowOf(form).getNextStartedActivity();
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The file the controller named for the capture is written, and RESULT_OK with no data
		// hands it to the form.
		File shot = new File(PhotoController.getInstance().getTakenFileName());
		new FileOutputStream(shot).write(new byte[] { 1, 2, 3 });
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
		File[] more = new File[8];
		for (int i = 0; i < more.length; i++) more[i] = photo("p" + i + ".png");
		// Nine files are offered in all, one taken and eight picked, yet the grid ends at nine
		// cells and a further add is refused with the limit toast.
		pickFromGallery(form, more);
		assertEquals(9, ((GridView) form.findViewById(R.id.gv)).getAdapter().getCount());
		addPhotoDialog(form);
		assertEquals("最多只能选择8张", ShadowToast.getTextOfLatestToast());

		form.findViewById(R.id.tvSubmit).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return form.isFinishing();
			}
		});
		// The saved service holds eight photos.
		assertEquals(8, detail("1003").img.size());
	}
}
