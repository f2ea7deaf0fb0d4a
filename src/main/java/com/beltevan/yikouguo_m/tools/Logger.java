/*
 * Forwards each message to android.util.Log at info level under the given tag.
 */
package com.beltevan.yikouguo_m.tools;

import android.util.Log;

/**
 * 日志输出
 */
public class Logger {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
