/*
 * Resets a forgotten password over the network. Requesting a verification code first validates the
 * phone number and stores it. Confirming revalidates the phone, checks the code and both new
 * password fields, and then posts them. The code button's countdown is started by an EventBus
 * event with the TAG_TIMELIMIT tag, not directly by the click, and the timer is cancelled in
 * onDestroy. Every way of closing goes through the overridden finish, which plays the slide-out
 * animation.
 */
package com.beltevan.yikouguo_m.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beltevan.yikouguo_m.R;
import com.beltevan.yikouguo_m.common.FinalVarible;
import com.beltevan.yikouguo_m.common.MHandler;
import com.beltevan.yikouguo_m.tools.AnimationUtil;
import com.beltevan.yikouguo_m.tools.DialogUtil;
import com.beltevan.yikouguo_m.tools.ForbidCNTextWatcher;
import com.beltevan.yikouguo_m.tools.HttpMethodUtil;
import com.beltevan.yikouguo_m.tools.MyCount;
import com.beltevan.yikouguo_m.tools.SharedUtil;
import com.beltevan.yikouguo_m.tools.SystemUtil;
import com.beltevan.yikouguo_m.tools.Validator;
import com.loopj.android.http.RequestParams;

import org.simple.eventbus.Subscriber;

public class ForgetPwdActivity extends BaseActivity {

	private static final String TAG = "ForgetPWDActivity";

	private EditText edit_phonenum, edit_verifycode, edit_pwd, edit_pwd_repeat;
	private TextView text_title, tv_getverifycode;

	/**
	 * Set only when a code is requested and sent as the "phone" parameter on reset; it stays null
	 * if no code was requested in this instance.
	 */
	private String tel;

	private MyCount myCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initHeaderBar() {
		text_title = (TextView) findViewById(R.id.bar_title);
		text_title.setText(getString(R.string.forget_pwd));
		findViewById(R.id.bar_left_button).setOnClickListener(this);
		findViewById(R.id.bar_right_button).setVisibility(View.INVISIBLE);
	}

	@Override
	public void initWidget() {
		setContentLayout(R.layout.activity_forgetpwd);

		edit_phonenum = (EditText) findViewById(R.id.edit_phoneNum);

		edit_verifycode = (EditText) findViewById(R.id.edit_verifycode);
		tv_getverifycode = (TextView) findViewById(R.id.text_getverifycode);
		tv_getverifycode.setOnClickListener(this);

		edit_pwd = (EditText) findViewById(R.id.edit_new_pwd);
		edit_pwd.addTextChangedListener(new ForbidCNTextWatcher(this, edit_pwd));
		edit_pwd_repeat = (EditText) findViewById(R.id.edit_new_pwd_repeat);
		edit_pwd_repeat.addTextChangedListener(new ForbidCNTextWatcher(this,
				edit_pwd_repeat));

		findViewById(R.id.btn_sure).setOnClickListener(this);
	}

	/*
	 * 步骤二
	 */
	// 验证码+密码确定+密码再次确定
	private boolean checkALL_step2() {
		// The checks short-circuit, so only the first empty field among new password, code and
		// confirmation is reported. The two passwords must match after trimming, and the password
		// must then match a pattern of 6 to 16 non-whitespace characters. For example, "abcdef"
		// passes and "abc" fails.
		if (!Validator.checkIsNull(this, edit_pwd,
				getString(R.string.new_pwd))
				&& !Validator.checkIsNull(this, edit_verifycode,
						getString(R.string.verifycode))
				&& !Validator.checkIsNull(this, edit_pwd_repeat,
						getString(R.string.sure_pwd))) {

			String new1 = edit_pwd.getText().toString().trim();
			String new2 = edit_pwd_repeat.getText().toString().trim();
			if (new1.equals(new2)) {
				if (Validator.checkIsCorrect(this, edit_pwd, "^[^\\s]{6,16}$",
						getString(R.string.new_pwd))) {
					return true;
				}
			} else {
				showToast(getString(R.string.new_pwd_different));
			}
		}

		return false;
	}

	/*
	 * 重置密码
	 */
	private void method_resetPWD() {
		// 隐藏软键盘
		SystemUtil.hiddenKeyBord(this, edit_pwd);

		// 转菊花
		final Dialog dialog = DialogUtil.loadingDialog(this, null, false);

		// 重置密码
		String pwd = edit_pwd.getText().toString().trim();

		RequestParams params = new RequestParams();
		params.put("phoneNum", edit_phonenum.getText().toString().trim());
		params.put("phoneCode", edit_verifycode.getText().toString().trim());
		// getCode may give null here if no openId has been cached or stored yet.
		params.put("openId", getCode());
		params.put("newPass", pwd);
		params.add("phone", tel);
		new MHandler(this, FinalVarible.GETURL_MODIFYPWD, params,
				false, null, null, true,
				false, new MHandler.DataCallBack() {

					@Override
					public void returnMessage(Message message) {
						dialog.dismiss();
						// Only what == 0 is handled. The server message is shown, and the saved
						// current password is cleared so LoginActivity's initCache does not
						// prefill the old one. Then the screen closes. For any other code only the
						// spinner is dismissed.
						switch (message.what) {
						case 0: // 成功
							String msg = message.getData().getString("msg");
							showToast(msg);
							SharedPreferences user_share = getSharedPreferences(
									FinalVarible.USER_SHARE, Context.MODE_PRIVATE);
							SharedUtil.clearInfo(user_share, FinalVarible.CURR_PWD);
							finish();
							break;
						}
					}
				});
	}

	/*
	 * 判断数据
	 */
	// 手机号
	private boolean checkALL_step1() {
		// The field must be non-empty and match a pattern built from the prefixes 13, 15, 18, 17
		// and 14, each followed by nine digits, e.g. 13812345678.
		return !Validator.checkIsNull(this, edit_phonenum,
				getString(R.string.phonenum))
				&& Validator.checkIsCorrect(this, edit_phonenum,
						"^13\\d{9}|15\\d{9}|18\\d{9}|17\\d{9}|14[0-9]{9}$", getString(R.string.phonenum));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_getverifycode: // 验证码
			if (checkALL_step1()) {
				tel = edit_phonenum.getText().toString().trim();
				// The button's tag is passed with the number; the countdown's onFinish sets this
				// tag to 1.
				HttpMethodUtil.method_getverifyCode(this, tel, v.getTag());
			}
			break;
		case R.id.btn_sure:
			// The phone is checked again because the field stays editable after a code has been
			// requested.
			if (checkALL_step1() && checkALL_step2()) {
				method_resetPWD();
			}
			break;
		case R.id.bar_left_button: // 返回
			// Result code 0 is RESULT_CANCELED.
			setResult(0);
			finish();
			break;
		}

	}

	/*
	 * 验证码发送+倒计时
	 */
	@SuppressWarnings("unused")
	@Subscriber(tag = FinalVarible.TAG_TIMELIMIT)
	private void timeCountDown(String s) {
		// 倒计时
		tv_getverifycode.setClickable(false);
		tv_getverifycode.setTextColor(Color.GRAY);
		tv_getverifycode.setBackgroundResource(android.R.color.transparent);

		// Counts down 60 seconds in 1-second ticks on the code button after the button has been
		// made unclickable and greyed. When it ends, onFinish restores the theme text colour and
		// sets the tag to 1.
		myCount = new MyCount(this, 60 * 1000, 1000, tv_getverifycode) {
			public void onFinish() {
				super.onFinish();
				tv_getverifycode.setTextColor(getResources().getColor(
						R.color.themecolor_text));
				tv_getverifycode.setTag(1);
			};

		};
		myCount.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// myCount is null if no countdown event ever arrived, so it is cancelled only when it
		// exists.
		if (myCount != null) {
			myCount.cancel();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		// Because the animation is applied here, back, the header button and the success callback
		// all leave with the same slide transition.
		AnimationUtil.finishAnimation(ForgetPwdActivity.this,
				R.anim.transalte_left_in, R.anim.transalte_out_right);
	}
}
