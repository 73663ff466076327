/*
 * Presents a bottom dialog for choosing where photos come from: the gallery or the camera. Either
 * choice hands off to the PhotoController singleton with the anchor activity and then dismisses
 * the dialog. The gallery path also forwards the current selection and a maximum count. The camera
 * row is hidden on devices without the camera feature.
 */
package com.norberen.jiayu.merchant.ui.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.controller.PhotoController;
import com.norberen.jiayu.merchant.persistence.SimplePhotoModel;

import java.util.List;

public class PickingPhotoDialog extends Dialog implements View.OnClickListener {
	
	/**
	 * Optional. When null, the gallery path uses the startPicking overload without a listener,
	 * while the camera path passes the null on.
	 */
	private PhotoController.OnResultListener mListener;
	
	private List<SimplePhotoModel> mSelected;
	
	private Activity anchorActivity;
	/**
	 * Upper limit on photos, forwarded unchanged to PhotoController.startPicking.
	 */
	private int maxSelect;
	
	private TextView tvTitle;
	private TextView tvChoiceFromGallery;
    private TextView tvTakePhoto;

	private PickingPhotoDialog(Context context, int theme) {
		super(context, R.style.dialog_bottom);
	}
	
	public PickingPhotoDialog(Activity anchorActivity, List<SimplePhotoModel> selected, int maxSelect) {
		super(anchorActivity, R.style.dialog_bottom);
		
		this.anchorActivity = anchorActivity;
		this.mSelected = selected;
		this.maxSelect = maxSelect;
	}
	
	public PickingPhotoDialog(Activity anchorActivity, List<SimplePhotoModel> selected, int maxSelect, PhotoController.OnResultListener listener) {
		super(anchorActivity, R.style.dialog_bottom);
		
		this.anchorActivity = anchorActivity;
		this.mSelected = selected;
		this.maxSelect = maxSelect;
		this.mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dg_pick_image);
		getWindow().getAttributes().windowAnimations = R.style.dialog_bottom; // 设置窗口弹出动画
		Window window = getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		// 设置窗口位于屏幕底部
		wlp.gravity = Gravity.BOTTOM;
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(wlp);
		initialize();
	}
	
	private void initialize() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvChoiceFromGallery = (TextView) findViewById(R.id.tvChoiceFromGallery);
        tvTakePhoto = (TextView) findViewById(R.id.tvTakePhoto);
		
        tvTakePhoto.setOnClickListener(this);
		tvChoiceFromGallery.setOnClickListener(this);

        // FEATURE_CAMERA refers to a back-facing camera, so a device with only a front camera also
        // loses this row.
        if(!getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
            tvTakePhoto.setVisibility(View.GONE);
        }
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tvChoiceFromGallery:
			if(mListener != null) {
				// The listener overload is chosen only when a listener was supplied; both calls
				// pass the same activity, list and count.
				PhotoController.getInstance().startPicking(anchorActivity, mSelected, maxSelect, mListener);
			} else {
				PhotoController.getInstance().startPicking(anchorActivity, mSelected, maxSelect);
			}
			// Dismissed right after the hand-off, without waiting for any picking result.
			dismiss();
			break;
		case R.id.tvTakePhoto:
			PhotoController.getInstance().startTaken(anchorActivity, mListener);
			dismiss();
			break;
		}

	}

}
