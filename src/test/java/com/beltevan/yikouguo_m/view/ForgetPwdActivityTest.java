/*
 * Tests the forgotten-password screen opened from the login screen. It covers asking BackendStub
 * for a verification code, the 60 s countdown on the code button, local checks on phone and
 * password, and the reset itself. open goes from login to this screen and fills in the phone.
 * askCode starts the countdown. submit fills in the code and both passwords and returns the latest
 * toast text right away.
 */
package com.beltevan.yikouguo_m.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import com.beltevan.yikouguo_m.R;
import com.beltevan.yikouguo_m.StandInTest;

import backend.BackendStub;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class ForgetPwdActivityTest extends StandInTest {
	static final String PHONE = BackendStub.PHONE;

	/**
	 * Clicks the button and checks that the started intent targets screen. It then builds that
	 * screen from the intent, so the intent's extras reach it.
	 */
	static <T extends Activity> T next(Activity from, int button, Class<T> screen) {
		from.findViewById(button).performClick();
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(screen, i).setup().get();
	}

	/** Asks a code; the countdown must start on the button. */
	static TextView askCode(Activity a, int button) {
		TextView b = a.findViewById(button);
		b.performClick();
		// The button becomes unclickable once the server has answered and the countdown has begun.
		waitFor(() -> !b.isClickable());
		assertEquals("60秒", b.getText().toString());
		assertEquals(Color.GRAY, b.getCurrentTextColor());
		return b;
	}

	static String submit(Activity a, int button, String code, String pwd, String pwd2) {
		((EditText) a.findViewById(R.id.edit_verifycode)).setText(code);
		((EditText) a.findViewById(R.id.edit_new_pwd)).setText(pwd);
		((EditText) a.findViewById(R.id.edit_new_pwd_repeat)).setText(pwd2);
		a.findViewById(button).performClick();
		// Read right after the click, so it reflects local checks only; server answers need
		// waitFor.
		return ShadowToast.getTextOfLatestToast();
	}

	static SharedPreferences share() {
		// The preferences file where the app keeps the user's saved data. Mode 0 is private.
		return RuntimeEnvironment.getApplication().getSharedPreferences("user_share", 0);
	}

	ForgetPwdActivity open(String phone) {
		ForgetPwdActivity a = next(start(LoginActivity.class), R.id.tv_forget, ForgetPwdActivity.class);
		((EditText) a.findViewById(R.id.edit_phoneNum)).setText(phone);
		return a;
	}

	@Test
	public void forgetFromLoginResetsPassword() {
		// A saved password that a successful reset must remove.
		share().edit().putString("current_pwd", "x").commit();
		ForgetPwdActivity a = open(PHONE);
		assertEquals("忘记密码", ((TextView) a.findViewById(R.id.bar_title)).getText().toString());
		askCode(a, R.id.text_getverifycode);
		// Uses the code BackendStub recorded for this phone.
		submit(a, R.id.btn_sure, backend.lastCode(PHONE), "abcdefgh12345678", "abcdefgh12345678");
		waitFor(a::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertFalse(share().contains("current_pwd"));
		assertEquals("abcdefgh12345678", backend.password(PHONE));
	}

	@Test
	public void phoneAndPasswordRulesSendNothing() {
		ForgetPwdActivity a = open("");
		// Both an empty phone and this 11-digit number are rejected before any code request.
		for (String p : new String[] {"", "12345678901"}) {
			((EditText) a.findViewById(R.id.edit_phoneNum)).setText(p);
			a.findViewById(R.id.text_getverifycode).performClick();
			assertEquals(p.isEmpty() ? "手机号不能为空" : "手机号格式不正确", ShadowToast.getTextOfLatestToast());
		}
		// Neither attempt reached BackendStub.
		assertNull(backend.lastCode(PHONE));
		((EditText) a.findViewById(R.id.edit_phoneNum)).setText(PHONE);
		// Five characters fail the format check. abc123 passes it, so the mismatch is what gets
		// reported.
		assertEquals("新密码格式不正确", submit(a, R.id.btn_sure, "123456", "12345", "12345"));
		assertEquals("两次输入的新密码不一致", submit(a, R.id.btn_sure, "123456", "abc123", "abc124"));
		assertFalse(a.isFinishing());
	}

	@Test
	public void wrongCodeShowsServerMessage() {
		share().edit().putString("current_pwd", "x").commit();
		ForgetPwdActivity a = open(PHONE);
		askCode(a, R.id.text_getverifycode);
		// Picks a code certain to differ from the one that was sent.
		String wrong = backend.lastCode(PHONE).equals("000000") ? "111111" : "000000";
		submit(a, R.id.btn_sure, wrong, "abc123", "abc123");
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		// A refused reset keeps the saved password both locally and on the server.
		assertTrue(share().contains("current_pwd"));
		assertEquals(BackendStub.PASSWORD, backend.password(PHONE));
	}

	@Test
	public void countdownEndRestoresButton() {
		ForgetPwdActivity a = open(PHONE);
		TextView b = askCode(a, R.id.text_getverifycode);
		// At 59 s the countdown is still running. The 60th second restores the text, clickability
		// and theme color, after which a new code can be requested.
		ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(59));
		assertFalse(b.isClickable());
		ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(1));
		assertEquals("获取验证码", b.getText().toString());
		assertTrue(b.isClickable());
		assertEquals(a.getColor(R.color.themecolor_text), b.getCurrentTextColor());
		askCode(a, R.id.text_getverifycode);
	}
}
