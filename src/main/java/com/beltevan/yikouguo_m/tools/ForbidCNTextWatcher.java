/*
 * Strips characters in the CJK range U+4E00 to U+9FA5 from an EditText as soon as its text
 * changes, and keeps the cursor inside what remains.
 */
package com.beltevan.yikouguo_m.tools;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 禁止输入中文（密码框）
 */
public class ForbidCNTextWatcher implements TextWatcher {

	private EditText editText;
	// 删除中文时会再次触发 afterTextChanged，用它避免递归
	private boolean changing = false;

	/**
	 * context is not stored; only the EditText is kept, for the cursor check.
	 */
	public ForbidCNTextWatcher(Context context, EditText editText) {
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (changing) {
			return;
		}
		boolean removed = false;
		changing = true;
		// Deleting in the Editable itself keeps the cursor where it was, minus the removed chars.
		for (int i = s.length() - 1; i >= 0; i--) {
			char c = s.charAt(i);
			if (c >= '\u4e00' && c <= '\u9fa5') {
				s.delete(i, i + 1);
				removed = true;
			}
		}
		changing = false;
		if (removed) {
			int sel = editText.getSelectionEnd();
			// The cursor moves only when its end lies outside the shortened text, such as -1 or
			// past the new length; it then goes to the end.
			if (sel < 0 || sel > s.length()) {
				editText.setSelection(s.length());
			}
		}
	}
}
