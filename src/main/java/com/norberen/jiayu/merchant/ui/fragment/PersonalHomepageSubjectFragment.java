/*
 * Lists the merchant's service items for one category at a time. mClassId holds the current
 * category, defaulting to "1" and changed by the radio group. Each change, and the first view
 * creation, starts loadData. loadData sends the merchant id and category to the server, parses the
 * "list" array into mData and refreshes the adapter. Tapping a row opens that item's detail
 * screen.
 */
package com.norberen.jiayu.merchant.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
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
import com.norberen.jiayu.merchant.persistence.SimpleSubjectModel;
import com.norberen.jiayu.merchant.ui.activity.SubjectDetailActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 个人主页：服务项目（按分类：1 美容，2 装饰，3 维修，4 改装）
 */
public class PersonalHomepageSubjectFragment extends BaseFragment {
	private RadioGroup rbCategory;
	private ListView lvSubjects;
	private SimpleSubjectAdapter mAdapter;
	/**
	 * Shared with mAdapter, so loadData replaces its contents and then notifies the adapter.
	 */
	private List<SimpleSubjectModel> mData;
	/** 当前分类ID */
	private String mClassId = "1";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mData = new ArrayList<SimpleSubjectModel>();
		mAdapter = new SimpleSubjectAdapter(getActivity(), mData);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fg_ph_subject_details, container, false);
		rbCategory = (RadioGroup) v.findViewById(R.id.rbCategory);
		lvSubjects = (ListView) v.findViewById(R.id.lvSubjects);
		lvSubjects.setAdapter(mAdapter);
		lvSubjects.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), SubjectDetailActivity.class);
				// The ListView has no header, so position indexes mData directly.
				intent.putExtra(SubjectDetailActivity.BUNDLE_KEY_SUBJECT_ID, mData.get(position).id);
				startActivity(intent);
			}
		});
		rbCategory.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Radio ids outside the four categories return early, without changing the
				// category or reloading.
				switch (checkedId) {
				case R.id.rbMeirong:
					mClassId = "1";
					break;
				case R.id.rbZhuangshi:
					mClassId = "2";
					break;
				case R.id.rbWeixiu:
					mClassId = "3";
					break;
				case R.id.rbGaizhuang:
					mClassId = "4";
					break;
				default:
					return;
				}
				loadData();
			}
		});
		// The first load uses the default category "1".
		loadData();
		return v;
	}

	private void loadData() {
		// Passing false means no loading layer is shown, and with no Context, failure messages are
		// not shown either.
		new BaseNetworkTask(false) {

			@Override
			protected JiaYuHttpResponse onWorking() {
				// mClassId is read on the worker thread when the request starts, so the category
				// used is the one current at that moment.
				return SubjectsController.getInstance().getSimpleSubject(
						UserController.getInstance().getUserInfo(getActivity()).merchant_id, mClassId);
			}

			@Override
			protected void onFinish(JiaYuHttpResponse response, boolean success) {
				// On failure, mData is left unchanged and the previous list stays on screen.
				if (success) {
					JsonParser parser = new JsonParser();
					// response.response must be the text of a JSON object, otherwise
					// getAsJsonObject throws.
					JsonObject jsonObject = parser.parse(response.response).getAsJsonObject();
					// Cleared before the "list" check, so a reply without "list" shows an empty
					// list.
					mData.clear();
					if (jsonObject.has("list")) {
						JsonArray jsonArray = jsonObject.getAsJsonArray("list");
						// An anonymous TypeToken subclass keeps the generic element type so Gson
						// can build SimpleSubjectModel objects.
						Type listType = new TypeToken<ArrayList<SimpleSubjectModel>>() {
						}.getType();
						List<SimpleSubjectModel> listData = new Gson().fromJson(jsonArray, listType);
						mData.addAll(listData);
					}
					mAdapter.notifyDataSetChanged();
				}
			}
		}.execute();
	}

	/**
	 * 服务项目列表适配器
	 */
	private static class SimpleSubjectAdapter extends BaseAdapter {
		private Context mContext;
		private List<SimpleSubjectModel> mDataSet;
		private LayoutInflater mInflater;

		public SimpleSubjectAdapter(Context context, List<SimpleSubjectModel> dataSet) {
			mContext = context;
			mDataSet = dataSet;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mDataSet.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataSet.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// Inflated with a null parent, so the row's size comes from the ListView's
				// defaults rather than the layout's root attributes.
				convertView = mInflater.inflate(R.layout.item_lv_simple_subject, null);
				holder = new ViewHolder(convertView);
				// The holder is stored in the tag so recycled rows skip the three findViewById
				// calls.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			SimpleSubjectModel model = mDataSet.get(position);
			// The placeholder shows while the icon loads, and it also covers a reused row's old
			// image.
			Glide.with(mContext).load(model.icon).placeholder(R.drawable.ic_place_holder).centerCrop().into(holder.ivIcon);
			holder.tvName.setText(model.name);
			// Price is shown as the currency symbol string followed by the model's price as given,
			// with no formatting.
			holder.tvPrice.setText(mContext.getString(R.string.symbol_rmb) + model.price);
			return convertView;
		}

		private static class ViewHolder {
			private ImageView ivIcon;
			private TextView tvName, tvPrice;

			private ViewHolder(View v) {
				ivIcon = (ImageView) v.findViewById(R.id.ivIcon);
				tvName = (TextView) v.findViewById(R.id.tvName);
				tvPrice = (TextView) v.findViewById(R.id.tvPrice);
			}
		}
	}
}
