/*
 * Lists job requests, one row per JobModel, using a ViewHolder stored in the row's tag to reuse
 * recycled rows. Each text field shows a label from string resources followed by the model value.
 */
package com.norberen.jiayu.merchant.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.persistence.JobModel;

import java.util.List;

public class JobsListviewAdapter extends BaseAdapter {
    private Context mContext;
    private List<JobModel> mDataSet;
    private LayoutInflater mInflater;

    public JobsListviewAdapter(Context context, List<JobModel> dataSet) {
        super();
        mContext = context;
        mDataSet = dataSet;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // The list must not be null; unlike the other adapters here, there is no guard that would
        // turn null into zero rows.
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
        ViewHolder holder;

        if (convertView == null) {
            // Inflated without a parent, so the row layout's own root layout params are not
            // applied.
            convertView = mInflater.inflate(R.layout.item_lv_jobs, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        JobModel model = mDataSet.get(position);
        // Each line is a resource label with the raw model value appended, with no separator added
        // here, so any spacing has to be part of the label string.
        holder.tvDate.setText(mContext.getString(R.string.jobs_lbl_date) + model.reach_time);
        holder.tvDistance.setText(mContext.getString(R.string.jobs_lbl_distance) + model.distance);
        holder.tvInfo.setText(mContext.getString(R.string.jobs_lbl_info) + model.cart);
        holder.tvSubject.setText(mContext.getString(R.string.jobs_lbl_subjects) + model
                .service_name);
        holder.tvUserName.setText(mContext.getString(R.string.jobs_lbl_user_name) + model.nick_name);
        // The post time is shown as it arrives, without a label.
        holder.tvTime.setText(model.addtime);
        // The quote count sits inside a fixed text; for example, offer_price_num 3 shows that
        // three people have quoted.
        holder.tvServers.setText("已有 "+ model.offer_price_num + "人报价");
        return convertView;
    }

    /**
     * Caches the row's text views so a recycled row skips findViewById.
     */
    public static class ViewHolder {
        private TextView tvUserName,tvTime, tvInfo, tvDate, tvSubject, tvDistance,tvServers,tvPullRequest;

        public ViewHolder(View v) {
            tvUserName = (TextView) v.findViewById(R.id.tvUserName);
            tvTime = (TextView) v.findViewById(R.id.tvTime);
            tvInfo = (TextView) v.findViewById(R.id.tvInfo);
            tvDate = (TextView) v.findViewById(R.id.tvDate);
            tvSubject = (TextView) v.findViewById(R.id.tvSubject);
            tvDistance = (TextView) v.findViewById(R.id.tvDistance);
            tvServers = (TextView) v.findViewById(R.id.tvServers);
            tvPullRequest = (TextView) v.findViewById(R.id.tvPullRequest);
        }
    }
}
