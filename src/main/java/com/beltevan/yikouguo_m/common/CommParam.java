/*
 * Holds session-wide values in one shared object that any caller reaches through getInstance. The
 * values are the user id, map location, user info, business, and a general-purpose temporary
 * object. Callers store a value with a setter and later read it back with the matching getter from
 * any screen. Each field stays null until something sets it.
 */
package com.beltevan.yikouguo_m.common;

import com.beltevan.yikouguo_m.pojo.Business;
import com.beltevan.yikouguo_m.pojo.Location_Coords;
import com.beltevan.yikouguo_m.pojo.User;

/**
 * 一些可能使用公有参数的变量
 *
 */
public class CommParam {
	/**
	 * Filled on the first getInstance call; it stays null until then.
	 */
	public static CommParam instance;

	private String uid;
	private Location_Coords mapLocation;
	private User userInfo;
	private Object tempObjec;
	private Business business;

	private CommParam(){
	}

	/**
	 * Discription :CommParam工厂
	 */
	public static CommParam getInstance(){
		if(null == instance){
			instance = new CommParam();
		}
		return instance;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public Location_Coords getMapLocation() {
		return mapLocation;
	}

	public void setMapLocation(Location_Coords mapLocation) {
		this.mapLocation = mapLocation;
	}

	public User getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(User userInfo) {
		this.userInfo = userInfo;
	}

	public Object getTempObjec() {
		return tempObjec;
	}

	public void setTempObjec(Object tempObjec) {
		this.tempObjec = tempObjec;
	}

    public Business getBusiness() {
        return business;
    }

    public void setBusiness(Business business) {
        this.business = business;
    }
}
