/*
 * A serializable, read-only account record with id, name, phone number and head image path,
 * exposed through getters only.
 */
package com.beltevan.yikouguo_m.pojo;

import java.io.Serializable;

/**
 * 登录用户（商家账号）
 */
public class User implements Serializable {
	private String id;
	private String name;
	private String phoneNum;
	/** 头像相对路径，如 upload/head/u1.png */
	private String headPath;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public String getHeadPath() {
		return headPath;
	}
}
