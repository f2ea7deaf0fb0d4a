package com.beltevan.yikouguo_m.tools;

import android.app.Activity;
import android.content.Intent;

/**
 * 页面切换动画
 */
public class AnimationUtil {

	/**
	 * 打开页面并设置进出动画
	 */
	public static void startAnimation(Activity activity, Intent intent, int enterAnim, int exitAnim) {
		activity.startActivity(intent);
		activity.overridePendingTransition(enterAnim, exitAnim);
	}

	/**
	 * Only sets the transition; callers call it from their own finish() right after
	 * super.finish(), so it must not call finish() itself.
	 */
	public static void finishAnimation(Activity activity, int enterAnim, int exitAnim) {
		activity.overridePendingTransition(enterAnim, exitAnim);
	}
}
