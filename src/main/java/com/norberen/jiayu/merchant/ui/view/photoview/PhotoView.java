/*
 * A plain ImageView subclass with a context constructor and no behaviour of its own.
 */
package com.norberen.jiayu.merchant.ui.view.photoview;

import android.content.Context;
import android.widget.ImageView;

/**
 * 图片预览里的整屏图片
 */
public class PhotoView extends ImageView {

	public PhotoView(Context context) {
		super(context);
	}
}
