/*
 * Reports screen-on and screen-off broadcasts to one listener through a receiver registered at
 * runtime on the given Context. requestScreenStateUpdate registers the receiver once, and later
 * calls only replace the listener. stopScreenStateUpdate unregisters the receiver and drops the
 * listener, so each start should be paired with a stop before the Context goes away.
 */
package com.beltevan.yikouguo_m.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 屏幕开关监听
 */
public class ScreenObservice {

	private Context context;
	private ScreenBroadcastReceiver receiver;
	private ScreenStateListener listener;

	public ScreenObservice(Context context) {
		this.context = context;
	}

	/**
	 * 开始监听屏幕亮/灭
	 */
	public void requestScreenStateUpdate(ScreenStateListener listener) {
		this.listener = listener;
		// The null check prevents a second registration when only the listener is swapped.
		if (receiver == null) {
			receiver = new ScreenBroadcastReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			context.registerReceiver(receiver, filter);
		}
	}

	/**
	 * 停止监听
	 */
	public void stopScreenStateUpdate() {
		if (receiver != null) {
			// Clearing the field lets a later request register again and makes a repeated stop do
			// nothing.
			context.unregisterReceiver(receiver);
			receiver = null;
		}
		listener = null;
	}

	private class ScreenBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// With no listener set, the broadcast is ignored.
			if (listener == null) {
				return;
			}
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				listener.onScreenOn();
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				listener.onScreenOff();
			}
		}
	}

	public interface ScreenStateListener {
		void onScreenOn();

		void onScreenOff();
	}
}
