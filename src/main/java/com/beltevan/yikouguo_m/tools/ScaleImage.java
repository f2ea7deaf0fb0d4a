/*
 * Shrinks bitmaps with a Matrix: one overload halves both sides, the other targets a quarter of a
 * given width and a seventh of a given height.
 */
package com.beltevan.yikouguo_m.tools;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 缩放图片
 */
public class ScaleImage {

	public static Bitmap scaleImage(Bitmap bitmap) {
		int bmpWidth = bitmap.getWidth();
		int bmpHeight = bitmap.getHeight();
		// 设置图片缩放比例
		float scaleWidth = 0.5f;
		float scaleHeight = 0.5f;

		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();
		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);
		// A 100x80 bitmap becomes 50x40; filtering is on to smooth the result.
		Bitmap mBitmap = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight, matrix, true);
		return mBitmap;
	}

	/**
	 * 缩放图像
	 * 
	 * @param bitmap
	 * @param wei_width
	 * @param wei_height
	 * @return
	 */
	public static Bitmap scaleImage(Bitmap bitmap, int wei_width, int wei_height) {
		Bitmap mBitmap = null;
		// A null bitmap gives back null.
		if (bitmap != null) {
			int bmpWidth = bitmap.getWidth();
			int bmpHeight = bitmap.getHeight();
			// 设置图片缩放比例
			int scale_width = wei_width / 4;
			int scale_height = wei_height / 7;
			// Integer division truncates first: wei_width 1080 on a 540-wide bitmap gives 270 /
			// 540 = 0.5.
			float scaleWidth = (float) scale_width / bmpWidth;
			float scaleHeight = (float) scale_height / bmpHeight;

			// 创建操作图片用的matrix对象
			Matrix matrix = new Matrix();
			// 缩放图片动作
			matrix.postScale(scaleWidth, scaleHeight);
			mBitmap = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight, matrix, true);
		}
		return mBitmap;
	}
}
