/*
 * Signature pad that records finger strokes. Finished strokes are drawn into an off-screen bitmap
 * the size of the phone screen. The stroke in progress is kept in a Path and painted on top in
 * onDraw. Touch-up copies the Path into the bitmap and empties the Path. clear wipes both layers,
 * and saveToFile writes the bitmap as a PNG.
 */
package com.beltevan.yikouguo_m.definewidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.beltevan.yikouguo_m.tools.BitmapUtil;
import com.beltevan.yikouguo_m.tools.SystemUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 签名画板
 */
public class SignView extends View {
	/**
	 * Draws into cachebBitmap. It holds every completed stroke, so strokes persist after path is
	 * reset.
	 */
	private Canvas cacheCanvas;
	private Bitmap cachebBitmap;
	private Path path;
	private Paint paint;
	/**
	 * Last touch point. It is used as the control point of the next curve segment.
	 */
	private float cur_x, cur_y;
	private int clr_bg;
	private int clr_fg;
	private boolean isMoving;

	public SignView(Context context, AttributeSet attrs) {
		super(context, attrs);
		clr_bg = Color.WHITE;
		clr_fg = Color.CYAN;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(3f);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(clr_fg);
		path = new Path();
		// Sized to the whole screen rather than to the view. ARGB_4444 stores each pixel in 16
		// bits.
		cachebBitmap = Bitmap.createBitmap(SystemUtil.getPhoneWidth(context), SystemUtil.getPhoneHeight(context), Bitmap.Config.ARGB_4444);
		cacheCanvas = new Canvas(cachebBitmap);
		cacheCanvas.drawColor(clr_bg);
	}

	public SignView(Context context) {
		this(context, null);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Order matters: background first, then the saved strokes, then the live stroke, so the
		// live stroke stays visible while drawing.
		canvas.drawColor(clr_bg);
		canvas.drawBitmap(cachebBitmap, 0, 0, null);
		canvas.drawPath(path, paint);
	}

	public void clear() {
		path.reset();
		cacheCanvas.drawColor(clr_bg);
		invalidate();
	}

	/**
	 * 保存图片文件
	 */
	public File saveToFile(String path) throws FileNotFoundException {
		File f = new File(path);
		if (!f.exists()) {
			FileOutputStream fos = new FileOutputStream(new File(path));
			cachebBitmap.compress(Bitmap.CompressFormat.PNG, 50, fos);
			BitmapUtil.getSmallBitmap(f.getAbsolutePath());
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			cur_x = x;
			cur_y = y;
			path.moveTo(cur_x, cur_y);
			isMoving = true;
			break;

		case MotionEvent.ACTION_MOVE:
			if (isMoving) {
				// Uses the previous point as the control point and the new point as the end, which
				// smooths the line between touch samples.
				path.quadTo(cur_x, cur_y, x, y);
				cur_x = x;
				cur_y = y;
			}
			break;

		case MotionEvent.ACTION_UP:
			cacheCanvas.drawPath(path, paint);
			path.reset();
			isMoving = false;
			break;
		}
		invalidate();
		// Returning true consumes ACTION_DOWN, which Android requires for the view to receive the
		// MOVE and UP events that follow.
		return true;
	}

}
