/*
 * Tests the home screen after login. They wait for the shop header, rating, discount badge and
 * logo to load, then check that each tile starts its own screen. A restart with no network must
 * still show the shop saved in shared preferences and offer to turn Wi-Fi back on, and saved
 * instance state must rebuild the CommParam singleton. The unread badges follow the t_msg rows and
 * EventBus posts until their tiles are tapped, and the back-key exit dialog finishes every open
 * activity and stops MsgService.
 */
package com.beltevan.yikouguo_m.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.beltevan.yikouguo_m.R;
import com.beltevan.yikouguo_m.StandInTest;
import com.beltevan.yikouguo_m.common.CommParam;
import com.beltevan.yikouguo_m.dao.Msg;
import com.beltevan.yikouguo_m.dao.MsgDaoImpl;
import com.beltevan.yikouguo_m.service.MsgService;
import com.beltevan.yikouguo_m.view.home.*;
import com.google.gson.Gson;

import backend.BackendStub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.simple.eventbus.EventBus;

import java.util.concurrent.TimeUnit;

public class MainActivityTest extends StandInTest {
	/**
	 * Shop name expected for the default login(). The tests wait for it to appear in the header to
	 * know the home screen's asynchronous load has finished.
	 */
	static final String SHOP = "老王家常菜馆";
	Context app = RuntimeEnvironment.getApplication();
	/**
	 * Built on the application context, so rows it inserts are the ones the badge counts and the
	 * message list read from t_msg.
	 */
	MsgDaoImpl dao = new MsgDaoImpl(app);

	/**
	 * Returns "" for a view that is not shown, so a hidden badge compares equal to the empty
	 * string. isShown also fails when any ancestor is hidden.
	 */
	static String text(Activity a, int id) {
		TextView v = a.findViewById(id);
		return v.isShown() ? v.getText().toString() : "";
	}

	/**
	 * Idles the main looper after the click so that work posted by the button handler, such as
	 * finishing activities, has run before the caller asserts.
	 */
	static void click(AlertDialog d, int button) {
		d.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void homeShowsShopAndOpensEachScreen() {
		// login() supplies the Intent for the activity, and setup() takes it through create,
		// start, resume and visible in one call.
		MainActivity home = Robolectric.buildActivity(MainActivity.class, login()).setup().get();
		waitFor(() -> SHOP.equals(text(home, R.id.tv_marchantname)));
		assertEquals("中式快餐", text(home, R.id.tv_mearchanttype));
		assertEquals("配送时间：09:00-21:30", text(home, R.id.tv_mearchanttime));
		assertEquals("海淀区学院路38号一层", text(home, R.id.tv_mearchantaddrees));
		Spanned price = (Spanned) ((TextView) home.findViewById(R.id.tv_merchantprice_person)).getText();
		assertEquals("人均：35元", price.toString());
		// Takes the first colour span within the first six characters; the next assertion proves
		// that it covers exactly the digits "35".
		ForegroundColorSpan span = price.getSpans(0, 6, ForegroundColorSpan.class)[0];
		assertEquals(home.getColor(R.color.themecolor_text), span.getForegroundColor());
		assertEquals("35", price.subSequence(price.getSpanStart(span), price.getSpanEnd(span)).toString());
		// A delta of 0.25 accepts any rating from 4.35 to 4.85.
		assertEquals(4.6, ((RatingBar) home.findViewById(R.id.ratingBar_service)).getRating(), 0.25);
		assertTrue(home.findViewById(R.id.img_discount).isShown());
		ImageView logo = home.findViewById(R.id.img_merchantImg);
		// The logo loads asynchronously, so the test waits until the drawable is a bitmap that was
		// not created from the no_pic placeholder.
		waitFor(() -> logo.getDrawable() instanceof BitmapDrawable && shadowOf(logo.getDrawable()).getCreatedFromResId() != R.drawable.no_pic);
		// The shop details are cached under "user_detail_" plus the phone number. The offline test
		// depends on this cache being written by the first launch.
		assertTrue(app.getSharedPreferences("user_share", 0).getString("user_detail_" + BackendStub.PHONE, "").contains(SHOP));
		// tiles and screens are parallel arrays: clicking tiles[i] must start screens[i].
		// getNextStartedActivity consumes each intent, so every iteration sees only its own start.
		int[] tiles = { R.id.bar_right_button, R.id.tv_neworder, R.id.tv_myassement, R.id.tv_finishorder, R.id.tv_messagecenter };
		Class<?>[] screens = { MoreActivity.class, NewOrderActivity.class, AssementActivity.class, MyOrderActivity.class, MessageActivity.class };
		for (int i = 0; i < 5; i++) {
			home.findViewById(tiles[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void offlineStartShowsCachedShopAndStateSurvivesRecreate() {
		// Called only for its side effect. The first launch fetches the shop and caches it before
		// the network is taken away.
		login();
		MainActivity first = start(MainActivity.class);
		waitFor(() -> SHOP.equals(text(first, R.id.tv_marchantname)));
		// A null active network plus disabled Wi-Fi puts the device offline. The bad uid "x" also
		// stops a fetch from succeeding, so the second launch can get the name only from the
		// cache.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
		CommParam.getInstance().setUid("x");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(SHOP, text(c.get(), R.id.tv_marchantname));
		// Copied into an array before iterating because clicking can change the list of shown
		// dialogs. Only the no-Wi-Fi prompt is clicked, and the isWifiEnabled check after the loop
		// proves its positive button turns Wi-Fi on.
		for (Dialog d : ShadowDialog.getShownDialogs().toArray(new Dialog[0]))
			if (d instanceof AlertDialog && app.getString(R.string.no_wifi_prompt).equals(shadowOf((AlertDialog) d).getMessage().toString()))
				click((AlertDialog) d, AlertDialog.BUTTON_POSITIVE);
		assertTrue(wifi.isWifiEnabled());
		// The real uid is restored before saving so that the bundle carries it.
		CommParam.getInstance().setUid(BackendStub.OPEN_ID);
		Bundle b = new Bundle();
		c.saveInstanceState(b);
		// Clearing the singleton makes getInstance build a fresh one, so the uid and business
		// asserted next can only come from the bundle given to setup(b).
		CommParam.instance = null;
		Robolectric.buildActivity(MainActivity.class).setup(b);
		assertEquals(BackendStub.OPEN_ID, CommParam.getInstance().getUid());
		assertEquals(SHOP, CommParam.getInstance().getBusiness().name);
	}

	/**
	 * Gson reads the unquoted keys and single-quoted values leniently. msgState 1 marks the row
	 * unread, and uid u100 is the owner whose rows count toward this login's badges.
	 */
	void put(String id) {
		Msg m = new Gson().fromJson("{id:'" + id + "',title:'t',msg:'m'}", Msg.class);
		m.setUid("u100");
		m.setMsgState(1);
		dao.insert(m);
	}

	@Test
	public void badgesFollowTableAndEventsAndExitClosesAll() {
		login();
		ServiceController<MsgService> service = Robolectric.buildService(MsgService.class).create().startCommand(0, 1);
		// These two unread rows give tv_mark a count of 2 but tv_mark_order only 1, so only one of
		// the two id prefixes counts toward the order badge.
		put("*a");
		put("#b");
		MainActivity home = start(MainActivity.class);
		assertEquals("2", text(home, R.id.tv_mark));
		assertEquals("1", text(home, R.id.tv_mark_order));
		EventBus bus = EventBus.getDefault();
		// Each post adds to its badge: tv_mark goes from 2 to 2+3=5, and tv_mark_order goes from 1
		// to 1+4=5.
		bus.post(3, "tag_recMsg");
		bus.post(4, "tag_recMsg_neworder");
		assertEquals("5", text(home, R.id.tv_mark));
		assertEquals("5", text(home, R.id.tv_mark_order));
		// Tapping the message and new-order tiles clears both badges, so the next assertion
		// expects the two texts together to be "".
		home.findViewById(R.id.tv_messagecenter).performClick();
		home.findViewById(R.id.tv_neworder).performClick();
		assertEquals("", text(home, R.id.tv_mark) + text(home, R.id.tv_mark_order));
		// A MessageActivity and a second MainActivity are stacked on top, so the exit has to
		// finish the whole stack and not only the top screen.
		MessageActivity m = start(MessageActivity.class);
		MainActivity top = start(MainActivity.class);
		// onKeyDown is called directly with a back-key down event; it must show the exit prompt
		// instead of closing right away.
		top.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.tools_exit_prompt), shadowOf(d).getMessage().toString());
		click(d, AlertDialog.BUTTON_POSITIVE);
		assertTrue(home.isFinishing() && m.isFinishing() && top.isFinishing());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		// MsgService no longer polls: its messages stay on the stand-in for the next refresh
		ShadowLooper.idleMainLooper(40, TimeUnit.SECONDS);
		waitFor(() -> dao.rawQuery("select * from t_msg where msgState=1", null).isEmpty());
		MessageActivity again = start(MessageActivity.class);
		MessageActivityTest.pull(again);
		waitFor(() -> dao.rawQuery("select * from t_msg where msgState=1", null).size() == 12);
	}

	@Test
	public void discountBadgeHiddenForShopWithoutDiscount() {
		// A second account whose shop has no discount, so img_discount must stay hidden once that
		// shop's name appears.
		MainActivity home = Robolectric.buildActivity(MainActivity.class, login("15812345678", "yk654321")).setup().get();
		waitFor(() -> "小李牛肉面馆".equals(text(home, R.id.tv_marchantname)));
		assertFalse(home.findViewById(R.id.img_discount).isShown());
	}
}
