/*
 * Lets a merchant view and edit the company profile: a network load fills the form from a
 * CompanyInfoModel, and the title bar's save action sends the edited fields, the remaining server
 * pictures as JSON and any locally added image files. mSelectedPhotos is the one list shared by
 * the grid adapter, the picking dialog and onActivityResult, while model.pics holds only server
 * pictures, so a deletion has to touch both. Saving needs a loaded model, and loadData uses
 * mThreadRunning to reject a second load while one is running. Opening hours are edited through
 * two chained wheel dialogs, first the opening time and then the closing time.
 */
package com.norberen.jiayu.merchant.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.controller.PhotoController;
import com.norberen.jiayu.merchant.controller.UserController;
import com.norberen.jiayu.merchant.network.BaseNetworkTask;
import com.norberen.jiayu.merchant.network.JiaYuHttpResponse;
import com.norberen.jiayu.merchant.persistence.CompanyInfoModel;
import com.norberen.jiayu.merchant.persistence.PictureItemModel;
import com.norberen.jiayu.merchant.persistence.SimplePhotoModel;
import com.norberen.jiayu.merchant.ui.adapter.ImagePickingGridViewAdapter;
import com.norberen.jiayu.merchant.ui.view.dialog.CommonWheelDialog;
import com.norberen.jiayu.merchant.ui.view.dialog.PhotoActionDialog;
import com.norberen.jiayu.merchant.ui.view.dialog.PickingPhotoDialog;
import com.norberen.jiayu.merchant.ui.view.togglebutton.ToggleButton;
import com.norberen.jiayu.merchant.utils.DebugUtil;
import com.norberen.jiayu.merchant.utils.StringUtils;
import com.norberen.jiayu.merchant.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CompanyIntroActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Photos shown in the grid; server pictures carry their remote address as path and picked or
	 * taken photos carry a file path, and the upload step tells them apart by that difference.
	 */
	private List<SimplePhotoModel> mSelectedPhotos = new ArrayList<>();
	/**
	 * Photo cap checked before the picker opens: with 7 photos shown, 7 + 1 <= 8 opens the picker;
	 * with 8 a toast reports the limit instead.
	 */
	private int maxSelect = 8;
	private GridView gridView;
	private ImagePickingGridViewAdapter mAdapter;
	private TextView tvOpeningHours;
	/**
	 * Set when the load task starts and cleared in its onFinish, whether or not the request
	 * succeeded.
	 */
	private boolean mThreadRunning = false;
	private EditText etLandline, etIntro, etAddress_address, etAddress;
	private TextView tvWifi, tvLobby, tvPosCheckOut;
	/**
	 * Last loaded profile; it stays null until a load succeeds and parses, and updateData refuses
	 * to save while it is null.
	 */
	private CompanyInfoModel model;

	private ToggleButton tbWifi, tbPosCheckOut, tbLobby;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getTitleBar()
				.setTitle(R.string.company_intro)
				.setRightTextViewRes(R.string.save)
				.setOnClickListener(2, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Disabling the view for 1000 ms stops quick repeat taps from starting
						// several save requests; the Handler is created on the main thread, so the
						// re-enable runs there.
						v.setClickable(false);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								v.setClickable(true);
							}
						}, 1000);
						updateData();
					}
				});
		// initUI must run before loadData because fillUI, called when the load finishes, writes
		// into the views found there.
		initUI();
		loadData();
	}

	/**
	 * Listeners are attached to the toggles before toggleOn or toggleOff is called, so each label
	 * follows the initial state; a toggle is on only when its flag equals "1", and any other value
	 * turns it off.
	 */
	private void fillUI() {
		etLandline.setText(model.tel);
		// The region text is city name followed directly by area name with no separator, and the
		// field is then made read-only.
		etAddress.setText(model.city_name + model.area_name);
		// An empty business time leaves the label with the text it already shows.
		if (!StringUtils.isEmpty(model.business_time)) {
			tvOpeningHours.setText(model.business_time);
		}
		etAddress.setEnabled(false);
		etIntro.setText(model.intro);
		etAddress_address.setText(model.address);
		tbWifi.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				tvWifi.setText(on ? R.string.available : R.string.none);
			}
		});
		tbLobby.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				tvLobby.setText(on ? R.string.available : R.string.none);
			}
		});
		tbPosCheckOut.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				tvPosCheckOut.setText(on ? R.string.available : R.string.none);
			}
		});
		if (model.wifi_enable.equals("1")) {
			tbWifi.toggleOn();
		} else {
			tbWifi.toggleOff();
		}
		if (model.lounge_enable.equals("1")) {
			tbLobby.toggleOn();
		} else {
			tbLobby.toggleOff();
		}
		if (model.card_enable.equals("1")) {
			tbPosCheckOut.toggleOn();
		} else {
			tbPosCheckOut.toggleOff();
		}
		// Clearing first keeps a reload from duplicating pictures; each server picture maps hs to
		// name and thumbnail and hb to path, and that path is what deletion later matches against
		// model.pics.
		mSelectedPhotos.clear();
		for (int i = 0; i < model.pics.size(); i++) {
			PictureItemModel item = model.pics.get(i);
			SimplePhotoModel simp = new SimplePhotoModel();
			simp.name = item.hs;
			simp.path = item.hb;
			simp.thumbnial = item.hs;
			mSelectedPhotos.add(simp);
		}
		mAdapter = new ImagePickingGridViewAdapter(getApplicationContext(),
				mSelectedPhotos,
				new ImagePickingGridViewAdapter.OnItemClickListener() {
					@Override
					public void onAddItemClick() {
						if (mSelectedPhotos.size() + 1 <= maxSelect) {
							new PickingPhotoDialog(CompanyIntroActivity.this,
									mSelectedPhotos, maxSelect).show();
						} else {
							ToastUtil.showToast(getApplicationContext(),
									"最多只能选择" + maxSelect + "张");
						}
					}

					@Override
					public void onNormalItemClick(
							SimplePhotoModel simplePhotoModel, final int i) {
						new PhotoActionDialog(CompanyIntroActivity.this,
								new PhotoActionDialog.OnResultListener() {
									@Override
									public void onResult(int type) {
										// i is the tapped grid position: preview opens the shared
										// list at that index, and delete removes it from both
										// lists.
										switch (type) {
										case PhotoActionDialog.TYPE_PREVIEW:
											PhotoController
													.getInstance()
													.startPreview(
															CompanyIntroActivity.this,
															mSelectedPhotos, i);
											break;
										case PhotoActionDialog.TYPE_DELETE:
											// Every server picture whose hb equals the tapped path
											// is dropped; a photo added on the device matches
											// none, so only its grid entry is removed.
											for (int j = 0; j < model.pics
													.size(); j++) {

												if (model.pics
														.get(j).hb
														.equals(mSelectedPhotos
																.get(i).path)) {
													model.pics
															.remove(j);
												}
											}
											mSelectedPhotos.remove(i);
											mAdapter.notifyDataSetChanged();
											break;
										default:
											break;
										}
									}
								}).show();
					}
				}, 4);

		gridView.setHorizontalSpacing(5);
		gridView.setVerticalSpacing(5);
		gridView.setAdapter(mAdapter);
	}

	/**
	 * Fetches the profile in a background task using the stored merchant id and session id; on
	 * success the response text is parsed into a JSON object and mapped by Gson onto
	 * CompanyInfoModel, and the form is filled only if that yields a model.
	 */
	private void loadData() {
		// A call made while a load is running shows the busy toast and returns without starting a
		// task.
		if (mThreadRunning) {
			ToastUtil.showToast(getApplicationContext(),
					R.string.promote_network_busy_please_wait);
			return;
		}
		mThreadRunning = true;
		DebugUtil.o("Load data" + mSelectedPhotos.size());
		new BaseNetworkTask(getLoadingView(), this, true) {
			@Override
			protected void onFinish(JiaYuHttpResponse response, boolean success) {
				mThreadRunning = false;
				if (success) {
					JsonParser parser = new JsonParser();
					JsonObject jsonObject = parser.parse(response.response)
							.getAsJsonObject();
					model = new Gson().fromJson(jsonObject,
							CompanyInfoModel.class);
					if (model != null) {
						fillUI();
					}
				}
			}

			@Override
			protected JiaYuHttpResponse onWorking() {
				return UserController
						.getInstance()
						.getCompanyIntroduction(
								UserController
										.getInstance()
										.getUserInfo(getApplicationContext()).merchant_id,
								UserController
										.getInstance()
										.getUserInfo(getApplicationContext()).mer_session_id);
			}
		}.execute();
	}

	/**
	 * Sends the toggle states, landline, intro, street address, opening hours, the remaining
	 * server pictures and the new local files in one request; on success it shows a toast and
	 * closes the screen.
	 */
	private void updateData() {
		DebugUtil.o("updateData" + mSelectedPhotos.size());

		if (mThreadRunning || model == null) {// 资料未加载成功时不能保存
			ToastUtil.showToast(getApplicationContext(),
					R.string.promote_network_busy_please_wait);
			return;
		}
		new BaseNetworkTask(getLoadingView(), this, true) {
			@Override
			protected void onFinish(JiaYuHttpResponse response, boolean success) {
				if (success) {
					ToastUtil.showToast(getApplicationContext(),
							R.string.toast_change_company_intro_success);
					finish();
				}
			}

			@Override
			protected JiaYuHttpResponse onWorking() {
				// Only locally picked photos are uploaded; remote ones are already on the server
				List<File> files = new ArrayList<>();
				for(int i=0;i<mSelectedPhotos.size();i++){
					// A path such as one starting with "https" is skipped because it begins with
					// "http"; any other path, such as one under device storage, becomes a File in
					// the upload.
					if(!mSelectedPhotos.get(i).path.startsWith("http")){
						files.add(new File(mSelectedPhotos.get(i).path));
					}
				}
				return UserController
						.getInstance()
						.updateCompanyIntroduction(
								UserController
										.getInstance()
										.getUserInfo(getApplicationContext()).merchant_id,
								tbWifi.isToggleOn(), tbLobby.isToggleOn(),
								tbPosCheckOut.isToggleOn(),
                                etLandline.getText().toString(),
								etIntro.getText().toString(),
								etAddress_address.getText().toString(),
								tvOpeningHours.getText().toString(),
								new Gson().toJson(model.pics),
								UserController
										.getInstance()
										.getUserInfo(getApplicationContext()).mer_session_id,
								files);
			}

		}.execute();
	}

	@Override
	public int getLayoutId() {
		return R.layout.ac_company_intro;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvOpeningHours:
			// business_time is split as "HH:MM-HH:MM": "08:30-22:00" gives opening {"08", "30"}
			// here and closing {"22", "00"} in the second dialog; with no model or an empty value
			// the selections stay null.
			String[] openingSelection = null;
			if (model != null && !StringUtils.isEmpty(model.business_time)) {
				String openingHour = model.business_time.split("-")[0]
						.split(":")[0];
				String openingMinute = model.business_time.split("-")[0].split(":")[1];

				openingSelection = new String[] { openingHour, openingMinute };
			}
			new CommonWheelDialog(this, R.string.dialog_opening_hours,
					new CommonWheelDialog.OnSelectedListener() {
						@Override
						public void onSelected(final String[] selection) {
							String[] closeSelection = null;
							if (model != null && !StringUtils.isEmpty(model.business_time)) {
								String closeHour = model.business_time
										.split("-")[1].split(":")[0];
								String closeMinute = model.business_time
										.split("-")[1].split(":")[1];
								closeSelection = new String[] { closeHour,
										closeMinute };
							}
							// The opening time is kept so the closing dialog's callback can join
							// them: choosing 09:00 and then 21:30 sets "09:00-21:30". Only the
							// label changes and model.business_time does not, so reopening
							// preselects the loaded times.
							final String open = selection[0] + ":"
									+ selection[1];
							new CommonWheelDialog(
									CompanyIntroActivity.this,
									R.string.dialog_opening_hours_close,
									new CommonWheelDialog.OnSelectedListener() {
										@Override
										public void onSelected(
												String[] selection) {
											tvOpeningHours.setText(open + "-"
													+ selection[0] + ":"
													+ selection[1]);
										}
									}, closeSelection,
									CommonWheelDialog.get24HoursData(),
									CommonWheelDialog.get59MinuteData()).show();
						}
					}, openingSelection,
					CommonWheelDialog.get24HoursData(),
					CommonWheelDialog.get59MinuteData()).show();
			break;
		// Tapping a label flips its toggle through performClick, and the toggle's listener then
		// updates the label text.
		case R.id.tvWifi:
			tbWifi.performClick();
			break;
		case R.id.tvLobby:
			tbLobby.performClick();
			break;
		case R.id.tvPosCheckOut:
			tbPosCheckOut.performClick();
			break;

		default:
			break;
		}
	}

	/**
	 * Only the opening-hours label and the three feature labels get this activity as click
	 * listener; the grid gets its adapter in fillUI.
	 */
	private void initUI() {

		etLandline = (EditText) findViewById(R.id.etLandline);
		etAddress = (EditText) findViewById(R.id.etAddress);
		tvOpeningHours = (TextView) findViewById(R.id.tvOpeningHours);
		etIntro = (EditText) findViewById(R.id.etIntro);
		tvWifi = (TextView) findViewById(R.id.tvWifi);
		tbWifi = (ToggleButton) findViewById(R.id.tbWifi);
		tvLobby = (TextView) findViewById(R.id.tvLobby);
		tbLobby = (ToggleButton) findViewById(R.id.tbLobby);
		tvPosCheckOut = (TextView) findViewById(R.id.tvPosCheckOut);
		tbPosCheckOut = (ToggleButton) findViewById(R.id.tbPosCheckOut);
		gridView = (GridView) findViewById(R.id.gv);
		etAddress_address = (EditText) findViewById(R.id.etAddress_address);
		tvOpeningHours.setOnClickListener(this);
		tvWifi.setOnClickListener(this);
		tvLobby.setOnClickListener(this);
		tvPosCheckOut.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DebugUtil.o("requestCode" + requestCode + "|" + "resultCode"
				+ resultCode + " data " + (data == null));
		// The picker result replaces the whole grid list with the controller's current selection,
		// whatever resultCode was returned.
		if (requestCode == ImagePickingActivity.FLAG_PICKING_IMAGES) {
			mSelectedPhotos.clear();
			mSelectedPhotos.addAll(PhotoController.getInstance()
					.getSelectedModel());
			mAdapter.notifyDataSetChanged();
		} else if (requestCode == ImagePickingActivity.FLAG_TAKE_PHOTO) {
			if (resultCode == RESULT_OK) {
				File file = new File(PhotoController.getInstance()
						.getTakenFileName());
				PhotoController.getInstance().notifySystemGalleryUpdate(
						getApplicationContext());
				SimplePhotoModel simple = new SimplePhotoModel();
				simple.name = file.getName();
				simple.path = file.getPath();
				PhotoController.getInstance().addSelected(simple);
				mSelectedPhotos.add(simple);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
}
