/*
 * Supplies the tabs of a personal homepage pager, with titles taken from the array the caller
 * passes in. Positions 0, 1 and 2 map to the subject, review and comments fragments. The page
 * count is the title array's length.
 */
package com.norberen.jiayu.merchant.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norberen.jiayu.merchant.ui.fragment.PersonalHomepageCommentsFragment;
import com.norberen.jiayu.merchant.ui.fragment.PersonalHomepageReviewFragment;
import com.norberen.jiayu.merchant.ui.fragment.PersonalHomepageSubjectFragment;

public class PersonalHomepageFragmentAdapter extends FragmentPagerAdapter {
    /**
     * Sets both the tab labels and the page count, so its order has to match the fragment order in
     * getItem.
     */
    private String[] mPageTitles;

    public PersonalHomepageFragmentAdapter(FragmentManager fm, String[] pageTitle) {
        super(fm);
        mPageTitles = pageTitle;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mPageTitles[position];
    }

    @Override
    public Fragment getItem(int position) {
        // Only positions 0 to 2 build a fragment; a title array longer than three would make
        // getItem return null for the extra pages.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new PersonalHomepageSubjectFragment();
                break;
            case 1:
                fragment = new PersonalHomepageReviewFragment();
                break;
            case 2:
                fragment = new PersonalHomepageCommentsFragment();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return mPageTitles.length;
    }
}
