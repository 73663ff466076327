/*
 * Order list screen: a ViewPager backed by OrderFragmentAdapter supplies the pages and a
 * SlidingTabLayout shows their tabs, while the title bar's right-hand label opens
 * ExpiredOrderActivity.
 */
package com.norberen.jiayu.merchant.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.ui.adapter.OrderFragmentAdapter;
import com.norberen.jiayu.merchant.ui.view.SlidingTabLayout;

public class OrderActivity extends BaseActivity {

    private SlidingTabLayout mSlidingTabLayout;
    private ViewPager mViewPager;
    private OrderFragmentAdapter mOrderFragmentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tapping the expired-orders label starts ExpiredOrderActivity on top of this screen,
        // which stays in the back stack.
        getTitleBar().setTitle(R.string.orders).setRightTextViewRes(R.string.expired_order)
                .setOnClickListener(2, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(OrderActivity.this, ExpiredOrderActivity.class));
                    }
                });

        initialize();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ac_common_pager_n_tab;
    }

    private void initialize() {

        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.slidingTabLayout);
        mViewPager = (ViewPager) findViewById(R.id.vp);

        // The adapter is set on the pager first, and setViewPager comes last, after the indicator
        // colour and the custom tab layout cp_stl_textview with its tvTab text view are
        // configured.
        mOrderFragmentAdapter = new OrderFragmentAdapter(getSupportFragmentManager(), getApplication());

        mViewPager.setAdapter(mOrderFragmentAdapter);
        mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.jy_yellow));
        mSlidingTabLayout.setCustomTabView(R.layout.cp_stl_textview, R.id.tvTab);
        mSlidingTabLayout.setViewPager(mViewPager);
    }

}
