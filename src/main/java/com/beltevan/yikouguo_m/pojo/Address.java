/*
 * A read-only delivery address with name, site name, address and phone number, and no setters.
 */
package com.beltevan.yikouguo_m.pojo;

import java.io.Serializable;

/**
 * 收货地址
 */
public class Address implements Serializable {
	private String name;
	private String siteName;
	private String address;
	private String phoneNum;

	public String getName() {
		return name;
	}

	public String getSiteName() {
		return siteName;
	}

	public String getAddress() {
		return address;
	}

	public String getPhoneNum() {
		return phoneNum;
	}
}
