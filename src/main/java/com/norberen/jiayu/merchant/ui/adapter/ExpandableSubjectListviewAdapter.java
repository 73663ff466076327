/*
 * Shows a merchant's services as an expandable list, with one header per category and one row per
 * service, each row carrying a status button and a tap that opens the edit screen. Headers come
 * from getGroupView and rows from getChildView, which reuse recycled views through a ViewHolder
 * kept in the view tag. The type passed to the constructor picks which field drives the button:
 * shelf status ("shelves") when it is 1, review status ("effect") otherwise. Only the shelf mode
 * wires button clicks, and it forwards them to the OnActionButtonClickListener with the service
 * id. Row taps start UpdateSubjectActivity with the service model in the intent extras.
 */
package com.norberen.jiayu.merchant.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.persistence.SubjectListModel;
import com.norberen.jiayu.merchant.persistence.SubjectModel;
import com.norberen.jiayu.merchant.ui.activity.UpdateSubjectActivity;
import com.norberen.jiayu.merchant.utils.StringUtils;

import java.util.List;

public class ExpandableSubjectListviewAdapter extends BaseExpandableListAdapter {
    /**
     * The adapter holds this list as given and reads it on every call, so changes to it show up
     * only after the owner notifies the adapter.
     */
    private List<SubjectListModel> mDataSet;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * 1 selects shelf-status buttons; any other value selects review-status labels.
     */
    private int mType = 1;
    private String mMerchantId;
    private OnActionButtonClickListener mOnActionButtonClickListener;
    private View.OnClickListener mListener;


    /**
     * @param type 1: show shelf status, otherwise: show review status
     */
    public ExpandableSubjectListviewAdapter(List<SubjectListModel> list, Context context, int type, OnActionButtonClickListener buttonClickListener) {
        mDataSet = list;
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mType = type;
        mOnActionButtonClickListener = buttonClickListener;
    }

    @Override
    public int getGroupCount() {
        return mDataSet.size();
    }


    @Override
    public int getChildrenCount(int groupPosition) {
        // A missing category or a category without a service list counts as zero rows, so such a
        // header can still be drawn and expanded.
        return mDataSet.get(groupPosition) != null && mDataSet.get(groupPosition).list != null ?
                mDataSet.get(groupPosition).list.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mDataSet.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Unlike getChildrenCount, this does not guard against a null category or list; it is only
        // reached for positions below the reported child count.
        return mDataSet.get(groupPosition).list.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds reports false: the same id can point
        // to a different item after the data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent, so the header layout's own root layout params are not
            // applied.
            convertView = mInflater.inflate(R.layout.item_elv_subject_header, null);
        }
        TextView tvHeader = (TextView) convertView.findViewById(R.id.tvHeader);
        TextView tvCount = (TextView) convertView.findViewById(R.id.tvCount);
        ImageView ivStatus = (ImageView) convertView.findViewById(R.id.ivStatus);
        tvHeader.setText(mDataSet.get(groupPosition).cat_name);
        // The count is wrapped in parentheses, so a count of 5 reads "(5)".
        tvCount.setText("(" + mDataSet.get(groupPosition).count + ")");
        // The arrow icon follows the expanded flag the list passes in, so it flips without any
        // state kept here.
        ivStatus.setImageResource(isExpanded ? R.drawable.ic_elv_header_expand : R.drawable.ic_elv_header_collapsed);
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_elv_subject, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The model is read fresh for each bind because a recycled row may last have shown a
        // different service.
        final SubjectModel model = mDataSet.get(groupPosition).list.get(childPosition);
        // A sale price wins over the regular price; for example, sale_price "80" with price "100"
        // shows "80", while an empty sale_price falls back to "100".
        if (StringUtils.isEmpty(model.sale_price)){
            holder.tvPrice.setText(model.price);
        }else {
            holder.tvPrice.setText(model.sale_price);
        }
        holder.tvTitle.setText(model.service_name);
        holder.tvDesc.setText(model.intro);


        // a recycled row starts again as a new one: a status without an action keeps no earlier text, look or click
        holder.chkBtnAction.setText("");
        holder.chkBtnAction.setBackgroundResource(R.drawable.bg_simple_buton_stroke_gray);
        holder.chkBtnAction.setTextColor(mContext.getResources().getColor(R.color.jy_gray));
        holder.chkBtnAction.setOnClickListener(null);
        if (mType == 1) {
            // A non-numeric or missing status leaves the button in the reset gray state with no
            // text and no click action.
            if (StringUtils.isNumeric(model.shelves)) {
                int status = Integer.valueOf(model.shelves);
                // Captured as a final local so the click handlers created below send the id of
                // this row's service, not that of whatever the view shows later.
                final String svcId = model.service_id;
                switch (status) {
                    // Statuses -1, 2 and 3 keep the blank, inert button set by the reset above.
                    case -1:
                        break;
                    case 0:
                        holder.chkBtnAction.setText("立即上架");
                        holder.chkBtnAction.setBackgroundResource(R.drawable.bg_simple_buton_stroke_yellow);
                        holder.chkBtnAction.setTextColor(mContext.getResources().getColor(R.color.jy_yellow));

                        holder.chkBtnAction.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mOnActionButtonClickListener != null) {
                                    // true asks the owner to put the service on the shelf.
                                    mOnActionButtonClickListener.changeStatus(true, svcId);
                                }
                            }
                        });
                        break;
                    case 1:
                        holder.chkBtnAction.setText("下架");
                        holder.chkBtnAction.setBackgroundResource(R.drawable.bg_simple_buton_stroke_gray);
                        holder.chkBtnAction.setTextColor(mContext.getResources().getColor(R.color.jy_gray));
                        holder.chkBtnAction.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mOnActionButtonClickListener != null) {
                                    // false asks the owner to take the service off the shelf.
                                    mOnActionButtonClickListener.changeStatus(false, svcId);
                                }
                            }
                        });
                        break;
                    case 2:
                    case 3:
                        break;
                }
            }
        } else {
            // Review mode only shows a colored label for -1, 0 and 1; no click listener is
            // attached in this branch.
            if (StringUtils.isNumeric(model.effect)) {
                int status = Integer.valueOf(model.effect);
                switch (status) {
                    case -1:
                        holder.chkBtnAction.setText("审核失败");
                        holder.chkBtnAction.setBackgroundResource(R.drawable.bg_simple_buton_stroke_gray);
                        holder.chkBtnAction.setTextColor(mContext.getResources().getColor(R.color.jy_gray));
                        break;
                    case 0:
                        holder.chkBtnAction.setText("审核中");
                        holder.chkBtnAction.setBackgroundResource(R.drawable.bg_simple_buton_stroke_yellow);
                        holder.chkBtnAction.setTextColor(mContext.getResources().getColor(R.color.jy_yellow));
                        break;
                    case 1:
                        holder.chkBtnAction.setText("审核成功");
                        holder.chkBtnAction.setBackgroundResource(R.drawable.bg_simple_buton_stroke_gray);
                        holder.chkBtnAction.setTextColor(mContext.getResources().getColor(R.color.jy_gray));
                        break;
                    case 2:
                        break;
                }
            }
        }

        // A new listener is set on every bind so a recycled row never opens the service it showed
        // before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, UpdateSubjectActivity.class);
                Bundle bundle = new Bundle();
                // The model is looked up again by the captured positions when the tap happens, so
                // it reflects the list at that moment, and it is passed as a Serializable under
                // the key "SubjectModel".
                bundle.putSerializable("SubjectModel", mDataSet.get(groupPosition).list.get(childPosition));
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });


        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child selection is off; rows still respond to taps through their own click listener set
        // in getChildView.
        return false;
    }


    public interface OnActionButtonClickListener {
        /**
         * Receives the requested shelf direction and the id of the service the button belongs to.
         */
        void changeStatus(boolean upTrown, String svcId);
    }

    /**
     * Caches the row's child views so a recycled row skips findViewById.
     */
    public static class ViewHolder {
        private TextView tvTitle, tvPrice, tvDesc;
        private CheckBox chkBtnAction;

        private ViewHolder(View view) {
            tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvPrice = (TextView) view.findViewById(R.id.tvPrice);
            tvDesc = (TextView) view.findViewById(R.id.tvDesc);
            chkBtnAction = (CheckBox) view.findViewById(R.id.chkBtnAction);
        }
    }
}
