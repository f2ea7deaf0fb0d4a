package com.beltevan.yikouguo_m.definewidget.datapicker_other;

/**
 * Wheel adapter interface
 */
public interface WheelAdapter {

    /**
     * 获取条目个数
     * @return 条目个数
     */
    int getItemsCount();
    
    /**
     * 获取条目
     * @param index the item index
     * @return the wheel item text
     */
    String getItem(int index);
    
    /**
     * 获取最大的长度
     * @return the maximum length of wheel item text
     */
    int getMaximumLength();
}
