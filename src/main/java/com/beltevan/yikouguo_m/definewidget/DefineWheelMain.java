/*
 * Builds a row of scroll wheels inside a given LinearLayout, one wheel for each inner list of
 * strings. Constructing the object fills the layout immediately. getTime later reads back the
 * selected position of every wheel as a comma-separated string.
 */
package com.beltevan.yikouguo_m.definewidget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.beltevan.yikouguo_m.definewidget.datapicker_other.ArrayWheelAdapter;
import com.beltevan.yikouguo_m.definewidget.datapicker_other.ScreenInfo;
import com.beltevan.yikouguo_m.definewidget.datapicker_other.WheelView;

import java.util.ArrayList;
import java.util.List;

public class DefineWheelMain {
	private LinearLayout view;
	private List<WheelView> wvs = new ArrayList<WheelView>();
	private List<List<String>> showdata = new ArrayList<List<String>>();
	private Activity context;
	public int screenheight;

	/**
	 * Starts every wheel at item 0. The other constructor takes the starting index instead.
	 */
	public DefineWheelMain(Activity context, LinearLayout view,
			List<List<String>> showdata) {
		super();
		this.view = view;
		this.showdata = showdata;
		this.context = context;
		setView(view);
		ScreenInfo screenInfo = new ScreenInfo(context);
		screenheight = screenInfo.getHeight();
		initPicker(0);
	}

	public DefineWheelMain(Activity context, LinearLayout view,
			List<List<String>> showdata, int index) {
		super();
		this.view = view;
		this.showdata = showdata;
		this.context = context;
		setView(view);
		ScreenInfo screenInfo = new ScreenInfo(context);
		screenheight = screenInfo.getHeight();
		initPicker(index);
	}

	public View getView() {
		return view;
	}

	public void setView(LinearLayout view) {
		this.view = view;
	}

	/**
	 * Text size comes from the screen height after integer division. At a height of 1920 it is
	 * 1920/100*4 = 76, and with more than three wheels it is 19*3 = 57. Each wheel gets an equal
	 * weight of 1.0 and the same starting index. Calling this again appends a second set of
	 * wheels, both to the layout and to wvs.
	 */
	public void initPicker(int index) {
		int i = 0;
		int len = screenheight / 100 * 4;
		if (showdata.size() > 3) {
			len = screenheight / 100 * 3;
		}
		for (List<String> d : showdata) {
			WheelView wView = new WheelView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			params.gravity = Gravity.CENTER;
			if (i > 0) {
				// Only wheels after the first get a one-pixel gap on their left.
				params.leftMargin = 1;
			}
			wView.setLayoutParams(params);
			String[] array = d.toArray(new String[d.size()]);
			ArrayWheelAdapter<String> adapter_w = new ArrayWheelAdapter<String>(
					array, 8);
			wView.setAdapter(adapter_w);
			wView.TEXT_SIZE = len;
			wView.setCurrentItem(index);
			view.addView(wView);
			wvs.add(wView);
			i++;
		}
	}

	/**
	 * Returns the selected indexes, not the text, joined by commas in wheel order. For example,
	 * three wheels at 2, 0 and 5 give "2,0,5". The result is an empty string when there are no
	 * wheels.
	 */
	public String getTime() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < wvs.size(); i++) {
			WheelView view = wvs.get(i);
			if (i == wvs.size() - 1) {
				sb.append(view.getCurrentItem());
			} else {
				sb.append(view.getCurrentItem()).append(",");
			}
		}
		return sb.toString();
	}
}
