package com.beltevan.yikouguo_m.tools;

/**
 * 字符串工具
 */
public class StringUtil {

	/**
	 * null 显示为 ""，否则原样返回
	 */
	public static String setStringArgument(String str) {
		return str == null ? "" : str;
	}
}
