/*
 * Shows toasts with a custom dark rounded layout, anchored at the bottom of the screen. The
 * vertical offset is read once from a default Toast so that custom toasts sit where standard ones
 * would.
 */
package com.beltevan.yikouguo_m.definewidget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.beltevan.yikouguo_m.R;

/**
 * 自己定制toast
 *
 */
public class ToastView {
	private LayoutInflater inflater;
	private Context context;
	private int y;

	public ToastView(Context context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		// This toast is never shown. It exists only to read the platform's default Y offset.
		Toast toast = Toast.makeText(context, "", 100);
		y = toast.getYOffset();
	}
	
	/**
	 * Builds a new Toast on each call. tag is passed as the toast duration, so it should be a
	 * Toast duration value such as LENGTH_SHORT or LENGTH_LONG.
	 */
	public void initToast(String content, int tag){
		View toastRoot = inflater.inflate(R.layout.toast, null);
		TextView mess = (TextView) toastRoot.findViewById(R.id.message);
		mess.setText(content);
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.BOTTOM, 0, y);
		toast.setDuration(tag);	
		toast.setView(toastRoot);
		toastRoot.setBackgroundResource(R.drawable.circus_rectangle_dark);
		toast.show();
	}
	
	/**
	 * Same as the String overload, but id is a string resource that the TextView resolves itself.
	 */
	public void initToast(int id, int tag){
		View toastRoot = inflater.inflate(R.layout.toast, null);
		TextView mess = (TextView) toastRoot.findViewById(R.id.message);
		mess.setText(id);
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.BOTTOM, 0, y);
		toast.setDuration(tag);	
		toast.setView(toastRoot);
		toastRoot.setBackgroundResource(R.drawable.circus_rectangle_dark);
		toast.show();
	}

}
