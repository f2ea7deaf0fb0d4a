/*
 * Pairs one inflated row view with a cache of its child views. The holder is stored as the row's
 * tag, so a recycled row returns the same holder and the children it has already looked up.
 */
package com.beltevan.yikouguo_m.view.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 通用ViewHolder：一行布局的根视图及其已查找过的子视图
 */
public class ViewHolder {
	private final SparseArray<View> mViews;
	private View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		this.mViews = new SparseArray<View>();
		// With attachToRoot false, parent only supplies layout params, and the list adds the row
		// itself.
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	/**
	 * 拿到一个ViewHolder对象：convertView 为空时新建，否则取其 tag
	 */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent,
			int layoutId) {
		// A tagged view is reused whatever layoutId is passed now, so one adapter should use one
		// layout; a view without a ViewHolder tag is inflated anew.
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			return new ViewHolder(context, parent, layoutId);
		}
		return (ViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return mConvertView;
	}

	/**
	 * 通过控件的Id获取控件，查找过的缓存起来
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			// A missing id caches null, so that lookup repeats on the next call; T is unchecked,
			// so a wrong type throws ClassCastException where the result is used.
			mViews.put(viewId, view);
		}
		return (T) view;
	}
}
