/*
 * Treats a call within 800 ms of the last accepted call as a repeat; only accepted calls store the
 * time.
 */
package com.beltevan.yikouguo_m.tools;

/**
 * 防多次连续点击
 * 
 */
public class ClickTool {

	private static long lastClickTime = 0;

	public static boolean isDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 800) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
