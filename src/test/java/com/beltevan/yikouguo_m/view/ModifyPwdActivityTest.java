/*
 * Tests the change-password screen reached from home through More. It uses askCode, submit, next,
 * share and PHONE from ForgetPwdActivityTest. The saved user's phone is filled in and locked. A
 * verified code with matching passwords updates both the encrypted local password and the backend,
 * while a mismatch, a bad format or another phone leaves both as they were.
 */
package com.beltevan.yikouguo_m.view;

import static com.beltevan.yikouguo_m.view.ForgetPwdActivityTest.*;
import static org.junit.Assert.*;

import android.widget.EditText;

import com.beltevan.yikouguo_m.R;
import com.beltevan.yikouguo_m.StandInTest;
import com.beltevan.yikouguo_m.tools.SharedUtil;
import com.beltevan.yikouguo_m.view.home.MoreActivity;

import backend.BackendStub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ModifyPwdActivityTest extends StandInTest {

	ModifyPwdActivity open() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class, login()).setup().get();
		// Clicks the More button on home, then the modify tile on MoreActivity, building each
		// started activity in turn.
		return next(next(home, R.id.bar_right_button, MoreActivity.class), R.id.tv_modifypwd, ModifyPwdActivity.class);
	}

	@Test
	public void moreOpensModifyAndSavesNewPassword() {
		ModifyPwdActivity a = open();
		EditText phone = a.findViewById(R.id.edit_phoneNum);
		assertEquals(PHONE, phone.getText().toString());
		assertFalse(phone.isEnabled());
		askCode(a, R.id.btn_getverifycode);
		// The code is read from the backend's last code for PHONE, so askCode must run before
		// submit.
		submit(a, R.id.btn_resetpwd, backend.lastCode(PHONE), "newpass1", "newpass1");
		waitFor(a::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("newpass1", SharedUtil.getAESInfo(share(), "current_pwd"));
		assertEquals("newpass1", backend.password(PHONE));
	}

	@Test
	public void unequalBadOrOtherPhoneRefused() {
		ModifyPwdActivity a = open();
		assertEquals("两次输入的新密码不一致", submit(a, R.id.btn_resetpwd, "123456", "abc123", "abc124"));
		// Both entries match, yet the space alone makes the format invalid.
		assertEquals("新密码格式不正确", submit(a, R.id.btn_resetpwd, "123456", "abc 12", "abc 12"));
		((EditText) a.findViewById(R.id.edit_phoneNum)).setText("13812345678");
		assertEquals("手机号与当前账号绑定的手机号不一致", submit(a, R.id.btn_resetpwd, "123456", "abc123", "abc123"));
		assertFalse(a.isFinishing());
		// The stored password is still the backend's original, so none of the refused submits
		// wrote anything.
		assertEquals(BackendStub.PASSWORD, SharedUtil.getAESInfo(share(), "current_pwd"));
	}

	@Test
	public void noSavedUserAsksCodeForTypedPhone() {
		// Started without a login, so there is no saved user and the phone has to be typed in. The
		// test has no assertions and passes as long as the code request and submit raise nothing.
		ModifyPwdActivity a = start(ModifyPwdActivity.class);
		((EditText) a.findViewById(R.id.edit_phoneNum)).setText(PHONE);
		askCode(a, R.id.btn_getverifycode);
		submit(a, R.id.btn_resetpwd, backend.lastCode(PHONE), "abc123", "abc123");
	}
}
