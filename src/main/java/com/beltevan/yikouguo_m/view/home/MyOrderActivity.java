/*
 * Hosts the order screens as four tabs, each an Order_PartFragment whose type is the tab's index.
 * Each fragment is kept in fview under that index and added with the index as its tag. A tab tap
 * hides every fragment in fview and shows the chosen one, creating it on first use, so each tab is
 * built once and then kept. onCreate sets the layout, runs header and tab setup, then clears the
 * app's notifications.
 */
package com.beltevan.yikouguo_m.view.home;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioButton;
import android.widget.TextView;

import com.beltevan.yikouguo_m.R;
import com.beltevan.yikouguo_m.tools.AnimationUtil;
import com.beltevan.yikouguo_m.view.order.Order_PartFragment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MyOrderActivity extends FragmentActivity implements OnClickListener {
	private Activity mActivity;
	private static final String TAG = "MyOrderActivity";
	private FragmentTransaction transaction;
	private FragmentManager fragmentManager;

	private HashMap<Integer, Fragment> fview = new HashMap<Integer, Fragment>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myorder);
		initHeaderBar();
		initWidget();
		// 清除通知栏通知
		NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		// cancelAll removes every notification this app has posted.
		nm.cancelAll();
	}

	public void initHeaderBar() {
		((TextView) findViewById(R.id.bar_title)).setText(R.string.ordermanage);
		findViewById(R.id.bar_left_button).setOnClickListener(this);
		findViewById(R.id.bar_right_button).setVisibility(View.GONE);
	}

	public void initWidget() {

		// Each button's tag is the index used as fview key, fragment tag and fragment type:
		// radio_order_sended 0, radio_order_finish 1, radio_oder_tuikuan 2, radio_order_all 3.
		RadioButton tab2 = (RadioButton) findViewById(R.id.radio_order_sended);
		tab2.setTag(0);
		RadioButton tab3 = (RadioButton) findViewById(R.id.radio_order_finish);
		tab3.setTag(1);
		RadioButton tab4 =  (RadioButton) findViewById(R.id.radio_oder_tuikuan);
		tab4.setTag(2);
		RadioButton tab1 =  (RadioButton) findViewById(R.id.radio_order_all);
		tab1.setTag(3);
		tab1.setOnClickListener(new TabClickListener());
		tab2.setOnClickListener(new TabClickListener());
		tab3.setOnClickListener(new TabClickListener());
		tab4.setOnClickListener(new TabClickListener());
		
		fragmentManager = getFragmentManager();
		// Fragments restored with a recreated activity go back into fview under their tags, and get
		// back the type that one made again through the no-argument constructor has lost.
		for (int i = 0; i < 4; i++) {
			Order_PartFragment restored = (Order_PartFragment) fragmentManager.findFragmentByTag("" + i);
			if (restored != null) {
				restored.setType(i);
				fview.put(i, restored);
			}
		}
		// Opens on index 0, the radio_order_sended tab; restored fragments keep the tab they showed.
		if (fview.isEmpty())
			setTabSelection(0);

	}

	class TabClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.radio_order_all:// 全部
			case R.id.radio_order_sended:
			case R.id.radio_order_finish:
			case R.id.radio_oder_tuikuan:
				// Reads back the index set as the tag in initWidget.
				int type = (Integer) v.getTag();
				setTabSelection(type);
				break;
			default:
				break;
			}
		}
	}

	private void setTabSelection(int index) {
		// A new transaction on every call; it is committed at the end of this method.
		transaction = fragmentManager.beginTransaction();
		// Hiding all of them first leaves only the chosen fragment shown.
		hideFragment(transaction);
		if (fview.containsKey(index)) {
			// 如果fragment已经创建过了，调用show()方法显示。
			transaction.show(fview.get(index));
		} else {
			// 如果fragment没有创建过,创建新的。
			Order_PartFragment order_partFragment = new Order_PartFragment(index);
			// The string tag lets initWidget find this fragment with findFragmentByTag after the
			// activity is recreated.
			transaction.add(R.id.fragment_content, order_partFragment, "" + index);
			fview.put(index, order_partFragment);
		}
		// commitAllowingStateLoss does not throw if the activity state is already saved; the
		// change may then be lost.
		transaction.commitAllowingStateLoss();
	}

	// 隐藏已创建的fragment
	private void hideFragment(FragmentTransaction fragmentTransaction) {

		// The fragment about to be shown is hidden too; the later show in the same transaction
		// makes it visible again.
		Iterator<Map.Entry<Integer, Fragment>> iter = fview.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer, Fragment> e = iter.next();
			fragmentTransaction.hide(e.getValue());
		}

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
		AnimationUtil.finishAnimation(this, R.anim.transalte_left_in,
				R.anim.transalte_out_right);
	}

}
