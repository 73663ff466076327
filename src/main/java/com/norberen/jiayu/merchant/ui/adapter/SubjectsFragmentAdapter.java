/*
 * Supplies one SubjectsFragment per tab of a pager, with the number of tabs set by the caller's
 * title array. Each fragment gets a "classId" argument derived from its tab position.
 */
package com.norberen.jiayu.merchant.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norberen.jiayu.merchant.ui.fragment.SubjectsFragment;

public class SubjectsFragmentAdapter extends FragmentPagerAdapter {
    private String[] mPageTitles;

    public SubjectsFragmentAdapter(FragmentManager fm, String[] pageTitle) {
        super(fm);
        mPageTitles = pageTitle;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mPageTitles[position];
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new SubjectsFragment();
        Bundle args = new Bundle();
        // The id is the distance from position 1: position 0 gives 1, position 1 gives 0, position
        // 2 gives 1 and position 3 gives 2, so the first two tabs swap ids 0 and 1 and later tabs
        // can share an id with an earlier one.
        args.putInt("classId", Math.abs(position - 1));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        // The number of pages follows the title array, since every position gets a fragment.
        return mPageTitles.length;
    }
}
