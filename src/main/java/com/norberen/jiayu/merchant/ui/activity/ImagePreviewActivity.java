/*
 * Shows a list of photos passed in the launching Intent in a full-screen ViewPager on a black
 * background, opening at the index the caller chose.
 */
package com.norberen.jiayu.merchant.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;

import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.persistence.SimplePhotoModel;
import com.norberen.jiayu.merchant.ui.adapter.ImagePreviewAdapter;

import java.util.ArrayList;
import java.util.List;

public class ImagePreviewActivity extends BaseActivity {

    public static final String BUNDLE_KEY_SELECT_IMAGES = "BUNDLE_KEY_SELECT_IMAGES";
    public static final String BUNDLE_KEY_SELECT_INDEX = "BUNDLE_KEY_SELECT_INDEX";

    private ViewPager vp;

    private List<SimplePhotoModel> mPhotoList = new ArrayList<>();
    private int selectedIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag and hidden title bar leave the whole window to the images.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getTitleBar().hideTitleBar();
        initialize();
        // Must run after initialize and before the adapter is built, because it replaces
        // mPhotoList with the list from the Intent.
        getIntentData();
        vp.setAdapter(new ImagePreviewAdapter(getApplicationContext(), mPhotoList));
        vp.setBackgroundColor(getResources().getColor(R.color.jy_black));

        if (mPhotoList.size() + 1 > selectedIndex) {
            vp.setCurrentItem(selectedIndex);
        }
    }

    private void getIntentData() {
        mPhotoList = (List<SimplePhotoModel>) getIntent().getSerializableExtra(BUNDLE_KEY_SELECT_IMAGES);
        // Without the index extra, the preview starts at the first photo.
        selectedIndex =  getIntent().getIntExtra(BUNDLE_KEY_SELECT_INDEX, 0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.v_hacky_viewpager;
    }

    private void initialize(){
        vp = (ViewPager) findViewById(R.id.vp);
    }
}
