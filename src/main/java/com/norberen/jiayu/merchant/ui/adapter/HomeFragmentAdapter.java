/*
 * Supplies the three home-page fragments by position: 0 home, 1 conversations, 2 mine. getCount
 * fixes the number of pages at 3, so the pager asks only for positions 0 to 2.
 */
package com.norberen.jiayu.merchant.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norberen.jiayu.merchant.ui.fragment.ConversationFragment;
import com.norberen.jiayu.merchant.ui.fragment.HomeFragment;
import com.norberen.jiayu.merchant.ui.fragment.MineFragment;

/**
 * 首页三个Tab：首页、会话、我的
 */
public class HomeFragmentAdapter extends FragmentPagerAdapter {

    public HomeFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions outside 0 to 2 would return null. The count of 3 keeps them from being
        // requested.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new HomeFragment();
                break;
            case 1:
                fragment = new ConversationFragment();
                break;
            case 2:
                fragment = new MineFragment();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 3;
    }
}
