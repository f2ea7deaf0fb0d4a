/*
 * Draws a vertical picker from a WheelAdapter and turns drags into steps of the current index.
 * onMeasure sizes it from the widest item text and five rows. onDraw paints the current item bold
 * in the middle band, with up to three neighbours on each side shifted by the live drag offset.
 * onTouchEvent adds finger movement to the offset and turns each full item height into one index
 * step. On release the leftover offset is dropped, so there is no fling or settling.
 */
package com.beltevan.yikouguo_m.definewidget.datapicker_other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import com.beltevan.yikouguo_m.tools.SystemUtil;

/**
 * 滚轮选择控件：当前项居中高亮，上下各显示两项；上下拖动每过一个条目高度转动一项（上拖到下一项）。
 */
public class WheelView extends View {
	/** 可见条目数 */
	private static final int VISIBLE_ITEMS = 5;

	/** 文字大小（像素），DefineWheelMain 按屏幕高度设置 */
	public int TEXT_SIZE;

	private WheelAdapter adapter;
	private int currentItem = 0;

	/** 拖动中的位移（像素），松手归零 */
	private float offset = 0;
	private float lastY;

	private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		// TEXT_SIZE is public and may be overwritten after construction; the paints read it again
		// on each measure and draw.
		TEXT_SIZE = SystemUtil.dip2px(context, 24);
		itemPaint.setColor(Color.GRAY);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		currentPaint.setColor(Color.BLACK);
		currentPaint.setTextAlign(Paint.Align.CENTER);
		currentPaint.setTypeface(Typeface.DEFAULT_BOLD);
		linePaint.setColor(Color.LTGRAY);
		linePaint.setStrokeWidth(2);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Re-clamps the current index to the new item count, and remeasures because the widest
		// text may change.
		setCurrentItem(currentItem);
		requestLayout();
	}

	/**
	 * 设置当前项，超出范围时取最近的一端
	 */
	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		// With no items count - 1 is -1, which the next check lifts to 0.
		if (index >= count) {
			index = count - 1;
		}
		if (index < 0) {
			index = 0;
		}
		currentItem = index;
		offset = 0;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** 条目高度：文字大小的1.5倍 */
	private int getItemHeight() {
		// For example, TEXT_SIZE 60 gives 90px rows; max keeps the height at least 1px.
		return Math.max(1, TEXT_SIZE * 3 / 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		itemPaint.setTextSize(TEXT_SIZE);
		float textWidth = 0;
		if (adapter != null) {
			for (int i = 0; i < adapter.getItemsCount(); i++) {
				String text = adapter.getItem(i);
				if (text != null) {
					textWidth = Math.max(textWidth, itemPaint.measureText(text));
				}
			}
		}
		// Adds one TEXT_SIZE of room around the widest text; resolveSize lets an exact or smaller
		// parent limit win.
		int width = (int) textWidth + TEXT_SIZE + getPaddingLeft() + getPaddingRight();
		// Five rows: 90px rows give 450px plus padding.
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

		// 当前项上下的分隔线
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);

		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		// Neighbour text is drawn at 85% of the current item's size.
		itemPaint.setTextSize(TEXT_SIZE * 0.85f);
		currentPaint.setTextSize(TEXT_SIZE);
		int half = VISIBLE_ITEMS / 2;
		// 多画一项，拖动时边缘不空
		for (int i = -half - 1; i <= half + 1; i++) {
			// Indexes before 0 or past the end return null and are skipped, so the ends show empty
			// rows.
			String text = adapter.getItem(currentItem + i);
			if (text == null) {
				continue;
			}
			Paint paint = i == 0 ? currentPaint : itemPaint;
			float y = centerY + i * itemHeight + offset;
			// 文字基线：使文字在条目中竖直居中
			float baseline = y - (paint.descent() + paint.ascent()) / 2f;
			canvas.drawText(text, centerX, baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || adapter == null) {
			// Returns true while disabled as well, so touches are consumed rather than passed on.
			return true;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			offset = 0;
			if (getParent() != null) {
				// Keeps a scrolling parent from taking the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float y = event.getY();
			offset += y - lastY;
			lastY = y;
			int itemHeight = getItemHeight();
			int count = adapter.getItemsCount();
			// 上拖（offset为负）每满一个条目高度转到下一项，下拖转到上一项
			while (offset <= -itemHeight && currentItem < count - 1) {
				currentItem++;
				offset += itemHeight;
			}
			while (offset >= itemHeight && currentItem > 0) {
				currentItem--;
				offset -= itemHeight;
			}
			// 到两端后不再越界拖动
			if ((currentItem >= count - 1 && offset < 0) || (currentItem <= 0 && offset > 0)) {
				offset = 0;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release drops the partial offset, snapping the drawing back to the current item.
			offset = 0;
			invalidate();
			break;
		}
		return true;
	}
}
