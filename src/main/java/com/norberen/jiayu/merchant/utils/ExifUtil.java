/*
 * Reads a photo's EXIF orientation and, for a 90, 180 or 270 degree rotation, decodes the whole
 * image, rotates it with a Matrix and overwrites the same file as a quality-100 JPEG. Any other
 * orientation, including a mirrored one or a missing tag, leaves the file as it is. I/O errors are
 * only printed.
 */
package com.norberen.jiayu.merchant.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 按 EXIF 方向信息把拍好的照片转正并写回原文件
 */
public class ExifUtil {

	private ExifUtil() {

	}

	public static void rotateBitmap(String imagePath) {
		try {
			ExifInterface exif = new ExifInterface(imagePath);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			int degrees;
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degrees = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degrees = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degrees = 270;
				break;
			default:
				return;
			}
			Bitmap source = BitmapFactory.decodeFile(imagePath);
			if (source == null) {
				return;
			}
			Matrix matrix = new Matrix();
			matrix.postRotate(degrees);
			Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
			FileOutputStream out = new FileOutputStream(imagePath);
			// Bitmap.compress writes no EXIF data, so the rewritten file reads as normal
			// orientation and a second call does nothing.
			rotated.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			// createBitmap can hand back the source itself, so the source is recycled only when a
			// separate bitmap was made.
			if (rotated != source) {
				source.recycle();
			}
			rotated.recycle();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
