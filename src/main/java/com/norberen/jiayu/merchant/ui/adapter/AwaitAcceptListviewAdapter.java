/*
 * Binds JobModel records to the same item_lv_common_order row layout that AllOrderListviewAdapter
 * uses. getView reuses rows through a ViewHolder kept in the view tag and first resets the parts
 * this list hides by default. demand_status then chooses between a delete action and a
 * mod_the_offer action, and the text, avatar and price are filled last. Button taps go to an
 * optional AllOrderListviewAdapter.MyOnClickListener together with the row position, and the job
 * list is held by reference, not copied.
 */
package com.norberen.jiayu.merchant.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.persistence.JobModel;
import com.norberen.jiayu.merchant.utils.CircleTransform;
import com.norberen.jiayu.merchant.utils.StringUtils;

import java.util.List;

public class AwaitAcceptListviewAdapter extends BaseAdapter {

    /**
     * Without a listener, button taps are ignored. data must be non-null because getCount reads
     * its size.
     */
    public AwaitAcceptListviewAdapter(Context context, List<JobModel> data) {
        super();
        mContext = context;
        mDataSet = data;
        mInflater = LayoutInflater.from(mContext);
    }

    public AwaitAcceptListviewAdapter(Context context, List<JobModel> data, AllOrderListviewAdapter.MyOnClickListener listener) {
        super();
        mContext = context;
        mDataSet = data;
        mInflater = LayoutInflater.from(mContext);
        this.mListener = listener;
    }

    @Override
    public int getCount() {
        return mDataSet.size();
    }

    @Override
    public Object getItem(int position) {
        // Exposes no item object, and every row id is 0; rows are read only from mDataSet by
        // position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private AllOrderListviewAdapter.MyOnClickListener mListener;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflate once per new row and cache its children; recycled rows recover their holder from
        // the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_lv_common_order, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        JobModel model = mDataSet.get(position);//取得值
        // These resets run on every bind. A recycled row never shows the order number, remark or
        // status icon. Button B and divider A stay hidden, and divider B stays invisible, unless
        // the branch below turns them on again.
        holder.tvOrderNo.setVisibility(View.INVISIBLE);
        holder.tvButtonB.setVisibility(View.GONE);
        holder.tvLineB.setVisibility(View.INVISIBLE);
        holder.ivStatus.setVisibility(View.INVISIBLE);
        holder.tvRemark.setVisibility(View.GONE);
        holder.tvLineA.setVisibility(View.GONE);
        Glide.with(mContext)
                .load(model.header)
                .error(R.drawable.ic_default_header)
                .transform(new CircleTransform(mContext))
                .into(holder.ivIcon);
        // demand_status must be non-null. Values "2" and "1" hide button A, show only delete on
        // button B and gray the price. Any other value, including an empty string, shows button A
        // as mod_the_offer with a red price.
        if (model.demand_status.equals("2")) {
            holder.tvButtonA.setVisibility(View.INVISIBLE);
            holder.tvDemandStatus.setText(R.string.user_cancel_demand);
            holder.tvButtonA.setVisibility(View.GONE);
            holder.tvLineB.setVisibility(View.VISIBLE);
            holder.tvButtonB.setVisibility(View.VISIBLE);
            holder.tvButtonB.setText(R.string.delete);
            holder.tvPrice.setTextColor(mContext.getResources().getColor(R.color.jy_gray));
            holder.tv_symbol_rmb.setTextColor(mContext.getResources().getColor(R.color.jy_gray));
        } else if (model.demand_status.equals("1")) {
            holder.tvButtonA.setVisibility(View.INVISIBLE);
            holder.tvDemandStatus.setText(R.string.other_quote);
            holder.tvButtonA.setVisibility(View.GONE);
            holder.tvLineB.setVisibility(View.VISIBLE);
            holder.tvButtonB.setVisibility(View.VISIBLE);
            holder.tvButtonB.setText(R.string.delete);
            holder.tvPrice.setTextColor(mContext.getResources().getColor(R.color.jy_gray));
            holder.tv_symbol_rmb.setTextColor(mContext.getResources().getColor(R.color.jy_gray));
        } else {
            holder.tvLineA.setVisibility(View.VISIBLE);
            holder.tvButtonA.setVisibility(View.VISIBLE);
            holder.tvDemandStatus.setText(R.string.quote_wait_confirm);
            holder.tvButtonA.setText(R.string.mod_the_offer);
            // Only this branch sets the price label colour, so rows with demand_status 1 or 2 keep
            // whatever colour their recycled view last had.
            holder.tvLablePrice.setTextColor(mContext.getResources().getColor(R.color.jy_title));
            holder.tvPrice.setTextColor(mContext.getResources().getColor(R.color.jy_red));
            holder.tv_symbol_rmb.setTextColor(mContext.getResources().getColor(R.color.jy_red));
        }
        // Rebound on each bind so the captured final position matches the row now shown; both
        // buttons share one listener, which tells them apart by the view passed in.
        holder.tvButtonA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClick(v, position);
                }
            }
        });
        holder.tvButtonB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClick(v, position);
                }
            }
        });
        holder.tvUserName.setText(model.nick_name);
        holder.tvDate.setText(model.reach_time);
        holder.tvInfo.setText(model.cart);
        holder.tvProjects.setText(model.service_name);
        // Price and label start hidden and show only for a non-empty price, so a recycled row
        // never keeps an old price visible.
        holder.tvPrice.setVisibility(View.GONE);
        holder.tvLablePrice.setVisibility(View.GONE);
        String strPrice = model.price;
        if (!StringUtils.isEmpty(strPrice)) {
            holder.tvPrice.setVisibility(View.VISIBLE);
            holder.tvPrice.setText(strPrice);
            holder.tvLablePrice.setVisibility(View.VISIBLE);
        }
        return convertView;

    }

    /**
     * Same child lookup as AllOrderListviewAdapter.ViewHolder; an id missing from the layout
     * leaves its field null.
     */
    public static class ViewHolder {
        private ImageView ivStatus;
        private ImageView ivIcon;
        private TextView tvUserName;
        private TextView tvDate;
        private TextView tvInfo;
        private TextView tvProjects;
        private TextView tvLablePrice;
        private TextView tvPrice;
        private TextView tvRemark;
        private TextView tvStatus;
        private TextView tvButtonA;
        private TextView tvButtonB;
        private TextView tvOrderNo;
        private TextView tvLineB;
        private TextView tvLineA;
        private TextView tvDemandStatus;
        private TextView tv_symbol_rmb;

        public ViewHolder(View view) {
            ivStatus = (ImageView) view.findViewById(R.id.ivStatus);
            ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
            tvUserName = (TextView) view.findViewById(R.id.tvUserName);
            tvDate = (TextView) view.findViewById(R.id.tvDate);
            tvInfo = (TextView) view.findViewById(R.id.tvInfo);
            tvProjects = (TextView) view.findViewById(R.id.tvProjects);
            tvLablePrice = (TextView) view.findViewById(R.id.tvLablePrice);
            tvPrice = (TextView) view.findViewById(R.id.tvPrice);
            tvRemark = (TextView) view.findViewById(R.id.tvRemark);
            tvStatus = (TextView) view.findViewById(R.id.tvStatus);
            tvButtonA = (TextView) view.findViewById(R.id.tvButtonA);
            tvButtonB = (TextView) view.findViewById(R.id.tvButtonB);
            tvOrderNo = (TextView) view.findViewById(R.id.tvOrderNo);
            tvLineB = (TextView) view.findViewById(R.id.tvLineB);
            tvLineA = (TextView) view.findViewById(R.id.tvLineA);
            tvDemandStatus = (TextView) view.findViewById(R.id.tvDemandStatus);
            tv_symbol_rmb = (TextView) view.findViewById(R.id.tv_symbol_rmb);
        }
    }

    private LayoutInflater mInflater;

    private Context mContext;

    /**
     * The caller's list, not copied; getView indexes it by position and getCount reads its size.
     */
    private List<JobModel> mDataSet;
}
