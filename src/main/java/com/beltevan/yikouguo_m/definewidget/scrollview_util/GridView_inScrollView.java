/*
 * Always measures its height with an AT_MOST limit far larger than any screen. It therefore
 * reports the full height of all its rows and leaves scrolling to the enclosing ScrollView.
 */
package com.beltevan.yikouguo_m.definewidget.scrollview_util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在ScrollView中的GridView：高度按全部行测量，不再自己滚动
 */
public class GridView_inScrollView extends GridView {

	public GridView_inScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST 加一个极大值，GridView 会把所有行的高度都算进来
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
