/*
 * Pages a list of BannerModel images in a ViewPager, building one full-size ImageView per page on
 * demand and using that view itself as the page key. Each image is loaded from the model's url
 * with Glide behind a placeholder, and a tap opens the model's dir_url through an ACTION_VIEW
 * intent.
 */
package com.norberen.jiayu.merchant.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.controller.UserController;
import com.norberen.jiayu.merchant.persistence.BannerModel;
import com.norberen.jiayu.merchant.utils.StringUtils;

import java.util.Arrays;
import java.util.List;

public class BannerViewPagerAdapter extends PagerAdapter {

    /** The app's own server hosts: only their links get the merchant session */
    private static final List<String> SESSION_HOSTS = Arrays.asList("www.merchant-service.example", "www.merchant-api.example");

    private Context mContext;

    private List<BannerModel> mData;

    public BannerViewPagerAdapter(Context context, List<BannerModel> data) {
        mData = data;
        mContext = context;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages instead of failing.
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        BannerModel model = mData.get(position);
        ImageView iv = new ImageView(mContext);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        iv.setLayoutParams(lp);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        Glide.with(mContext)
                .load(model.url)
                .placeholder(R.drawable.ic_place_holder)
                .centerCrop().into(iv);
        collection.addView(iv);

        // Copied into a final local so the click handler can use it after this method returns.
        final String url=model.dir_url;
        // Opens the banner link, with the merchant session appended as a query parameter when it goes to the app's own servers
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When StringUtils.isEmpty reports the link empty, the tap does nothing.
                if(StringUtils.isEmpty(url)) return;
                String open_url;
                // The host must equal a SESSION_HOSTS entry exactly; a link with no host, or any
                // other host, opens unchanged. For a listed host, any "=" in the link is taken to
                // mean a query already exists. For example, host/page becomes
                // host/page?<banner_param>=<mer_session_id>, while host/page?a=1 gets
                // &<banner_param>=<mer_session_id> instead.
                if(!SESSION_HOSTS.contains(Uri.parse(url).getHost())){
                    open_url=url;
                }else if(url.contains("=")){
                    open_url=url+"&"+mContext.getString(R.string.banner_param)+"="+ UserController.getInstance().getUserInfo(mContext).mer_session_id;
                }else{
                    open_url=url+"?"+mContext.getString(R.string.banner_param)+"="+UserController.getInstance().getUserInfo(mContext).mer_session_id;
                }
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(open_url));
                mContext.startActivity(browserIntent);
            }
        });
        return iv;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
