/*
 * Wraps the state part of a server reply; the object is read-only.
 */
package com.beltevan.yikouguo_m.pojo;

/**
 * 服务器返回结果 {"state":{"code":0,"msg":"..."}}
 */
public class ResultInfo {
	private ResultSate state;

	public ResultSate getState() {
		return state;
	}
}
