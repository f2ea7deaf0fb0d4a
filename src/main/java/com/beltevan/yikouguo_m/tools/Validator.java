package com.beltevan.yikouguo_m.tools;

import android.content.Context;
import android.widget.EditText;
import android.widget.Toast;

import com.beltevan.yikouguo_m.R;

/**
 * 输入框校验
 */
public class Validator {

	/**
	 * 为空返回 true，并提示 "name不能为空"
	 */
	public static boolean checkIsNull(Context context, EditText edit, String name) {
		String text = edit.getText().toString().trim();
		if (text.length() == 0) {
			Toast.makeText(context, context.getString(R.string.tools_not_null, name),
					Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}

	/**
	 * The trimmed text must match the whole regex (String.matches), so "^a|b$" means "a" or "b".
	 * 不符合时提示 "name格式不正确" 并返回 false
	 */
	public static boolean checkIsCorrect(Context context, EditText edit, String regex, String name) {
		String text = edit.getText().toString().trim();
		if (text.matches(regex)) {
			return true;
		}
		Toast.makeText(context, context.getString(R.string.tools_format_wrong, name),
				Toast.LENGTH_SHORT).show();
		return false;
	}
}
