package com.beltevan.yikouguo_m.tools;

import android.os.Message;

/**
 * 处理其它线程发过来的消息
 * 
 * 
 */
public interface OnFunctionListener {

	/**
	 * 处理handler的message
	 * 
	 * @param msg
	 */
	public void processMessage(Message msg);

}
