/*
 * Read-only grid of image thumbnails. Each cell is a square-height ImageView whose side is the
 * screen width divided by the column count. Glide loads the thumbnail when one exists and
 * otherwise the full image, cropped to that size. Cells are reused through convertView.
 */
package com.norberen.jiayu.merchant.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.norberen.jiayu.merchant.persistence.SimplePhotoModel;

import java.util.List;

/**
 * 只读的缩略图格子(评价图片、商家图片)
 */
public class CommentImageGridViewAdapter extends BaseAdapter {

    private Context mContext;
    private List<SimplePhotoModel> mDataSet;
    private int mImageViewSize;

    public CommentImageGridViewAdapter(Context context, List<SimplePhotoModel> dataSet, int numColumns) {
        super();
        mContext = context;
        mDataSet = dataSet;
        // Cell side in pixels, for example 1080 / 4 = 270. numColumns must be positive, because 0
        // throws ArithmeticException.
        mImageViewSize = context.getResources().getDisplayMetrics().widthPixels / numColumns;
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
        // A recycled cell is reused as is. Only the image is reloaded, since the size and scale
        // type were set when the cell was created.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(mContext);
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    mImageViewSize));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        SimplePhotoModel model = mDataSet.get(position);
        // 有缩略图用缩略图
        String url = model.thumbnial != null ? model.thumbnial : model.path;
        // Requesting exactly the cell size decodes the image at display size rather than at full
        // resolution.
        Glide.with(mContext).load(url).override(mImageViewSize, mImageViewSize).centerCrop().into(imageView);
        return imageView;
    }
}
