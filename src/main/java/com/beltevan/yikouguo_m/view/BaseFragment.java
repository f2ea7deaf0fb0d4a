package com.beltevan.yikouguo_m.view;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.beltevan.yikouguo_m.common.CommParam;
import com.beltevan.yikouguo_m.common.FinalVarible;
import com.beltevan.yikouguo_m.tools.Logger;
import com.beltevan.yikouguo_m.tools.SharedUtil;

import org.simple.eventbus.EventBus;

/**
 * Base of the app's fragments: stays on the EventBus from onCreate until onDestroy, like
 * BaseActivity.
 */
public class BaseFragment extends Fragment {
	private static final String TAG = "BaseFragment";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.i(TAG, getClass().getSimpleName() + "-------------oncreate");
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.i(TAG, getClass().getSimpleName() + "-------------onDestroy");
		EventBus.getDefault().unregister(this);
	}

	/*
	 * 显示Toast
	 */
	public void showToast(String showinfo) {
		Toast.makeText(getActivity(), showinfo, Toast.LENGTH_SHORT).show();
	}

	/*
	 * 获取code
	 */
	public String getCode() {
		// Same as BaseActivity.getCode: the in-memory uid wins, otherwise the stored openId is
		// read and cached.
		String code = CommParam.getInstance().getUid();
		if (code == null) {
			SharedPreferences user_share = getActivity().getSharedPreferences(FinalVarible.USER_SHARE,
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
