/*
 * Supplies the three order tabs of a pager: awaiting acceptance, awaiting service and all orders.
 * Titles come from a fixed array of string resources and fragments from a switch on position. The
 * array order must match the switch cases, and getCount follows the array length.
 */
package com.norberen.jiayu.merchant.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.ui.fragment.AllOrderFragment;
import com.norberen.jiayu.merchant.ui.fragment.AwaitAcceptOrderFragment;
import com.norberen.jiayu.merchant.ui.fragment.AwaitServiceOrderFragment;

public class OrderFragmentAdapter extends FragmentPagerAdapter {
    /**
     * The index in this array is the tab position; getPageTitle resolves each entry through the
     * context, and its length sets the page count.
     */
    private static final int[] PAGE_TITLE = {R.string.order_status_await_accept, R.string
            .order_status_await_svr, R.string.order_status_all};
    public Context mContext;


    public OrderFragmentAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getString(PAGE_TITLE[position]);
    }

    @Override
    public Fragment getItem(int position) {
        // Only positions 0 to 2 have a case; any other position returns null, so extending
        // PAGE_TITLE needs a matching case here.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new AwaitAcceptOrderFragment();
                break;
            case 1:
                fragment = new AwaitServiceOrderFragment();
                break;
            case 2:
                fragment = new AllOrderFragment();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return PAGE_TITLE.length;
    }
}
