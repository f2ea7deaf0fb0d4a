/*
 * Shows one Order_PartFragment of type 4 in the ly_content container under the new-order title. It
 * clears the app's notifications on create. The back button closes the screen with the same slide
 * animations as the other order screens.
 */
package com.beltevan.yikouguo_m.view.home;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.beltevan.yikouguo_m.R;
import com.beltevan.yikouguo_m.tools.AnimationUtil;
import com.beltevan.yikouguo_m.view.BaseActivity;
import com.beltevan.yikouguo_m.view.order.Order_PartFragment;

import java.util.HashMap;

public class NewOrderActivity extends BaseActivity implements OnClickListener {
	private Activity mActivity;
	private static final String TAG = "NewOrderActivity";
	private FragmentTransaction transaction;
	private FragmentManager fragmentManager;

	private HashMap<Integer, Fragment> fview = new HashMap<Integer, Fragment>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 清除通知栏通知
		NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		// cancelAll removes every notification this app has posted.
		nm.cancelAll();
	}

	public void initHeaderBar() {
		((TextView) findViewById(R.id.bar_title)).setText(R.string.new_order);
		findViewById(R.id.bar_left_button).setOnClickListener(this);
		findViewById(R.id.bar_right_button).setVisibility(View.GONE);
	}

	public void initWidget() {
		fragmentManager = getFragmentManager();
		transaction = fragmentManager.beginTransaction();
		// Built on every call, but only added when no fragment is found in the container.
		Order_PartFragment order_partFragment = new Order_PartFragment(4);
		// A fragment restored with a recreated activity is kept, with its type given back; else the new one is added.
		Fragment restored = fragmentManager.findFragmentById(R.id.ly_content);
		if (restored != null)
			((Order_PartFragment) restored).setType(4);
		else
			transaction.add(R.id.ly_content, order_partFragment);
		// The transaction is empty when a restored fragment was kept; commitAllowingStateLoss does
		// not throw if the state is already saved.
		transaction.commitAllowingStateLoss();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_left_button:
			this.finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Gives the closing screen these two animations in place of the default transition.
		AnimationUtil.finishAnimation(this, R.anim.transalte_left_in,
				R.anim.transalte_out_right);
	}

}
