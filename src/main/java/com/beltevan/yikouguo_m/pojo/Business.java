/*
 * A serializable merchant record with public fields, including its type and delivery window.
 */
package com.beltevan.yikouguo_m.pojo;

import java.io.Serializable;

/**
 * 商家信息
 */
public class Business implements Serializable {
	public String id;
	public String name;
	public String address;
	public String icoPath;
	public BusinessType businessType;
	/** 人均消费 */
	public int consumptionLevel;
	/** 配送时间，如 "09:00" */
	public String deliveryStartTime;
	/**
	 * Uses the same time format as deliveryStartTime.
	 */
	public String deliveryEndTime;
	/** 折扣 0..100：85 即 8.5折，100 不打折 */
	public float discount;
	/** 好评率 0..100 */
	public float favourableComment;
}
