/*
 * Tests MsgService, which login starts and which polls BackendStub for messages on the main
 * looper. The first test advances the looper clock to time the polls, then checks the stored rows,
 * the unread counts on the home screen, a single notification, and the notification sound played
 * under a Wi-Fi lock. The second test checks that polling works again after the user exits and
 * logs in anew.
 */
package com.beltevan.yikouguo_m.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.beltevan.yikouguo_m.R;
import com.beltevan.yikouguo_m.StandInTest;
import com.beltevan.yikouguo_m.common.CommParam;
import com.beltevan.yikouguo_m.dao.Msg;
import com.beltevan.yikouguo_m.dao.MsgDaoImpl;
import com.beltevan.yikouguo_m.view.MainActivity;

import backend.BackendStub;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class MsgServiceTest extends StandInTest {

	@Test
	public void pollsStoresCountsNotifiesAndRings() {
		Application app = RuntimeEnvironment.getApplication();
		login();
		MainActivity home = start(MainActivity.class);
		// Gives the default notification sound a 1000 ms length and no prepare delay, so the
		// shadow player can play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Set before the service starts, so the poll at 10 s uses this value.
		CommParam.getInstance().setUid("x");
		MsgService s = Robolectric.buildService(MsgService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
		// first poll after 10 s (refused: wrong openId), the next 30 s later
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		// Changed between the two polls, so only the poll at 40 s succeeds.
		CommParam.getInstance().setUid(BackendStub.OPEN_ID);
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		TextView mark = home.findViewById(R.id.tv_mark);
		// The server answer arrives off the main thread, hence waitFor. The home screen shows 12
		// on tv_mark and 3 on tv_mark_order.
		waitFor(() -> "12".equals(mark.getText().toString()));
		assertEquals("3", ((TextView) home.findViewById(R.id.tv_mark_order)).getText().toString());
		MsgDaoImpl dao = new MsgDaoImpl(app);
		// All 12 stored rows belong to uid u100. Nine are in state 1 and every one of those has an
		// id starting with '#'. The other 3 match the count on tv_mark_order.
		assertEquals(12, dao.rawQuery("select * from t_msg where uid='u100'", null).size());
		List<Msg> unread = dao.rawQuery("select * from t_msg where msgState=1", null);
		assertEquals(9, unread.size());
		for (Msg m : unread)
			assertTrue(m.getId().startsWith("#"));
		List<Notification> n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// One notification for the whole poll, not one per message.
		assertEquals(1, n.size());
		assertEquals("系统通知", shadowOf(n.get(0)).getContentText());
		// Read through reflection because the service exposes neither the player nor the lock.
		assertTrue(((MediaPlayer) ReflectionHelpers.getField(s, "mMediaPlayer")).isPlaying());
		// one ring for the poll; the lock is held while it rings
		WifiManager.WifiLock lock = ReflectionHelpers.getField(s, "wifiLock");
		assertTrue(lock.isHeld());
		// The sound lasts 1000 ms, so one second of looper time finishes it, and the lock is
		// released after that.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse(lock.isHeld());
	}

	@Test
	public void pollsAgainAfterExitAndNewLogin() {
		Application app = RuntimeEnvironment.getApplication();
		login();
		ServiceController<MsgService> c = Robolectric.buildService(MsgService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		// Back on the home screen asks for confirmation, and accepting it exits. That exit may
		// make the service stop itself, which the branch below handles.
		start(MainActivity.class).onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		login();
		// as the system does: a service that stopped itself is destroyed, the next start makes a new one
		if (shadowOf(c.get()).isStoppedBySelf()) {
			c.destroy();
			c = Robolectric.buildService(MsgService.class).create();
		}
		// Sends a second start command, with start id 2.
		c.startCommand(0, 2);
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		MsgDaoImpl dao = new MsgDaoImpl(app);
		// No uid is set by hand here, so the poll succeeds with what the new login stored.
		waitFor(() -> dao.rawQuery("select * from t_msg where uid='u100'", null).size() == 12);
	}
}
