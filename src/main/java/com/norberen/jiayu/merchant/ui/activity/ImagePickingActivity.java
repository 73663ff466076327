/*
 * Shows the device's photos in a four-column grid and, on confirmation, adds the ones ticked in
 * the adapter to PhotoController's shared selection, capped by its allowed maximum.
 */
package com.norberen.jiayu.merchant.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.controller.PhotoController;
import com.norberen.jiayu.merchant.persistence.SimplePhotoModel;
import com.norberen.jiayu.merchant.ui.adapter.ImageGridViewAdapter;
import com.norberen.jiayu.merchant.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ImagePickingActivity extends BaseActivity {

    public static final int FLAG_TAKE_PHOTO = 1;
    public static final int FLAG_PICKING_IMAGES = 2;

    private GridView mGridView;
    private List<SimplePhotoModel> mFiles = new ArrayList<>();

    public ImageGridViewAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Two title-bar listeners are registered by key: the one under FLAG_TAKE_PHOTO only closes
        // the screen and leaves the selection untouched, while the one under FLAG_PICKING_IMAGES
        // checks the cap, stores the picks, sets a result and calls PhotoController.onResult
        // before closing.
        getTitleBar().setTitle(R.string.picking_image).setRightTextViewRes(R.string.finish)
                .setLeftTextViewRes(R.string.cancel)
                .setOnClickListener(FLAG_TAKE_PHOTO, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .setOnClickListener(FLAG_PICKING_IMAGES, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mAdapter != null){
                            // Photos already selected plus newly ticked ones must not exceed the
                            // maximum: with a cap of 9 and 3 already chosen, ticking 6 is
                            // accepted, while ticking 7 shows a toast with the cap and keeps the
                            // screen open.
                            if (PhotoController.getInstance().getSelectedModel().size() + mAdapter.getSelection().size()
                                    <= PhotoController.getInstance().getAllowMax()){
                                PhotoController.getInstance().addSelected(mAdapter.getSelection());
                                Intent intent = new Intent();
                                setResult(FLAG_PICKING_IMAGES, intent);
                                PhotoController.getInstance().onResult();
                                finish();
                            }else {
                                ToastUtil.showToast(getApplicationContext(),
                                        "最多只能选择" + PhotoController.getInstance().getAllowMax() +"张");
                            }
                        }
                    }
                });
        initialize();

        fillUI();
    }

    private void fillUI() {
        // Photos are loaded from the content resolver only when the list is empty, as it is when
        // onCreate first runs.
        if (mFiles == null || mFiles.size() == 0){
            mFiles = PhotoController.getInstance()
                    .getPhotos(getContentResolver());
        }
        mAdapter = new ImageGridViewAdapter(getApplicationContext(), mFiles);
        mGridView.setAdapter(mAdapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.v_common_gv;
    }

    private void initialize(){
        mGridView = (GridView) findViewById(R.id.gv);
        mGridView.setNumColumns(4);
        mGridView.setHorizontalSpacing(5);
        mGridView.setVerticalSpacing(5);
    }
}
