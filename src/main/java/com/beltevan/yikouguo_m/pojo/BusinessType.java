/*
 * A serializable merchant type whose name is readable only through getName.
 */
package com.beltevan.yikouguo_m.pojo;

import java.io.Serializable;

/**
 * 商家类型
 */
public class BusinessType implements Serializable {
	private String name;

	public String getName() {
		return name;
	}
}
