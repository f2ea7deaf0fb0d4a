/*
 * Tests the new-order screen and provides the static helpers shared by the other order tests:
 * open, list, row, text and id. Rows carry their times, status, amount and dishes. Accepting an
 * order removes it from the list and sets status 3 at the backend. Paging recovers from a failed
 * request, selects the first appended order and stops at the end, and a pull goes back to the
 * first page. A recreate must leave exactly one fragment.
 */
package com.beltevan.yikouguo_m.view.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltevan.yikouguo_m.R;
import com.beltevan.yikouguo_m.StandInTest;
import com.beltevan.yikouguo_m.common.CommParam;
import com.beltevan.yikouguo_m.definewidget.RefreshListView;
import com.beltevan.yikouguo_m.view.MainActivity;
import com.beltevan.yikouguo_m.view.order.Order;

import backend.BackendStub;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class NewOrderActivityTest extends StandInTest {

	/** Logs in, taps a home button and builds the screen it starts. */
	public static Activity open(int button, Class<? extends Activity> cls) {
		// getNextStartedActivity returns the intent from the tile click, so its extras reach the
		// screen being built.
		Activity main = Robolectric.buildActivity(MainActivity.class, login()).setup().get();
		main.findViewById(button).performClick();
		return Robolectric.buildActivity(cls, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** The order list under root, laid out once it holds rows. */
	public static RefreshListView list(View root) {
		RefreshListView l = root.findViewById(R.id.listview_order);
		// More than 2 entries means at least one order besides the header and the footer. The
		// fixed measure and layout then create the row views that getChildAt returns.
		waitFor(() -> l.getCount() > 2);
		l.measure(480, 4000);
		l.layout(0, 0, 480, 4000);
		return l;
	}

	public static View row(RefreshListView l, int i) {
		// Child 0 is the header, so order i is child i+1.
		return l.getChildAt(i + 1);
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static String id(RefreshListView l, int i) {
		return ((Order) l.getItemAtPosition(i + 1)).getId();
	}

	@Test
	public void newOrdersAreListedAndAccepted() {
		RefreshListView l = list(open(R.id.tv_neworder, NewOrderActivity.class).getWindow().getDecorView());
		// 12 entries are 10 orders plus the header and the footer.
		assertEquals(12, l.getCount());
		View r = row(l, 0);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		assertEquals("下单时间：" + f.format(1747714620000L) + "\n送达时间：" + f.format(1747717320000L),
				text(r, R.id.tv_deliverytime));
		assertEquals("待接单￥42.0接单", text(r, R.id.tv_status) + text(r, R.id.tv_money) + text(r, R.id.btn_button2));
		LinearLayout goods = r.findViewById(R.id.ll_dishesshow);
		assertEquals(3, goods.getChildCount());
		String g = "";
		// The third child of the goods strip is a line of three texts, joined to read name,
		// quantity and price.
		for (int i = 0; i < 3; i++)
			g += ((TextView) ((LinearLayout) goods.getChildAt(2)).getChildAt(i)).getText();
		assertEquals("米饭×2￥2.0", g);
		r.findViewById(R.id.btn_button2).performClick();
		// The accepted order leaves the list, so o211 moves to the top and o212 holds status 3 at
		// the backend.
		waitFor(() -> !"o212".equals(id(l, 0)));
		assertEquals("接单成功", ShadowToast.getTextOfLatestToast());
		assertEquals(3, backend.orderStatus("o212"));
		assertEquals("o211", id(l, 0));
	}

	@Test
	public void pagingAppendsSelectsStopsAndStepsBack() {
		RefreshListView l = list(open(R.id.tv_neworder, NewOrderActivity.class).getWindow().getDecorView());
		TextView more = (TextView) l.getAdapter().getView(l.getCount() - 1, null, l);
		// A bad uid makes the load-more request fail: a toast appears and the footer returns to
		// its load-more text, so a retry is possible.
		CommParam.getInstance().setUid("x");
		more.performClick();
		waitFor(() -> "加载更多".contentEquals(more.getText()));
		assertEquals("商家不存在，请重新登录", ShadowToast.getTextOfLatestToast());
		CommParam.getInstance().setUid(BackendStub.OPEN_ID);
		more.performClick();
		// Two more orders give 14 entries. The selection jumps to the first appended order, o202,
		// while the top stays o212.
		waitFor(() -> l.getCount() == 14);
		assertEquals("o202", ((Order) l.getSelectedItem()).getId());
		assertEquals("o212", id(l, 0));
		// At the end of the list the click sets the no-more text at once, with no request to wait
		// for.
		more.performClick();
		assertEquals("没有更多了", more.getText().toString());
		// Scrolls to position 0 and lays the list out again, so the pull below starts from the
		// top.
		l.setSelection(0);
		list(l);
		for (int a : new int[] {0, 2, 1}) // pull down: down, move, up
			l.onTouchEvent(MotionEvent.obtain(0, 0, a, 10, a == 0 ? 0 : 400, 0));
		waitFor(() -> l.getCount() == 12);
	}

	@Test
	public void recreatedScreenShowsOneListOfNewOrders() {
		login();
		// A recreate right after setup must not stack a second fragment.
		Activity a = Robolectric.buildActivity(NewOrderActivity.class).setup().recreate().get();
		assertEquals(1, a.getFragmentManager().getFragments().size());
		assertEquals("待接单", text(row(list(a.getWindow().getDecorView()), 0), R.id.tv_status));
	}
}
