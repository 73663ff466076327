/*
 * Lists the merchant's service items for the class id taken from the fragment arguments, in an
 * expandable list. loadData fetches up to 100 items of that class and replaces the whole data set.
 * It runs when the view is created, after a successful put-on or put-off started from the
 * adapter's action button, and whenever the event bus posts the string "addOrUpdateSubject". The
 * fragment registers on the event bus in onCreate and unregisters in onDestroy, so the adapter and
 * the subscription outlive any single view.
 */
package com.norberen.jiayu.merchant.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.controller.SubjectsController;
import com.norberen.jiayu.merchant.controller.UserController;
import com.norberen.jiayu.merchant.network.BaseNetworkTask;
import com.norberen.jiayu.merchant.network.JiaYuHttpResponse;
import com.norberen.jiayu.merchant.persistence.SubjectListModel;
import com.norberen.jiayu.merchant.ui.adapter.ExpandableSubjectListviewAdapter;
import com.norberen.jiayu.merchant.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 服务项目列表（按分类分组）：classId 1 为已审核（可上架／下架），0 为审核中
 */
public class SubjectsFragment extends BaseFragment {
	private ExpandableListView elv;
	private ExpandableSubjectListviewAdapter mAdapter;
	private List<SubjectListModel> mDataSet;
	private int classId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		// Requires an int argument named "classId", so the arguments bundle must be set. The same
		// id goes to the adapter and is used as the request filter.
		classId = getArguments().getInt("classId");
		mDataSet = new ArrayList<SubjectListModel>();
		// The adapter is created once, before any view exists; onCreateView only attaches it, so a
		// recreated view reuses the data already loaded.
		mAdapter = new ExpandableSubjectListviewAdapter(mDataSet, getActivity(), classId,
				new ExpandableSubjectListviewAdapter.OnActionButtonClickListener() {

					@Override
					public void changeStatus(boolean upTrown, String svcId) {
						changeSubjectStatus(upTrown, svcId);
					}
				});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.v_common_elv, container, false);
		elv = (ExpandableListView) v.findViewById(R.id.elv);
		elv.setAdapter(mAdapter);
		// Every view creation triggers a fresh load.
		loadData();
		return v;
	}

	/**
	 * 上架／下架服务项目
	 *
	 * @param upTrown true 上架，false 下架
	 */
	private void changeSubjectStatus(final boolean upTrown, final String svcId) {
		new BaseNetworkTask(getActivity(), true) {

			@Override
			protected JiaYuHttpResponse onWorking() {
				String session = UserController.getInstance().getUserInfo(getActivity()).mer_session_id;
				// upTrown true calls putOnSubject and false calls putOffSubject, both with the
				// current session.
				if (upTrown) {
					return SubjectsController.getInstance().putOnSubject(svcId, session);
				} else {
					return SubjectsController.getInstance().putOffSubject(svcId, session);
				}
			}

			@Override
			protected void onFinish(JiaYuHttpResponse response, boolean success) {
				if (success) {
					ToastUtil.showToast(getActivity(), R.string.promote_subject_status_update_success);
					// Only after success does it reload the whole list, so the shown status comes
					// from the server; a failure leaves the list as it was.
					loadData();
				}
			}
		}.execute();
	}

	private void loadData() {
		new BaseNetworkTask(getActivity(), false) {

			@Override
			protected JiaYuHttpResponse onWorking() {
				// Always page 1 with size 100; no other page is ever requested here.
				return SubjectsController.getInstance().getSubjects(
						UserController.getInstance().getUserInfo(getActivity()).mer_session_id, 1, 100,
						String.valueOf(classId));
			}

			@Override
			protected void onFinish(JiaYuHttpResponse response, boolean success) {
				if (success) {
					JsonParser parser = new JsonParser();
					JsonObject jsonObject = parser.parse(response.response).getAsJsonObject();
					// Cleared before the "list" check, so a response without that key empties the
					// view instead of keeping stale rows.
					mDataSet.clear();
					if (jsonObject.has("list")) {
						JsonArray jsonArray = jsonObject.getAsJsonArray("list");
						// The anonymous TypeToken subclass keeps the generic element type, so Gson
						// builds SubjectListModel objects rather than maps.
						Type listType = new TypeToken<ArrayList<SubjectListModel>>() {
						}.getType();
						List<SubjectListModel> listData = new Gson().fromJson(jsonArray, listType);
						mDataSet.addAll(listData);
					}
					mAdapter.notifyDataSetChanged();
				}
			}
		}.execute();
	}

	/**
	 * EventBus calls this on the main thread for every posted String event; any other string is
	 * ignored.
	 */
	public void onEventMainThread(String msg) {
		if (msg.equals("addOrUpdateSubject")) {
			loadData();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the register in onCreate; without it the bus would keep calling a destroyed
		// fragment.
		EventBus.getDefault().unregister(this);
	}
}
