/*
 * Tests the order screen opened from the finish-order tile. It uses the open, list, row, text and
 * id helpers from NewOrderActivityTest. Starting delivery needs a courier and a confirmation, and
 * a confirmed delivery moves the order to status 4 at the backend. Tab switching must hide
 * fragments rather than replace them. After a recreate or a restore from saved state, exactly one
 * visible tab must belong to the new activity.
 */
package com.beltevan.yikouguo_m.view.home;

import static com.beltevan.yikouguo_m.view.home.NewOrderActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.View;

import com.beltevan.yikouguo_m.R;
import com.beltevan.yikouguo_m.StandInTest;
import com.beltevan.yikouguo_m.definewidget.RefreshListView;
import com.beltevan.yikouguo_m.view.order.Order_PartFragment;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MyOrderActivityTest extends StandInTest {

	@Test
	public void preparingOrderIsDelivered() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// A pending notification, which opening the screen must cancel.
		nm.notify(1, new Notification());
		Activity screen = open(R.id.tv_finishorder, MyOrderActivity.class);
		assertEquals(0, shadowOf(nm).size());
		RefreshListView l = list(screen.getWindow().getDecorView());
		assertEquals("o301", id(l, 0));
		// The status and the button label are joined, so one assertion checks both.
		assertEquals("准备中立即配送", text(row(l, 0), R.id.tv_status) + text(row(l, 0), R.id.btn_button2));
		row(l, 0).findViewById(R.id.btn_button2).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定开始配送该订单吗？", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Once delivery is confirmed the list reloads to 3 entries, one order plus the header and
		// the footer, and the backend holds status 4 for o301.
		waitFor(() -> l.getCount() == 3);
		assertEquals("已开始配送", ShadowToast.getTextOfLatestToast());
		assertEquals(4, backend.orderStatus("o301"));
	}

	@Test
	public void tabsShowTheirStatusesAndAreKept() {
		Activity screen = open(R.id.tv_finishorder, MyOrderActivity.class);
		// tabs and shown are parallel arrays; each expected string joins every row's status, the
		// button label when the button is shown, and "|".
		int[] tabs = {R.id.radio_order_finish, R.id.radio_oder_tuikuan, R.id.radio_order_all, R.id.radio_order_sended};
		String[] shown = {"配送中|退款中|", "已完成|已完成（已评价）|订单已取消|", "退款中|退款已完成|", "准备中立即配送|准备中立即配送|"};
		List<Fragment> made = null;
		for (int t = 0; t < 4; t++) {
			screen.findViewById(tabs[t]).performClick();
			// Idles the main looper so the fragment transaction from the click has run before the
			// fragments are read.
			shadowOf(android.os.Looper.getMainLooper()).idle();
			made = screen.getFragmentManager().getFragments();
			// Fragments are stored in the order they were first shown. The fragment made at launch
			// is index 0, and it belongs to the last tab, so tab t maps to (t+1)%4: 0→1, 1→2, 2→3,
			// 3→0.
			Fragment f = made.get((t + 1) % 4);
			RefreshListView l = list(f.getView());
			String s = "";
			for (int i = 0; i < l.getCount() - 2; i++) {
				View b = row(l, i).findViewById(R.id.btn_button2);
				s += text(row(l, i), R.id.tv_status) + (b.isShown() ? text(b, b.getId()) : "") + "|";
			}
			assertEquals(shown[t], s);
			assertFalse(f.isHidden());
		}
		// Four fragments after four tabs, with 1 to 3 hidden once tab 0's fragment is back on top,
		// so switching hides fragments and never removes them.
		assertEquals(4, made.size());
		assertTrue(made.get(1).isHidden() && made.get(2).isHidden() && made.get(3).isHidden());
	}

	@Test
	public void deliveryNeedsCourierAndConfirmation() {
		RefreshListView l = list(open(R.id.tv_finishorder, MyOrderActivity.class).getWindow().getDecorView());
		Dialog before = ShadowDialog.getLatestDialog();
		// Row 1 has no free courier, so only a toast appears and the latest dialog is still the
		// earlier one.
		row(l, 1).findViewById(R.id.btn_button2).performClick();
		assertEquals("暂无空闲配送员，请稍后再配送", ShadowToast.getTextOfLatestToast());
		assertSame(before, ShadowDialog.getLatestDialog());
		row(l, 0).findViewById(R.id.btn_button2).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button dismisses the dialog without opening another, and o301 stays at
		// status 3.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> !d.isShowing());
		assertSame(d, ShadowDialog.getLatestDialog());
		assertEquals(3, backend.orderStatus("o301"));
	}

	@Test
	public void recreatedScreenKeepsOneTabOnTheNewActivity() {
		login();
		ActivityController<MyOrderActivity> c = Robolectric.buildActivity(MyOrderActivity.class).setup();
		c.get().findViewById(R.id.radio_order_finish).performClick();
		Activity a = c.recreate().get();
		Fragment f = null;
		int n = 0;
		// Counts the visible fragments after the recreate; only one must remain, and it must be
		// the finish tab's list.
		for (Fragment g : a.getFragmentManager().getFragments())
			if (!g.isHidden()) {
				f = g;
				n++;
			}
		assertEquals(1, n);
		assertEquals("配送中", text(row(list(f.getView()), 0), R.id.tv_status));
		((Order_PartFragment) f).OnRefresh();
		assertSame(a, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
		Bundle b = new Bundle();
		// After the recreate the controller holds the new activity. Its saved state, given to a
		// fresh build, must bring back the same tab.
		c.saveInstanceState(b);
		a = Robolectric.buildActivity(MyOrderActivity.class).setup(b).get();
		for (Fragment g : a.getFragmentManager().getFragments())
			if (!g.isHidden()) f = g;
		assertEquals("配送中", text(row(list(f.getView()), 0), R.id.tv_status));
	}
}
