/*
 * A CountDownTimer that writes the remaining whole seconds into a TextView on each tick, then
 * restores the text captured at construction when it finishes.
 */
package com.beltevan.yikouguo_m.tools;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.beltevan.yikouguo_m.R;

/**
 * 验证码倒计时：按钮上显示剩余秒数，结束后恢复原文字并可再次点击
 */
public class MyCount extends CountDownTimer {

	private Context context;
	private TextView textView;
	private CharSequence oldText;

	public MyCount(Context context, long millisInFuture, long countDownInterval, TextView textView) {
		super(millisInFuture, countDownInterval);
		this.context = context;
		this.textView = textView;
		// Captured once, so onFinish overwrites any text set on the view after construction.
		this.oldText = textView.getText();
	}

	/**
	 * Seconds round up, e.g. 59001 ms gives (59001 + 999) / 1000 = 60, and 1 ms gives 1.
	 */
	@Override
	public void onTick(long millisUntilFinished) {
		// 向上取整：首次显示60秒，最后一秒显示1秒而不是0秒
		textView.setText(context.getString(R.string.tools_count_second,
				(int) ((millisUntilFinished + 999) / 1000)));
	}

	@Override
	public void onFinish() {
		textView.setText(oldText);
		// Clicking is only re-enabled here; nothing in this class disables it.
		textView.setClickable(true);
	}
}
