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
import com.beltevan.yikouguo_m.pojo.User;
import com.beltevan.yikouguo_m.tools.AnimationUtil;
import com.beltevan.yikouguo_m.tools.DialogUtil;
import com.beltevan.yikouguo_m.tools.ForbidCNTextWatcher;
import com.beltevan.yikouguo_m.tools.HelperUtil;
import com.beltevan.yikouguo_m.tools.HttpMethodUtil;
import com.beltevan.yikouguo_m.tools.MyCount;
import com.beltevan.yikouguo_m.tools.SharedUtil;
import com.beltevan.yikouguo_m.tools.Validator;
import com.loopj.android.http.RequestParams;

import org.simple.eventbus.Subscriber;

/**
 * 修改密码
 * 
 */
public class ModifyPwdActivity extends BaseActivity  implements View.OnClickListener{
	
	private static final String TAG = "ForgetPWDActivity";
	private EditText edit_verifycode,edit_phonenum,edit_newpwd,edit_newpwd_repeat;
	private TextView tv_getverifycode;
	private User userInfo;
	private MyCount myCount;
	private String tel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void initHeaderBar() {
		((TextView)findViewById(R.id.bar_title)).setText(R.string.reset_pwd);
		findViewById(R.id.bar_left_button).setOnClickListener(this);
		findViewById(R.id.bar_right_button).setVisibility(View.GONE);
	}
	
	@Override
	public void initWidget() 
	{
		setContentLayout(R.layout.activity_modifypwd);
		edit_verifycode=(EditText)findViewById(R.id.edit_verifycode);
		edit_phonenum=(EditText)findViewById(R.id.edit_phoneNum);
		edit_newpwd=(EditText)findViewById(R.id.edit_new_pwd);
		edit_newpwd.addTextChangedListener(new ForbidCNTextWatcher(ModifyPwdActivity.this, edit_newpwd));
		edit_newpwd_repeat=(EditText)findViewById(R.id.edit_new_pwd_repeat);
		edit_newpwd_repeat.addTextChangedListener(new ForbidCNTextWatcher(ModifyPwdActivity.this, edit_newpwd_repeat));
		tv_getverifycode=(TextView)findViewById(R.id.btn_getverifycode);
		tv_getverifycode.setOnClickListener(this);
		findViewById(R.id.btn_resetpwd).setOnClickListener(this);
		userInfo=HelperUtil.getUserInfo(ModifyPwdActivity.this);
		if(userInfo!=null){
			edit_phonenum.setText(userInfo.getPhoneNum());
			edit_phonenum.setEnabled(false);
		}
	}
	
	
	/**
	 * 检查所有项是否都含规则
	 * @return
	 */
	private boolean checkALL() {
		if (Validator.checkIsNull(this, edit_phonenum, getString(R.string.phonenum))
				|| Validator.checkIsNull(this, edit_newpwd, getString(R.string.new_pwd))
				|| Validator.checkIsNull(this, edit_verifycode, getString(R.string.verifycode))
				|| Validator.checkIsNull(this, edit_newpwd_repeat, getString(R.string.sure_pwd))) {
			return false;
		}
		String pwd=edit_newpwd.getText().toString().trim();
		String pwd2=edit_newpwd_repeat.getText().toString().trim();
		if(!pwd.equals(pwd2)){
			showToast(getString(R.string.new_pwd_different));
			return false;
		}
		// 是否输入正确
		String reg = "^[^\\s]{6,16}$";
		if (Validator.checkIsCorrect(this, edit_newpwd, reg,
				getString(R.string.new_pwd))) {
			return true;
		}
		return false;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_getverifycode:
			if(checkALL_step1()){
				tel = edit_phonenum.getText().toString().trim();
				HttpMethodUtil.method_getverifyCode(this, tel, v.getTag());
			}
			break;
		case R.id.btn_resetpwd:
			if(checkALL()){
				tel = edit_phonenum.getText().toString().trim();
				if(userInfo==null||tel.equals(userInfo.getPhoneNum())){
					method_modifyPWD();
				}else{
					showToast(getString(R.string.phome_diff));
				}
			}
			break;
		case R.id.bar_left_button:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 检查第一项是否都含规则
	 * @return
	 */
	private boolean checkALL_step1() {
		if (Validator.checkIsNull(this, edit_phonenum, getString(R.string.phonenum))) {
			return false;
		}
		// 是否输入正确
		String reg = "^13\\d{9}|15\\d{9}|18\\d{9}|17\\d{9}|14[0-9]{9}$";
		if (Validator.checkIsCorrect(this, edit_phonenum, reg,
				getString(R.string.phonenum))) {
			return true;
		}
		return false;
	}
	
	
	private void method_modifyPWD() {
		final Dialog dialog = DialogUtil.loadingDialog(this, null, false);
		RequestParams params=new RequestParams();
		String pwd=edit_newpwd.getText().toString().trim();
		if(userInfo!=null){
			params.put("phoneNum", userInfo.getPhoneNum());
		}
		params.put("phoneCode", edit_verifycode.getText().toString().trim());
		params.put("openId", getCode());
		params.put("newPass", pwd);
		new MHandler(ModifyPwdActivity.this,FinalVarible.GETURL_MODIFYPWD,params,false, null,null, true, false, new MHandler.DataCallBack() {
			
			@Override
			public void returnMessage(Message msg) {
				dialog.dismiss();
				switch (msg.what) {
				case 0:
					Bundle bundle = msg.getData();
					if(bundle!=null){
						String info = bundle.getString("msg");
						if(info!=null&&!info.equals("")&&!info.equals("null")){
							showToast(info);
						}
					}
					
					
					SharedPreferences share = ModifyPwdActivity.this.getSharedPreferences(FinalVarible.USER_SHARE, Context.MODE_PRIVATE);
					SharedUtil.commitAESInfo(share,FinalVarible.CURR_PWD,edit_newpwd.getText().toString().trim());
					finish();
					break;
				default:
					break;
				}
				
			}
		},true);
	}
	
	/**
	 * 验证码发送后倒计时
	 * @param str
	 */
	@Subscriber(tag = FinalVarible.TAG_TIMELIMIT)
	private void timeCountDown(String str) {
		tv_getverifycode.setClickable(false);
		tv_getverifycode.setTextColor(Color.GRAY);
		tv_getverifycode.setBackgroundResource(android.R.color.transparent);
		myCount = new MyCount(this, 60000, 1000,tv_getverifycode){
			@Override
			public void onFinish() {
				super.onFinish();
				tv_getverifycode.setTextColor(getResources().getColor(R.color.themecolor_text));
				tv_getverifycode.setTag(1);
			}
		};
		myCount.start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(myCount!=null){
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
		AnimationUtil.finishAnimation(this, R.anim.transalte_left_in,
				R.anim.transalte_out_right);
	}
	
}
