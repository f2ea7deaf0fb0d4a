/*
 * Holds a reply's code and message, both read-only with no setters.
 */
package com.beltevan.yikouguo_m.pojo;

/**
 * 服务器返回状态：code 为 0 表示成功
 */
public class ResultSate {
	private int code;
	private String msg;

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
