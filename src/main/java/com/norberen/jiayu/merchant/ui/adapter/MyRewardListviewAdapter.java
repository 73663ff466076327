/*
 * Lists reward entries, one row per RewardSubDataModel, with a ViewHolder kept in each row's tag
 * to reuse recycled rows. Labels come from the Resources object cached in the constructor, and
 * each is followed by a model value; the amount is shown with a leading plus sign.
 */
package com.norberen.jiayu.merchant.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.persistence.RewardSubDataModel;

import java.util.List;

public class MyRewardListviewAdapter extends BaseAdapter {
    private Context mContext;
    private List<RewardSubDataModel> mDataSet;
    private LayoutInflater mInflater;
    /**
     * Cached once in the constructor so getView does not have to fetch the Resources object for
     * every row.
     */
    private Resources resource;

    public MyRewardListviewAdapter(Context context, List<RewardSubDataModel> dataSet) {
        super();
        mContext = context;
        mDataSet = dataSet;
        mInflater = LayoutInflater.from(mContext);
        resource = mContext.getResources();
    }

    @Override
    public int getCount() {
        // A null data set shows an empty list.
        return mDataSet == null ? 0 : mDataSet.size();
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
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the row layout's own root layout params are not
            // applied.
            convertView = mInflater.inflate(R.layout.item_lv_my_reward, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RewardSubDataModel rewardSubDataModel = mDataSet.get(position);
        // Label and value are joined directly, so any spacing between them has to come from the
        // resource string.
        holder.tvDate.setText(resource.getString(R.string.lbl_reward_finish_date) + rewardSubDataModel.action_time);
        holder.tvUserName.setText(resource.getString(R.string.lbl_user_name) + rewardSubDataModel.member_name);
        holder.tvOrderNo.setText(resource.getString(R.string.lbl_order_number) + rewardSubDataModel.order_no);
        holder.tvSubject.setText(resource.getString(R.string.lbl_subjects) + rewardSubDataModel
                .service_name);
        // String.valueOf turns the amount into text after the plus sign; for example, 30 becomes
        // "+30".
        holder.tvNumber.setText("+" + String.valueOf(rewardSubDataModel.real_price));
        return convertView;
    }

    /**
     * Caches the row's text views so a recycled row skips findViewById.
     */
    public static class ViewHolder {
        private TextView tvDate, tvUserName, tvSubject, tvNumber, tvUnit, tvOrderNo;

        public ViewHolder(View v) {
            tvDate = (TextView) v.findViewById(R.id.tvDate);
            tvUserName = (TextView) v.findViewById(R.id.tvUserName);
            tvSubject = (TextView) v.findViewById(R.id.tvSubject);
            tvOrderNo = (TextView) v.findViewById(R.id.tvOrderNo);
            tvNumber = (TextView) v.findViewById(R.id.tvNumber);
            tvUnit = (TextView) v.findViewById(R.id.tvUnit);
        }
    }
}
