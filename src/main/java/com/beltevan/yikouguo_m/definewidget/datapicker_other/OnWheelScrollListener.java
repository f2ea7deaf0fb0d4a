package com.beltevan.yikouguo_m.definewidget.datapicker_other;

/**
 * Wheel scrolled listener interface.
 */
public interface OnWheelScrollListener {
    /**
     * 开始滚动时回调
     * @param wheel 
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * 结束滚动时回调
     * @param wheel 
     */
    void onScrollingFinished(WheelView wheel);
}
