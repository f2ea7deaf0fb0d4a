/*
 * Builds and shows the app's dialogs: a static, title-less spinner dialog, and two-button alert
 * dialogs tied to one Activity that report each click to a DialogCallBack as 1 or 2. A dialog is
 * shown at once unless its Activity is already finishing, and it is returned either way so the
 * caller can dismiss it. showInfoExit reuses commonDialog2 and turns the confirm choice into an
 * "exit" event on the default EventBus under FinalVarible.TAG_EXIT.
 */
package com.beltevan.yikouguo_m.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.beltevan.yikouguo_m.R;
import com.beltevan.yikouguo_m.common.FinalVarible;

import org.simple.eventbus.EventBus;

/**
 * 对话框工具
 */
public class DialogUtil {

	/**
	 * Used by commonDialog2 and showInfoExit to build their dialogs, read their strings and decide
	 * whether to show them.
	 */
	private Activity activity;

	public DialogUtil(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 转菊花：已显示的加载对话框（只显示进度圈）
	 */
	public static Dialog loadingDialog(Context context, String msg, boolean cancelable) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		int padding = SystemUtil.dip2px(context, 16);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(context));
		dialog.setContentView(layout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// getWindow can be null, so the transparent background is set only when a window exists;
		// it leaves just the padded spinner visible.
		if (dialog.getWindow() != null) {
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		dialog.setCancelable(cancelable);
		// Touching outside never dismisses the spinner; the cancelable flag alone decides whether
		// back cancels it.
		dialog.setCanceledOnTouchOutside(false);
		// A non-Activity context is always shown; a finishing Activity is skipped because showing
		// a dialog on it can fail with a bad window token.
		if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
			dialog.show();
		}
		return dialog;
	}

	/**
	 * 通用对话框
	 * 
	 * @param buttons 未使用（调用者都传 2：两个按钮）
	 * @param title   标题，null 不显示
	 * @param button1 回调 1 (BUTTON_NEGATIVE, 左边)
	 * @param button2 回调 2 (BUTTON_POSITIVE, 右边)
	 * @param unused  未使用
	 * @param content 内容
	 */
	public Dialog commonDialog2(int buttons, String title, String button1, String button2,
			String unused, String content, final DialogCallBack callBack) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setMessage(content);
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Dismissed before the callback runs, so the callback sees the dialog already
				// closed.
				dialog.dismiss();
				if (callBack != null) {
					// The left (negative) button reports 1 and the right (positive) one reports 2;
					// any other which value would also report 2, but no third button is set.
					callBack.resulthandlerI(which == DialogInterface.BUTTON_NEGATIVE ? 1 : 2);
				}
			}
		};
		builder.setNegativeButton(button1, listener);
		builder.setPositiveButton(button2, listener);
		AlertDialog dialog = builder.create();
		// On a finishing Activity the dialog is built but not shown, and the unshown dialog is
		// still returned.
		if (!activity.isFinishing()) {
			dialog.show();
		}
		return dialog;
	}

	/**
	 * 退出确认，确定后发送 "exit"
	 */
	public void showInfoExit() {
		commonDialog2(2, null, activity.getString(R.string.cancel), activity.getString(R.string.sure),
				null, activity.getString(R.string.tools_exit_prompt), new DialogCallBack() {
					@Override
					public void resulthandlerI(int id) {
						// 2 is the right-hand "sure" button; 1 (cancel) does nothing.
						if (id == 2) {
							EventBus.getDefault().post("exit", FinalVarible.TAG_EXIT);
						}
					}
				});
	}

	/**
	 * commonDialog2 calls this with 1 for the left button or 2 for the right one.
	 */
	public interface DialogCallBack {
		void resulthandlerI(int id);
	}
}
