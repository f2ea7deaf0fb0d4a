/*
 * Tests the message centre. A pull fetches messages into t_msg as unread, and leaving the screen
 * marks them read. Later opens page through the cache ten rows at a time, newest first, without
 * repeating a row. Finishing trims this user's cache to 100 rows and leaves other users' rows
 * alone, and a failed fetch toasts and stores nothing. The static pull helper is also used from
 * MainActivityTest.
 */
package com.beltevan.yikouguo_m.view.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.beltevan.yikouguo_m.R;
import com.beltevan.yikouguo_m.StandInTest;
import com.beltevan.yikouguo_m.common.CommParam;
import com.beltevan.yikouguo_m.dao.Msg;
import com.beltevan.yikouguo_m.dao.MsgDaoImpl;
import com.beltevan.yikouguo_m.definewidget.RefreshListView;
import com.beltevan.yikouguo_m.view.MainActivity;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MessageActivityTest extends StandInTest {
	MsgDaoImpl dao = new MsgDaoImpl(RuntimeEnvironment.getApplication());

	static RefreshListView list(Activity a) {
		return a.findViewById(R.id.listview_order);
	}

	/** down, drag 400 px, up: pull to refresh */
	public static void pull(Activity a) {
		// y is act*200: 0 on down, 400 on move and 200 on up.
		for (int act : new int[] { 0, 2, 1 })
			list(a).onTouchEvent(MotionEvent.obtain(0, 0, act, 0, act * 200, 0));
	}

	/**
	 * Position i+1 skips the header, so i is the index of the message.
	 */
	static View row(Activity a, int i) {
		return list(a).getAdapter().getView(i + 1, null, list(a));
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * The where clause is pasted into the SQL as written, so callers pass complete conditions such
	 * as "msgState=1".
	 */
	int count(String where) {
		return dao.rawQuery("select * from t_msg where " + where, null).size();
	}

	@Test
	public void refreshListsMarksNewAndLeavingMarksRead() {
		login();
		MainActivity home = start(MainActivity.class);
		home.findViewById(R.id.tv_messagecenter).performClick();
		MessageActivity m = Robolectric.buildActivity(MessageActivity.class, shadowOf(home).getNextStartedActivity())
				.setup().get();
		// The empty view shows before any fetch, because nothing is cached yet.
		assertTrue(m.findViewById(R.id.no_msg_view).isShown());
		pull(m);
		// 14 entries are 12 fetched messages plus the header and the footer.
		waitFor(() -> list(m).getAdapter().getCount() == 14);
		assertFalse(m.findViewById(R.id.no_msg_view).isShown());
		// The fetch also updates the home screen's order badge to 3 while MessageActivity is on
		// top.
		assertEquals("3", ((TextView) home.findViewById(R.id.tv_mark_order)).getText().toString());
		View r = row(m, 11); // the batch in the server's order, oldest first
		assertEquals("新订单", text(r, R.id.tv_msg_title));
		assertEquals("您有一个新订单（YKG20250520012），送达地址：清华东路\n请尽快接单", text(r, R.id.tv_messagecontent));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(1747714650000L), text(r, R.id.tv_msgtime));
		assertEquals(View.VISIBLE, r.findViewById(R.id.view_newmark).getVisibility());
		// Leaving through the bar's back button must set every row's msgState to 0.
		m.findViewById(R.id.bar_left_button).performClick();
		waitFor(() -> count("msgState=1") == 0);
		MessageActivity again = start(MessageActivity.class);
		// A reopened screen lists from the cache without a pull: a page of 10 rows plus the header
		// and the footer, now in cache order rather than the server's order.
		assertEquals(12, list(again).getAdapter().getCount());
		assertEquals(View.INVISIBLE, row(again, 0).findViewById(R.id.view_newmark).getVisibility());
		assertEquals("新订单", text(row(again, 2), R.id.tv_msg_title));
		assertEquals("服务提醒", text(row(again, 5), R.id.tv_msg_title));
	}

	@Test
	public void pagesBelowOldestAndTrimsThisUsersCache() {
		login();
		// Inserts 106 unread rows: 105 for u100 with createTime 1 to 105, and one more for u9.
		for (int i = 1; i <= 106; i++) {
			Msg msg = new Gson().fromJson("{id:'#" + i + "',title:'t" + i + "',msg:'m',createTime:" + i + "}", Msg.class);
			msg.setUid(i > 105 ? "u9" : "u100");
			msg.setMsgState(1);
			dao.insert(msg);
		}
		MessageActivity m = start(MessageActivity.class);
		// The first page holds the 10 newest rows, so row 0 is t105.
		assertEquals(12, list(m).getAdapter().getCount());
		assertEquals("t105", text(row(m, 0), R.id.tv_msg_title));
		row(m, 10).performClick(); // the footer: load more
		// 22 entries are 20 rows plus 2, and the second page runs from t95 at row 10 down to t86
		// at row 19.
		assertEquals(22, list(m).getAdapter().getCount());
		assertEquals("t95", text(row(m, 10), R.id.tv_msg_title));
		assertEquals("t86", text(row(m, 19), R.id.tv_msg_title));
		// On finishing, u100's rows are cut from 105 to 100 by dropping createTime 1 to 5. The 20
		// rows shown (86 to 105) become read, and u9's row stays unread.
		m.finish();
		waitFor(() -> count("uid='u100'") == 100);
		assertEquals(20, count("msgState=0 and uid='u100' and createTime>85"));
		assertEquals(0, count("createTime<6"));
		assertEquals(1, count("uid='u9' and msgState=1"));
	}

	@Test
	public void fetchedMessagesPagedEachOnce() {
		login();
		MessageActivity first = start(MessageActivity.class);
		pull(first);
		waitFor(() -> list(first).getAdapter().getCount() == 14);
		first.finish();
		waitFor(() -> count("msgState=1") == 0);
		MessageActivity m = start(MessageActivity.class);
		// Loads the remaining 2 of the 12 cached messages after the first page of 10.
		row(m, 10).performClick(); // the footer: load more
		Set<String> shown = new HashSet<String>();
		// count-2 leaves out the header and the footer. Twelve distinct contents over twelve rows
		// means no message shows up on both pages.
		for (int i = 0; i < list(m).getAdapter().getCount() - 2; i++)
			shown.add(text(row(m, i), R.id.tv_messagecontent));
		assertEquals(14, list(m).getAdapter().getCount());
		assertEquals(12, shown.size()); // all 12 cached messages
	}

	@Test
	public void refreshFailureToastsAndStoresNothing() {
		login();
		// A bad uid makes the refresh fail: a toast appears, the loading dialog is dismissed,
		// nothing is stored and the empty view stays.
		CommParam.getInstance().setUid("x");
		MessageActivity m = start(MessageActivity.class);
		pull(m);
		waitFor(() -> "商家不存在，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, dao.find().size());
		assertTrue(m.findViewById(R.id.no_msg_view).isShown());
	}
}
