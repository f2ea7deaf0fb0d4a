/*
 * Signs the user in with a phone number and password. Through the base hooks, initWidget builds
 * the form, restores the auto-login flag and fills both fields from encrypted user preferences. A
 * watcher on each field toggles that field's clear icon and enables the login button only while
 * both fields are non-empty. On submit, the input is validated and a request is sent. On success,
 * the returned openId is cached in memory and in preferences, user info is saved, and the message
 * service and main screen are started. Back posts the exit event, which finishes every registered
 * base activity, not just this one.
 */
package com.beltevan.yikouguo_m.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevan.yikouguo_m.R;
import com.beltevan.yikouguo_m.common.CommParam;
import com.beltevan.yikouguo_m.common.FinalVarible;
import com.beltevan.yikouguo_m.common.MHandler;
import com.beltevan.yikouguo_m.tools.AnimationUtil;
import com.beltevan.yikouguo_m.tools.DialogUtil;
import com.beltevan.yikouguo_m.tools.HelperUtil;
import com.beltevan.yikouguo_m.tools.SharedUtil;
import com.beltevan.yikouguo_m.tools.SystemUtil;
import com.beltevan.yikouguo_m.tools.Validator;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class LoginActivity extends BaseActivity {

	private static final String TAG = "LoginActivity";

	private EditText edit_username, edit_pwd;
	private ImageView img_deletename, img_deletepwd;
	private CheckBox cbox_autologin;

	private String username;// 用户名
	private String pwd;// 密码

	private Button btn_login;

	private SharedPreferences user_share;// 用户保存当前用户名密码
	private SharedPreferences base_share;// base共享参数
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Shown at creation when there is no network. Choosing the option with id 2 calls
		// SystemUtil.open_wifi, and any other id does nothing here.
		if (!SystemUtil.isNetworkConnected(this)) {// 无有效网络连接
			DialogUtil dialog = new DialogUtil(this);
			dialog.commonDialog2(2, null,
					getString(R.string.sure), getString(R.string.open_wifi),
					null, getString(R.string.no_wifi_prompt),
					new DialogUtil.DialogCallBack() {

						@Override
						public void resulthandlerI(int id) {
							if (id == 2) {// 打开网络
								// 打开网络连接
								SystemUtil.open_wifi(LoginActivity.this);
							}

						}
					});
		}
	}

	@Override
	public void initHeaderBar() {
		((TextView) findViewById(R.id.bar_title)).setText(R.string.login);
		findViewById(R.id.bar_left_button).setVisibility(View.GONE);
		findViewById(R.id.bar_right_button).setVisibility(View.GONE);
	}

	/*
	 * 初始化控件
	 */
	@Override
	public void initWidget() {
		setContentLayout(R.layout.activity_login);

		edit_username = (EditText) findViewById(R.id.edit_username);
		edit_pwd = (EditText) findViewById(R.id.edit_pwd);

		img_deletename = (ImageView) findViewById(R.id.img_deletename);
		img_deletepwd = (ImageView) findViewById(R.id.img_deletpwd);
		// Each field's clear icon is stored as its tag, so one watcher class can find the matching
		// icon.
		edit_username.setTag(img_deletename);
		edit_pwd.setTag(img_deletepwd);

		// Watchers are attached before initCache sets the saved text. The prefilled values
		// therefore already update the icons and the login button state.
		edit_pwd.addTextChangedListener(new MyTextWather(edit_pwd));
		edit_username.addTextChangedListener(new MyTextWather(edit_username));

		img_deletename.setOnClickListener(this);
		img_deletepwd.setOnClickListener(this);

		btn_login = (Button) findViewById(R.id.button_login);
		btn_login.setOnClickListener(this);

		base_share = getSharedPreferences(FinalVarible.BASE_SHARE, Context.MODE_PRIVATE);
		cbox_autologin = (CheckBox) findViewById(R.id.cb_isautologin);
		// Defaults to false when nothing is stored, and each toggle is written to preferences at
		// once.
		boolean isauto = base_share.getBoolean(FinalVarible.ISAUTOLOGIN, false);
		cbox_autologin.setChecked(isauto);
		cbox_autologin
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						SharedUtil.commitInfo(base_share, FinalVarible.ISAUTOLOGIN,
								isChecked);
					}
				});

		findViewById(R.id.tv_forget).setOnClickListener(this);

		initCache();
	}

	// 初始化缓存数据
	private void initCache() {
		// user_share is also used by the login callback to store openId and user info, so this
		// must run before any login request.
		user_share = getSharedPreferences(FinalVarible.USER_SHARE, Context.MODE_PRIVATE);
		username = SharedUtil.getAESInfo(user_share, FinalVarible.CURR_NAME);
		pwd = SharedUtil.getAESInfo(user_share, FinalVarible.CURR_PWD);
		edit_username.setText(username);
		edit_pwd.setText(pwd);
	}

	// 字符判断
	private boolean check_Input() {
		// The username only has to be non-empty. The password must be non-empty and then match 6
		// to 16 non-whitespace characters.
		if (!Validator.checkIsNull(this, edit_username,
				getString(R.string.gonghao))
				&& !Validator.checkIsNull(this, edit_pwd,
						getString(R.string.pwd))
				&& Validator.checkIsCorrect(this, edit_pwd, "^[^\\s]{6,16}$",
						getString(R.string.pwd))) {
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_deletename: // 删除用户名
			edit_username.setText("");
			break;
		case R.id.img_deletpwd: // 删除密码
			edit_pwd.setText("");
			break;
		case R.id.tv_forget: // 忘记密码页面
			Intent for_intent = new Intent(this, ForgetPwdActivity.class);
			AnimationUtil.startAnimation(this, for_intent,
					R.anim.transalte_right_in, R.anim.keep);
			break;
		case R.id.button_login: // 登录
			if (check_Input()) {
				method_login();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A non-zero result for request code 16, such as RESULT_OK (-1), closes login with
		// RESULT_OK. RESULT_CANCELED is 0 and is ignored.
		if (resultCode != 0) {
			switch (requestCode) {
			case 16:

				setResult(RESULT_OK);
				finish();

				break;
			}
		}
	}

	private void method_login() {
		// Kept in a field so the response callback can dismiss it.
		dialog = DialogUtil.loadingDialog(this, null, false);

		String usernameStr = edit_username.getText().toString().trim();
		// Final so the callback can save the password the user typed along with the user info.
		final String pwdStr = edit_pwd.getText().toString().trim();
		RequestParams params = new RequestParams();

		// 用户名+密码
		params.add("phoneNum", usernameStr);
		params.add("password", pwdStr);

		new MHandler(this, FinalVarible.GETURL_LOGIN, params,
				false, null, null, true,
				false, new MHandler.DataCallBack() {

					@Override
					public void returnMessage(Message message) {
						if (dialog != null) {
							dialog.dismiss();
						}
						switch (message.what) {
						// If the data is not valid JSON, the exception is only printed and the
						// service and main screen still start.
						case 0: // 成功
							Bundle bundle = message.getData();
							if (bundle != null) {
								String datainfo = bundle.getString("data");
								try {
									JSONObject jsonObject = new JSONObject(
											datainfo);
									if (jsonObject.has("openId")) {
										String openId = jsonObject.getString("openId");
										CommParam.getInstance().setUid(openId);
										SharedUtil.commitAESInfo(user_share,
												FinalVarible.OPENID, openId);
									}
									if (jsonObject.has("user")) {
										// The "user" value is turned back into a string before
										// HelperUtil stores it.
										String userinfo = jsonObject.get(
												"user").toString();
										if (userinfo != null
												&& !userinfo.equals("")) {
											HelperUtil.saveUserInfo(user_share,
													pwdStr, userinfo);
										}
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}

							}

							// 启动消息服务
							HelperUtil.startMsgService(LoginActivity.this);

							// 登录主页面
							HelperUtil.startMainActivity(LoginActivity.this);

							break;
						default:
							// On any failure code only the password is cleared, and the username
							// stays.
							edit_pwd.setText("");
							break;
						}
					}
				}, true);
	}

	/*
	 * 销毁
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		AnimationUtil.finishAnimation(LoginActivity.this, R.anim.keep,
				R.anim.transalte_bottom_out);

	}

	@Override
	public void onBackPressed() {
		// Does not call super. Posting "close" under the exit tag makes csuicideMyself finish this
		// and every other registered activity.
		EventBus.getDefault().post("close", FinalVarible.TAG_EXIT);
	}

	/*
	 * 监听输入框
	 */
	class MyTextWather implements TextWatcher {

		EditText editText;

		public MyTextWather(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// 获得editText关联的ImageView对象
			ImageView img = (ImageView) editText.getTag();

			// Trimmed, so a field holding only spaces counts as empty and hides its clear icon.
			if (!editText.getText().toString().trim().equals("")) {
				if (img != null)
					img.setVisibility(View.VISIBLE);
			} else {
				if (img != null)
					img.setVisibility(View.GONE);
			}

			// Both fields are checked whichever one changed, so clearing either field disables the
			// button.
			if (!edit_pwd.getText().toString().trim()
					.equals("")
					&& !edit_username.getText().toString().trim()
							.equals("")) {
				btn_login.setBackgroundResource(R.drawable.button_circle_theme);
				btn_login.setTextColor(getResources().getColor(R.color.white));
				btn_login.setEnabled(true);
			} else {
				btn_login.setBackgroundResource(R.drawable.button_grey);
				btn_login.setTextColor(getResources().getColor(R.color.theme_grey));
				btn_login.setEnabled(false);
			}
		}
	}
}
