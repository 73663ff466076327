/*
 * Renders a list of user comments, each row with a date, text, a star rating and a grid of its
 * pictures; the label above the ratings appears only on the first row. Each bind turns the
 * comment's PictureItemModel list into SimplePhotoModel items and gives the grid a fresh
 * six-column adapter built from them.
 */
package com.norberen.jiayu.merchant.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.persistence.CommentModel;
import com.norberen.jiayu.merchant.persistence.PictureItemModel;
import com.norberen.jiayu.merchant.persistence.SimplePhotoModel;
import com.norberen.jiayu.merchant.ui.view.UnscrollableGridview;

import java.util.ArrayList;
import java.util.List;

public class CommentsListviewAdapter extends BaseAdapter {


    private Context mContext;
    private List<CommentModel> mDataSet;
    private LayoutInflater mInflater;

    public CommentsListviewAdapter(Context context, List<CommentModel> dataSet) {
        this.mContext = context;
        this.mDataSet = dataSet;
        mInflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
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
            convertView = mInflater.inflate(R.layout.item_lv_ph_comments, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only the first row shows the rating label, so it works like a header; the else branch
        // hides it again on recycled rows.
        if (position == 0) {
            holder.tvLblRateByUser.setVisibility(View.VISIBLE);
        } else {
            holder.tvLblRateByUser.setVisibility(View.GONE);
        }
        // Returning true consumes every touch, so the bar only displays the rating and cannot be
        // changed by the user.
        holder.rbRate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        CommentModel model = mDataSet.get(position);
        holder.tvDate.setText(model.addtime);
        holder.tvContent.setText(model.content);
        // star must parse as a float; a null or non-numeric value makes Float.valueOf throw.
        holder.rbRate.setRating(Float.valueOf(model.star));
        List<SimplePhotoModel> imgs = new ArrayList<>();
        // pics must be non-null; an empty list leaves the grid empty.
        for (int i = 0; i < model.pics.size(); i++) {
            PictureItemModel item = model.pics.get(i);
            SimplePhotoModel simp = new SimplePhotoModel();
            // hs is used both as the name and as the thumbnail, while hb becomes the full path.
            simp.name = item.hs;
            simp.path = item.hb;
            simp.thumbnial = item.hs;
            imgs.add(simp);
        }
        // A new adapter is built on every bind; its third argument, 6, matches the column count
        // set below.
        CommentImageGridViewAdapter mAdapter = new CommentImageGridViewAdapter(mContext, imgs, 6);
        // Grid spacing values are in pixels.
        holder.gvImages.setHorizontalSpacing(5);
        holder.gvImages.setVerticalSpacing(5);
        holder.gvImages.setNumColumns(6);
        holder.gvImages.setAdapter(mAdapter);

        return convertView;
    }

    public static class ViewHolder {
        private TextView tvLblRateByUser;
        private RatingBar rbRate;
        private TextView tvDate;
        private TextView tvContent;
        private UnscrollableGridview gvImages;
        public ViewHolder(View v) {
            tvLblRateByUser = (TextView) v.findViewById(R.id.tvLblRateByUser);
            rbRate = (RatingBar) v.findViewById(R.id.rbRate);
            tvDate = (TextView) v.findViewById(R.id.tvDate);
            tvContent = (TextView) v.findViewById(R.id.tvContent);
            gvImages = (UnscrollableGridview) v.findViewById(R.id.gvImages);
        }

    }

}
