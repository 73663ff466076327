/*
 * Pages through photos full screen, giving each page a zoomable PhotoView filled by Glide.
 * instantiateItem builds the view, adds it to the pager's container and returns the view itself as
 * the page key. isViewFromObject compares by identity and destroyItem removes that same view.
 */
package com.norberen.jiayu.merchant.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.norberen.jiayu.merchant.persistence.SimplePhotoModel;
import com.norberen.jiayu.merchant.ui.view.photoview.PhotoView;

import java.util.List;

public class ImagePreviewAdapter extends PagerAdapter {
    private Context mContex;
    private List<SimplePhotoModel> mDataSet;

    public ImagePreviewAdapter(Context context, List<SimplePhotoModel> mDataSet) {
        mContex = context;
        this.mDataSet = mDataSet;
    }

    @Override
    public int getCount() {
        // A null list yields no pages.
        return mDataSet != null ? mDataSet.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        SimplePhotoModel model = mDataSet.get(position);
        PhotoView photoView = new PhotoView(mContex);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        photoView.setLayoutParams(lp);
        // CENTER_INSIDE scales large images down to fit the page but does not enlarge small ones.
        photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        if (model.path.startsWith("http://") || model.path.startsWith("https://")) {
            Glide.with(mContex)
                    .load(model.path)
                    .into(photoView);
        } else {
            Glide.with(mContex)
                    .load(Uri.parse("file://" + model.path))
                    .into(photoView);
        }

        // The view must be added to the container before it is returned, because the pager only
        // displays views that are children of that container.
        collection.addView(photoView);
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the view itself as the page key.
        return view == object;
    }
}
