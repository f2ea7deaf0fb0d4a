/*
 * Provides a shared activity shell. onCreate sets a base layout holding a header bar and a content
 * container, registers the activity on the default EventBus, and then calls the initHeaderBar and
 * initWidget hooks that subclasses override. Subclasses call setContentLayout from initWidget to
 * put their own layout inside the container. Each instance is unregistered in onDestroy, and while
 * registered it finishes itself when a String event with the exit tag is posted. getCode reads the
 * user id from an in-memory holder and falls back to encrypted preferences.
 */
package com.beltevan.yikouguo_m.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.beltevan.yikouguo_m.R;
import com.beltevan.yikouguo_m.common.CommParam;
import com.beltevan.yikouguo_m.common.FinalVarible;
import com.beltevan.yikouguo_m.tools.Logger;
import com.beltevan.yikouguo_m.tools.SharedUtil;
import com.beltevan.yikouguo_m.tools.SystemUtil;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class BaseActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "BaseActivity";
	@SuppressWarnings("unused")
	private String code;

	private LinearLayout ly_content;
	private View contentView;

	private boolean netconnect = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.i(TAG, getClass().getSimpleName() + "-------------oncreate");
		setContentView(R.layout.activity_base);
		// Registration is paired with the unregister in onDestroy and lets csuicideMyself receive
		// exit events while this screen is alive.
		EventBus.getDefault().register(this);

		// Looked up before the hooks below, so setContentLayout called from a subclass's
		// initWidget finds a non-null container.
		ly_content = (LinearLayout) findViewById(R.id.ly_content);
		netconnect = SystemUtil.isNetworkConnected(this);

		// 初始化头部
		initHeaderBar();
		// 初始化控件
		initWidget();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void initHeaderBar() {

	}

	public void initWidget() {

	}

	/**
	 * Inflates without a parent, so MATCH_PARENT params are set by hand before the view is
	 * attached; if the container is missing, the view is inflated but never added.
	 */
	public void setContentLayout(int resLayoutId) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(resLayoutId, null);

		// 设置视图布局
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		contentView.setLayoutParams(lp);

		// 添加contentView
		if (ly_content != null) {
			ly_content.addView(contentView);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.i(TAG, getClass().getSimpleName() + "-------------onDestroy");
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View v) {
		Logger.i(TAG, getClass().getSimpleName() + "-------------onClick");

	}

	@Override
	public void onBackPressed() {
		Logger.i(TAG, getClass().getSimpleName() + "-------------onBackPressed");
		super.onBackPressed();
	}

	/**
	 * Any String posted under the exit tag finishes this activity, so one post closes every
	 * registered screen at once.
	 */
	@Subscriber(tag = FinalVarible.TAG_EXIT)
	public void csuicideMyself(String msg) {
		Logger.i(TAG, getClass().getSimpleName() + "--------csuicideMyself");
		finish();
	}

	/*
	 * 显示Toast
	 */
	public void showToast(String showinfo) {
		Toast.makeText(this, showinfo, Toast.LENGTH_SHORT).show();
	}

	/*
	 * 获取code
	 */
	public String getCode() {
		// Returns the cached uid when there is one. Otherwise it reads the stored OPENID from
		// encrypted preferences and, if that value is non-empty, caches it back so later calls
		// skip the read. If neither source has a value it returns null.
		String code = CommParam.getInstance().getUid();
		if (code == null) {
			SharedPreferences user_share = getSharedPreferences(FinalVarible.USER_SHARE,
					Context.MODE_PRIVATE);
			String detail = SharedUtil.getAESInfo(user_share, FinalVarible.OPENID);
			if (!detail.equals("")) {
				code = detail;
				CommParam.getInstance().setUid(code);
			}
		}
		return code;
	}
}
