/*
 * Renders trade records as rows with a title chosen by the record type, a time text and an amount.
 * resource_type picks both the title string and the amount colour, and for withdrawals cash_state
 * separates failed ones, which are drawn grey. The stored price is a numeric string that is
 * divided by 100 before formatting. Rows are recycled through a ViewHolder in the view tag, so
 * colours are reset on each bind.
 */
package com.norberen.jiayu.merchant.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.persistence.TradeModel;
import com.norberen.jiayu.merchant.utils.RMBFormatUtil;

import java.util.List;

public class TradeListviewAdapter extends BaseAdapter {
	private Context mContext;
	private List<TradeModel> mDataSet;
	private LayoutInflater mInflater;

	public TradeListviewAdapter(Context context, List<TradeModel> dataSet) {
		this.mContext = context;
		this.mDataSet = dataSet;
		this.mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// The list passed to the constructor must be non-null, since its size is read directly.
		return mDataSet.size();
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
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_lv_withdrawals_record, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		TradeModel tradeModel = mDataSet.get(position);

		int titleId;
		// Grey is the amount colour kept for any type the switch does not match.
		int colorId = mContext.getResources().getColor(R.color.jy_gray);
		// The title is reset to black on every bind because a recycled row may still be grey from
		// a failed withdrawal.
		holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.jy_black));
		// 类别
		switch (tradeModel.resource_type) {
			case 1:// 微信支付
				titleId = R.string.payment_method_wechat;
				colorId = mContext.getResources().getColor(R.color.jy_dk_green);
				break;
			case 2:// 现金
				titleId = R.string.payment_method_cash;
				colorId = mContext.getResources().getColor(R.color.jy_dk_green);
				break;
			case 3:
				titleId = R.string.payment_method_visa;
				colorId = mContext.getResources().getColor(R.color.jy_dk_green);
				break;
			case 4:// vip
				titleId = R.string.payment_method_vip;
				colorId = mContext.getResources().getColor(R.color.jy_dk_green);
				break;
			case 10:// 提现
				// 提现失败
				if (tradeModel.cash_state == 3) {
					titleId = R.string.withdrawals_fail;
					colorId = mContext.getResources().getColor(R.color.jy_gray);
					holder.tvTitle.setTextColor(colorId);
				} else {
					titleId = R.string.withdrawals;
					colorId = mContext.getResources().getColor(R.color.jy_black);
				}
				break;
			case 11:// 打赏
				titleId = R.string.payment_method_reward;
				colorId = mContext.getResources().getColor(R.color.jy_yellow);
				break;
			default:
				// An empty-string title for unknown types keeps a recycled row from showing its
				// previous title.
				titleId = R.string.empty_string;
				break;
		}
		holder.tvTitle.setText(titleId);
		holder.tvSubTitle.setText(mDataSet.get(position).addtime);
		// The price string is parsed and divided by 100, e.g. "1250" becomes 12.5 before
		// formatting; a non-numeric string throws NumberFormatException and a null one
		// NullPointerException.
		double price = Double.parseDouble(mDataSet.get(position).price) / 100;
		holder.tvAmount.setText(RMBFormatUtil.getDoubleString(price));

		// Set after the switch so that every branch, including the default grey, decides the
		// amount colour.
		holder.tvAmount.setTextColor(colorId);

		return convertView;
	}

	public static class ViewHolder {
		public ViewHolder(View v) {
			tvTitle = (TextView) v.findViewById(R.id.tvTitle);
			tvSubTitle = (TextView) v.findViewById(R.id.tvSubTitle);
			tvAmount = (TextView) v.findViewById(R.id.tvAmount);
		}

		private TextView tvTitle;
		private TextView tvSubTitle;
		private TextView tvAmount;
	}
}
