package com.beltevan.yikouguo_m.pojo;

import java.io.Serializable;

/**
 * 定位坐标
 */
public class Location_Coords implements Serializable {
}
