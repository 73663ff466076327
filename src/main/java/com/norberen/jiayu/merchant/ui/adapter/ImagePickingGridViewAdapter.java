/*
 * Grid of picked images followed by one extra "add" cell. Picked paths may be web URLs or local
 * file paths, and each kind is loaded through Glide at the cell size. Taps are reported to
 * OnItemClickListener: the last cell calls onAddItemClick, and any other cell calls
 * onNormalItemClick with its model and index. The caller owns the list and must call
 * notifyDataSetChanged after changing it.
 */
package com.norberen.jiayu.merchant.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.persistence.SimplePhotoModel;

import java.util.List;

/**
 * 已选图片 + 最后一格“添加图片”的九宫格(公司介绍、添加项目)。张数上限由调用方判断。
 */
public class ImagePickingGridViewAdapter extends BaseAdapter {

    private Context mContext;
    private List<SimplePhotoModel> mDataSet;
    private OnItemClickListener mListener;
    private int mImageViewSize;

    public ImagePickingGridViewAdapter(Context context, List<SimplePhotoModel> dataSet,
                                       OnItemClickListener listener, int numColumns) {
        super();
        mContext = context;
        mDataSet = dataSet;
        mListener = listener;
        // Side of each cell in pixels, screen width / numColumns. For example, 720 / 3 = 240.
        mImageViewSize = context.getResources().getDisplayMetrics().widthPixels / numColumns;
    }

    @Override
    public int getCount() {
        // One more than the list size, for the add cell. An empty list still shows the add cell
        // alone.
        return mDataSet.size() + 1;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new ImageView is built on every call, so a listener or image from a previous position
        // never carries over to another cell.
        ImageView imageView = new ImageView(mContext);
        imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                mImageViewSize));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The last position is the add cell. This check runs before mDataSet.get, which has no
        // element at that index.
        if (position == getCount() - 1) {
            // 添加图片
            imageView.setImageResource(R.drawable.ic_add_photo);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onAddItemClick();
                }
            });
            return imageView;
        }
        final SimplePhotoModel model = mDataSet.get(position);
        if (model.path.startsWith("http://") || model.path.startsWith("https://")) {
            Glide.with(mContext).load(model.path).override(mImageViewSize, mImageViewSize)
                    .centerCrop().into(imageView);
        } else {
            Glide.with(mContext).load(Uri.parse("file://" + model.path))
                    .override(mImageViewSize, mImageViewSize).centerCrop().into(imageView);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must be non-null before any cell is tapped.
                mListener.onNormalItemClick(model, position);
            }
        });
        return imageView;
    }

    public interface OnItemClickListener {
        /** 点击“添加图片” */
        public void onAddItemClick();

        /** 点击第 index 张图片 */
        public void onNormalItemClick(SimplePhotoModel model, int index);
    }
}
