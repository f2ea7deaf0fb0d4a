/*
 * Image helpers. getSmallBitmap decodes a file downsampled toward 480x800 in two passes.
 * ImageLoadingListener_ClickShowImg puts a loading, failure, empty or downscaled loaded image into
 * one ImageView, and opens the full bitmap in a dialog when the view is tapped.
 */
package com.beltevan.yikouguo_m.tools;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 图片工具
 */
public class BitmapUtil {

	/**
	 * 按约 480x800 压缩读取图片，读不了时返回 null
	 */
	public static Bitmap getSmallBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This first pass only fills outWidth and outHeight; no pixels are allocated.
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, 480, 800);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 计算采样率：取宽高比例中较小的那个，保证两边都不小于要求
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			int heightRatio = Math.round((float) height / (float) reqHeight);
			int widthRatio = Math.round((float) width / (float) reqWidth);
			// The smaller ratio wins: 1920x2560 gives widthRatio 4 and heightRatio round(3.2) = 3,
			// so the sample is 3 and the decode is 640x853.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		// Rounding can give 0. For example, width 500 exceeds 480 but height 300 gives
		// round(0.375) = 0, which is raised to 1.
		return inSampleSize < 1 ? 1 : inSampleSize;
	}

	/**
	 * 按比例缩小，使长边不超过 size px（不放大）
	 */
	private static Bitmap scaleToMax(Bitmap bitmap, int size) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int max = width > height ? width : height;
		// A non-positive size turns scaling off, and a bitmap already within size is returned as
		// is.
		if (size <= 0 || max <= size) {
			return bitmap;
		}
		float scale = (float) size / max;
		// 1200x800 with size 300 gives scale 0.25 and 300x200; max(1) keeps a very thin image at
		// least 1px wide.
		int w = Math.max(1, Math.round(width * scale));
		int h = Math.max(1, Math.round(height * scale));
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	/**
	 * 图片加载监听：加载中/失败显示对应图片，成功后显示缩略图，点击放大查看。
	 * 
	 * Works with ImageLoader.loadImage (the callbacks' view is not this one). When the view's tag
	 * is set (callers put the URL there) a result for another URL is ignored, so recycled list
	 * rows keep their own image.
	 */
	public static class ImageLoadingListener_ClickShowImg implements ImageLoadingListener {

		private ImageView imageView;
		private int loadingRes, failRes, emptyRes, size;

		public ImageLoadingListener_ClickShowImg(ImageView view, int loadingRes, int failRes,
				int emptyRes, int size) {
			this.imageView = view;
			this.loadingRes = loadingRes;
			this.failRes = failRes;
			this.emptyRes = emptyRes;
			this.size = size;
		}

		private boolean isMine(String imageUri) {
			Object tag = imageView.getTag();
			// With no String tag, every result is accepted; with a String tag, only a matching URI
			// is.
			return tag == null || !(tag instanceof String) || tag.equals(imageUri);
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			if (isMine(imageUri)) {
				// Clearing the click means a tap during loading cannot open an earlier image.
				imageView.setOnClickListener(null);
				imageView.setImageResource(loadingRes);
			}
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			if (isMine(imageUri)) {
				imageView.setOnClickListener(null);
				imageView.setImageResource(failRes);
			}
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
			if (!isMine(imageUri)) {
				return;
			}
			if (loadedImage == null) {
				imageView.setOnClickListener(null);
				imageView.setImageResource(emptyRes);
				return;
			}
			// The view shows the scaled copy, while the click opens loadedImage at full size.
			imageView.setImageBitmap(scaleToMax(loadedImage, size));
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showBigImage(v, loadedImage);
				}
			});
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			// 另一次加载已接替此视图，保持原样
		}

		/**
		 * 对话框中显示大图，点击关闭
		 */
		private void showBigImage(View v, Bitmap bitmap) {
			final Dialog dialog = new Dialog(v.getContext());
			// Has to be requested before setContentView.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			ImageView bigImage = new ImageView(v.getContext());
			bigImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
			bigImage.setAdjustViewBounds(true);
			bigImage.setImageBitmap(bitmap);
			bigImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			dialog.setContentView(bigImage, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			Window window = dialog.getWindow();
			if (window != null) {
				window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
				// Set after the content, so the dialog fills the screen instead of wrapping the
				// image.
				window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			}
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
	}
}
