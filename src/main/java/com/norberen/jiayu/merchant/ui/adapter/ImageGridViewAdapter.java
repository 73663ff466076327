/*
 * Shows local photos in a grid of checkable square thumbnails and tracks which photos the user has
 * ticked. getView creates a fresh CheckableImageView per cell, sets its checked state from both
 * the shared PhotoController selection and this adapter's own list, then loads the file through
 * Glide. Check changes reported by the view feed updateCheckList, which keeps mSelectedFiles free
 * of duplicates. getSelection hands that live list to the caller.
 */
package com.norberen.jiayu.merchant.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;
import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.controller.PhotoController;
import com.norberen.jiayu.merchant.persistence.SimplePhotoModel;
import com.norberen.jiayu.merchant.ui.activity.UpdateSubjectActivity;
import com.norberen.jiayu.merchant.ui.view.CheckableImageView;
import com.norberen.jiayu.merchant.utils.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

public class ImageGridViewAdapter extends BaseAdapter {

    private Context mContext;
    private List<SimplePhotoModel> mDataSet;
    /**
     * Side length in pixels for every thumbnail, taken once from DeviceUtil when the adapter is
     * built.
     */
    private int mImageViewSize;
    /**
     * Selection made in this grid; it is returned by getSelection as the same list object, so the
     * caller sees later changes.
     */
    private List<SimplePhotoModel> mSelectedFiles = new ArrayList<>();

    private UpdateSubjectActivity usa = new UpdateSubjectActivity();
    public ImageGridViewAdapter(Context context, List<SimplePhotoModel> dataSet) {
        super();
        mContext = context;
        mDataSet = dataSet;
        mImageViewSize = DeviceUtil.getQuoterWithOfScreen(context);
    }

    public List<SimplePhotoModel> getSelection() {
        return mSelectedFiles;
    }

    @Override
    public int getCount() {
        // A null data set shows an empty grid instead of failing.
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
        if (holder == null) {
            holder = new ViewHolder(mContext);
        }
        final SimplePhotoModel model = mDataSet.get(position);
        // Photos already in the PhotoController selection are matched by their toString text, not
        // by equals, so a different model object describing the same photo still shows as checked.
        for (int i = 0;i<PhotoController.getInstance().getSelectedModel().size();i++){
            if (PhotoController.getInstance().getSelectedModel().get(i).toString().equals(model.toString())){
                holder.ivImage.setCheckedWithoutNotify(true,model);
            }
        }
        // 加载默认图片
        holder.ivImage.setImageResource(R.drawable.ic_place_holder);
        // 初始化选择状态
        if (isChecked(model)) {
            holder.ivImage.setCheckedWithoutNotify(true,model);
        }
        Glide.with(mContext).load(Uri.parse("file://" + model.path)).override(mImageViewSize,
                mImageViewSize).centerCrop().into(holder.ivImage);
        // The listener is attached after the initial checked state is set, so restoring the state
        // does not go through updateCheckList.
        holder.ivImage.setOnCheckedChangeListener(new CheckableImageView.OnCheckedChangeListener() {
            @Override
            public void onChange(boolean checked) {
                updateCheckList(model, checked);
            }
        });
        return holder.ivImage;
    }

    private boolean isChecked(SimplePhotoModel item) {
        // Matching here uses equals on SimplePhotoModel, unlike the toString comparison against
        // PhotoController above.
        return mSelectedFiles.indexOf(item) != -1;
    }

    /**
     * Checking an item that is already in the list and unchecking one that is absent both leave
     * the list unchanged, so it never holds duplicates.
     */
    private void updateCheckList(SimplePhotoModel item, boolean isChecked) {
        if (isChecked) {
            if (mSelectedFiles.indexOf(item) == -1) {
                mSelectedFiles.add(item);
            }
        } else {
            if (mSelectedFiles.indexOf(item) != -1) {
                mSelectedFiles.remove(item);
            }
        }
    }

    /**
     * Holds the single image view that serves as the whole grid cell.
     */
    public static class ViewHolder {
        private CheckableImageView ivImage;

        public ViewHolder(Context context) {
            ivImage = new CheckableImageView(context);
        }
    }
}
