/*
 * Abstract base that keeps the Context given at construction for subclasses.
 */
package com.beltevan.yikouguo_m.tools.voice;

import android.content.Context;

/**
 * 动作基类
 * 
 * 
 */
public abstract class BaseAction {

	protected Context context;

	/**
	 * 构造方法
	 * 
	 * @param context
	 *            环境
	 */
	public BaseAction(Context context) {
		this.context = context;
	}

}
