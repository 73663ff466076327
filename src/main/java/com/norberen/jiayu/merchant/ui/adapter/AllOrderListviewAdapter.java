/*
 * Binds a list of OrderModel records to recycled rows of the item_lv_common_order layout. getView
 * inflates a row once, caches its child views in a ViewHolder stored as the view tag, and fills in
 * the name, avatar, date, order number and price. It then runs the block for the order's status,
 * which decides which buttons, dividers and labels show and in what colours. Both action buttons
 * report taps to the one optional MyOnClickListener with the row position, so the listener tells
 * them apart by the clicked view. The list passed in is held by reference, not copied, and is read
 * on every getCount and getView call.
 */
package com.norberen.jiayu.merchant.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.persistence.OrderModel;
import com.norberen.jiayu.merchant.utils.CircleTransform;
import com.norberen.jiayu.merchant.utils.StringUtils;

import java.util.List;

public class AllOrderListviewAdapter extends BaseAdapter {
    /**
     * Callback shared by both row buttons: v is the tapped button and position is the row index in
     * the data list, so one implementation handles every button of every row;
     * AwaitAcceptListviewAdapter reuses it.
     */
    public interface MyOnClickListener {
        void onClick(View v, int position);
    }

    /**
     * With no listener, the row buttons still get click handlers, but taps are dropped because
     * listener stays null. data must be non-null, since getCount calls size() on it.
     */
    public AllOrderListviewAdapter(Context context, List<OrderModel> data) {
        super();
        mContext = context;
        mDataSet = data;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Same as the two-argument constructor but routes button taps to listener; passing null
     * behaves like the other constructor.
     */
    public AllOrderListviewAdapter(Context context, List<OrderModel> data, MyOnClickListener listener) {
        super();
        mContext = context;
        mDataSet = data;
        mInflater = LayoutInflater.from(mContext);
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // The count follows the live list, so a caller that changes it must notify the adapter
        // before the ListView asks again.
        return mDataSet.size();
    }

    @Override
    public Object getItem(int position) {
        // Exposes no item object; row data is only read from mDataSet inside getView.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    private MyOnClickListener listener;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // First use of this row view: inflate the layout and cache its children so later binds
        // skip findViewById. A recycled view brings its holder back through the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_lv_common_order, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        OrderModel model = mDataSet.get(position); // 取得值
        // Listeners are replaced on each bind so a recycled view reports the position it now
        // shows, not the one it was created for; position is final so the anonymous class can
        // capture it.
        holder.tvButtonA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v, position);
                }
            }
        });
        holder.tvButtonB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v, position);
                }
            }
        });
        // Both dividers start hidden; only the status 1 and status 0 blocks below turn any of them
        // back on.
        holder.tvLineA.setVisibility(View.GONE);
        holder.tvLineB.setVisibility(View.GONE);
        holder.tvUserName.setText(model.nick_name);
        // The avatar loads asynchronously into ivIcon through CircleTransform and falls back to
        // ic_default_header if loading fails.
        Glide.with(mContext).load(model.header).error(R.drawable.ic_default_header)
                .transform(new CircleTransform(mContext)).into(holder.ivIcon);
        holder.tvDate.setText(model.reach_time);
        holder.tvInfo.setText(model.cart);
        // The order number is the localized label followed directly by order_no, with no separator
        // added here.
        holder.tvOrderNo.setText(mContext.getString(R.string.lbl_order_no) + model.order_no);
        holder.tvProjects.setText(model.service_name);

        // The price and its label show only when total_price is non-empty; otherwise both are
        // hidden.
        String strPrice = model.total_price;
        if (!StringUtils.isEmpty(strPrice)) {
            holder.tvPrice.setVisibility(View.VISIBLE);
            holder.tvPrice.setText(model.total_price);
            // For status 1 with a pay_type, the label names the payment method instead of the
            // price label. pay_type must parse as an integer or Integer.valueOf throws
            // NumberFormatException. A value outside 1 to 4 matches no case and leaves whatever
            // label text the recycled view had; status must be non-null.
            if (!StringUtils.isEmpty(model.pay_type) && model.status.equals("1")) {
                int type = Integer.valueOf(model.pay_type);
                switch (type) {
                    case 1:
                        holder.tvLablePrice.setText(R.string.payment_method_wechat);
                        break;
                    case 2:
                        holder.tvLablePrice.setText(R.string.payment_method_cash);
                        break;
                    case 3:
                        holder.tvLablePrice.setText(R.string.payment_method_visa);
                        break;
                    case 4:
                        holder.tvLablePrice.setText(R.string.payment_method_vip);
                        break;
                }
                // These gray colours are provisional: the status 1 block below runs later and sets
                // the price and currency symbol back to red.
                holder.tvPrice.setTextColor(mContext.getResources().getColor(R.color.jy_gray));
                holder.tv_symbol_rmb.setTextColor(mContext.getResources().getColor(R.color.jy_gray));
            } else {
                holder.tvLablePrice.setText(R.string.lbl_price_colons);
                holder.tvPrice.setTextColor(mContext.getResources().getColor(R.color.jy_red));
                holder.tv_symbol_rmb.setTextColor(mContext.getResources().getColor(R.color.jy_red));
            }
            holder.tvLablePrice.setVisibility(View.VISIBLE);
        } else {
            holder.tvPrice.setVisibility(View.GONE);
            holder.tvLablePrice.setVisibility(View.GONE);

        }
        // The status blocks are separate ifs, but status holds one value, so at most one runs. A
        // status other than 0 to 4 runs none, and the row keeps the buttons, labels and colours
        // left by the row this recycled view showed before. The same holds for any property a
        // block leaves unset, such as tvStatus under status 3.
        if (model.status.equals("1")) {
            holder.tvPrice.setTextColor(mContext.getResources().getColor(R.color.jy_red));
            holder.tv_symbol_rmb.setTextColor(mContext.getResources().getColor(R.color.jy_red));
            holder.tvButtonA.setVisibility(View.GONE);
            holder.tvButtonB.setVisibility(View.VISIBLE);
            holder.tvLineB.setVisibility(View.VISIBLE);
            holder.tvButtonB.setText(R.string.delete);
            holder.tvStatus.setVisibility(View.GONE);
            holder.tvOrderNo.setTextColor(mContext.getResources().getColor(R.color.jy_black));
            holder.tvDemandStatus.setTextColor(mContext.getResources().getColor(R.color.jy_black));
            // Inside status 1 only, type picks the origin text: 0 shows from_new and any other
            // value shows from_demands. type must be non-null.
            if (model.type.equals("0")) {
                holder.tvDemandStatus.setText(mContext.getString(R.string.from_new));
            } else {
                holder.tvDemandStatus.setText(mContext.getString(R.string.from_demands));
            }
        }
        // Status 3 makes button A INVISIBLE, so it keeps its space, while button B is GONE. It
        // shows lbl_order_cancle and grays the order number, demand text and price.
        if (model.status.equals("3")) {
            holder.tvDemandStatus.setTextColor(mContext.getResources().getColor(R.color.jy_gray));
            holder.tvOrderNo.setTextColor(mContext.getResources().getColor(R.color.jy_gray));
            holder.tvOrderNo.setTextColor(mContext.getResources().getColor(R.color.jy_gray));
            holder.tvButtonA.setVisibility(View.INVISIBLE);
            holder.tvButtonB.setVisibility(View.GONE);
            holder.tvDemandStatus.setText(R.string.lbl_order_cancle);
            holder.tvPrice.setTextColor(mContext.getResources().getColor(R.color.jy_gray));
            holder.tv_symbol_rmb.setTextColor(mContext.getResources().getColor(R.color.jy_gray));
        }
        // Status 4 lays out like status 3 but also hides tvStatus and shows await_paid.
        if (model.status.equals("4")) {
            holder.tvDemandStatus.setTextColor(mContext.getResources().getColor(R.color.jy_gray));
            holder.tvOrderNo.setTextColor(mContext.getResources().getColor(R.color.jy_gray));
            holder.tvButtonA.setVisibility(View.INVISIBLE);
            holder.tvButtonB.setVisibility(View.GONE);
            holder.tvStatus.setVisibility(View.GONE);
            holder.tvDemandStatus.setText(R.string.await_paid);
            holder.tvPrice.setTextColor(mContext.getResources().getColor(R.color.jy_gray));
            holder.tv_symbol_rmb.setTextColor(mContext.getResources().getColor(R.color.jy_gray));
        }
        // Status 2 is the only status that shows tvStatus; it clears the demand text and offers
        // only delete on button B. It sets no price colour, so the colour comes from the price
        // branch above (red), or stays from the recycled view when the price is empty.
        if (model.status.equals("2")) {
            holder.tvOrderNo.setTextColor(mContext.getResources().getColor(R.color.jy_black));
            holder.tvDemandStatus.setText("");
            holder.tvStatus.setVisibility(View.VISIBLE);
            holder.tvButtonA.setVisibility(View.GONE);
            holder.tvButtonB.setVisibility(View.VISIBLE);
            holder.tvButtonB.setText(R.string.delete);
        }
        // Status 0 offers two actions, server_finished on button A and user_not_reach on button B,
        // with red price text.
        if (model.status.equals("0")) {
            Log.e("Test", model.is_expire);
            holder.tvOrderNo.setTextColor(mContext.getResources().getColor(R.color.jy_black));
            holder.tvDemandStatus.setText(R.string.await_user);
            holder.tvDemandStatus.setTextColor(mContext.getResources().getColor(R.color.jy_black));
            holder.tvLineB.setVisibility(View.VISIBLE);
            holder.tvLineA.setVisibility(View.VISIBLE);
            holder.tvButtonA.setText(R.string.server_finished);
            holder.tvButtonB.setText(R.string.user_not_reach);
            holder.tvPrice.setTextColor(mContext.getResources().getColor(R.color.jy_red));
            holder.tv_symbol_rmb.setTextColor(mContext.getResources().getColor(R.color.jy_red));
            // is_expire is compared with equals, so it must be non-null. When it is "1", only
            // button A remains, so divider B is hidden along with button B; otherwise both buttons
            // and divider B show.
            if (model.is_expire.equals("1")) {
                holder.tvLineB.setVisibility(View.GONE);

                holder.tvButtonB.setVisibility(View.GONE);
                holder.tvButtonA.setVisibility(View.VISIBLE);
            } else {
                holder.tvButtonA.setVisibility(View.VISIBLE);
                holder.tvLineB.setVisibility(View.VISIBLE);
                holder.tvButtonB.setVisibility(View.VISIBLE);
            }
        }
        // Remark and status icon are hidden on every row, whatever the status.
        holder.tvRemark.setVisibility(View.GONE);
        holder.ivStatus.setVisibility(View.GONE);
        return convertView;

    }

    /**
     * Looks up the row's child views once per inflated layout. Each id must exist in
     * item_lv_common_order, or findViewById returns null and the first use of that field throws.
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
        private TextView tvLineA;
        private TextView tvLineB;
        private TextView tvDemandStatus;
        private TextView tv_symbol_rmb;// 人民币符号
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
            tvLineA = (TextView) view.findViewById(R.id.tvLineA);
            tvLineB = (TextView) view.findViewById(R.id.tvLineB);
            tvDemandStatus = (TextView) view.findViewById(R.id.tvDemandStatus);
            tv_symbol_rmb= (TextView) view.findViewById(R.id.tv_symbol_rmb);
        }
    }
    private LayoutInflater mInflater;

    private Context mContext;

    /**
     * The caller's list, held by reference; positions used by getView and the click callbacks
     * index into it.
     */
    private List<OrderModel> mDataSet;

}
