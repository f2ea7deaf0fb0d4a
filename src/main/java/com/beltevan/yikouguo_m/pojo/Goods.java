/*
 * Serializable product record holding price, discount price, flags and icon path, plus a selected
 * quantity that starts at 0 and is changed only through getNum and setNum.
 */
package com.beltevan.yikouguo_m.pojo;

import java.io.Serializable;

public class Goods implements Serializable {
    public String id;
    public String name;
    public float money;
    public float discountMoney;
    public String introduce;
    public boolean recommend;
    public boolean discount;
    public String icoPath;
    private int selectNum = 0;
    public int getNum() {
        return selectNum;
    }

    public void setNum(int num) {
        this.selectNum = num;
    }
}
