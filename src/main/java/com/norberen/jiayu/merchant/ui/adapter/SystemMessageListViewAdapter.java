/*
 * Renders stored system push messages as list rows, each showing the message date plus a title and
 * hint picked by message type, and makes tapping a row open either the jobs screen or the orders
 * screen. The adapter keeps a reference to the caller's list, so rows follow that list's contents
 * whenever the list view rebinds. Rows are recycled through a ViewHolder kept in the view tag, so
 * every bind must set every text and click listener it relies on, which is why the unhandled-type
 * branch clears them.
 */
package com.norberen.jiayu.merchant.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.persistence.SystemMessageModel;
import com.norberen.jiayu.merchant.ui.activity.JobsActivity;
import com.norberen.jiayu.merchant.ui.activity.OrderActivity;
import com.norberen.jiayu.merchant.utils.StringUtils;

import java.util.List;

public class SystemMessageListViewAdapter extends BaseAdapter {
	private Context mContext;
	private List<SystemMessageModel> mDataSet;
	private LayoutInflater mInflater;

	public SystemMessageListViewAdapter(Context context, List<SystemMessageModel> dataSet) {
		this.mContext = context;
		this.mDataSet = dataSet;
		this.mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// A null list yields zero rows instead of an exception, so the list view simply shows
		// nothing.
		return mDataSet != null ? mDataSet.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflate and cache lookups only for a brand-new row; a recycled row already carries its
		// holder in the tag set just below.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_lv_conversation, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SystemMessageModel systemMessageModel = mDataSet.get(position);
		holder.tvDateTime.setText(StringUtils.converToSimpleStrDate(systemMessageModel.msgDate));

		JsonParser parser = new JsonParser();
		// msgData must be a JSON object string; otherwise Gson throws here, outside the try block,
		// and the exception leaves getView.
		JsonObject messageJsonObject = parser.parse(mDataSet.get(position).msgData).getAsJsonObject();
		try {
			if (messageJsonObject.has("order_no")) {
				messageJsonObject.get("order_no").getAsString();
			}
			if (messageJsonObject.has("is_shop")) {
				messageJsonObject.get("is_shop").getAsInt();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// msgType alone decides the row's title, hint and click target; only types 1, 3 and 7 get
		// content.
		switch (systemMessageModel.msgType) {
			// ----------------------推送消息类型,方便推送消息逻辑处理--------------------------
			case 1:// 需求推送
				holder.tvUserName.setText("发现新需求");
				holder.tvLastMessage.setText("点击查看需求详情");
				// A fresh listener is set on each bind, replacing whatever a recycled row held, so
				// a tap always matches the message now shown.
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, JobsActivity.class);
						mContext.startActivity(intent);
					}
				});
				break;
			case 3:// 报价推送
				holder.tvUserName.setText("您的订单有一条报价信息");
				holder.tvLastMessage.setText("点击查看报价详情");
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Types 3 and 7 both open the order screen with no extras, so that screen
						// gets no hint of which message was tapped.
						Intent intent = new Intent(mContext, OrderActivity.class);
						mContext.startActivity(intent);
					}
				});
				break;
			case 7:// 订单支付推送
				holder.tvUserName.setText("订单已支付完成，点击查看");
				holder.tvLastMessage.setText("点击查看支付详情");
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, OrderActivity.class);
						mContext.startActivity(intent);
					}
				});
				break;
			default:// 未处理的类型：不沿用复用行的内容和点击
				holder.tvUserName.setText("");
				holder.tvLastMessage.setText("");
				convertView.setOnClickListener(null);
				break;
		}
		return convertView;
	}

	/**
	 * Caches the child views of one inflated row so findViewById runs once per row, not once per
	 * bind.
	 */
	public static class ViewHolder {
		public ViewHolder(View v) {
			ivAvatar = (ImageView) v.findViewById(R.id.ivAvatar);
			tvUserName = (TextView) v.findViewById(R.id.tvUserName);
			tvDateTime = (TextView) v.findViewById(R.id.tvDateTime);
			tvLastMessage = (TextView) v.findViewById(R.id.tvLastMessage);
			tvRedDot = (TextView) v.findViewById(R.id.tvRedDot);
		}

		private ImageView ivAvatar;
		private TextView tvUserName;
		private TextView tvDateTime;
		private TextView tvLastMessage;
		private TextView tvRedDot;
		private LinearLayout llFather;
	}
}
