/*
 * Tests the login screen as the launcher. It covers app start-up (InitAppliction, image loader,
 * crash handler), the prompt shown without a network, and a successful login that stores the user
 * encrypted, starts MsgService and opens MainActivity. It also covers a wrong password and input
 * refused before any request is sent.
 */
package com.beltevan.yikouguo_m.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.beltevan.yikouguo_m.R;
import com.beltevan.yikouguo_m.StandInTest;
import com.beltevan.yikouguo_m.common.CommParam;
import com.beltevan.yikouguo_m.common.InitAppliction;
import com.beltevan.yikouguo_m.service.MsgService;
import com.beltevan.yikouguo_m.tools.CrashHandler;
import com.beltevan.yikouguo_m.tools.SharedUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import backend.BackendStub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends StandInTest {

	@Test
	public void launcherFromManifestShowsLoginScreen() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The manifest's application class has run its set-up: the image loader is initialized and
		// the crash handler is installed.
		assertTrue(app instanceof InitAppliction);
		assertTrue(ImageLoader.getInstance().isInited());
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		// The launcher comes from the manifest's launch intent, so it is checked as declared, not
		// as named here.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		assertEquals(LoginActivity.class, screen.getClass());
		assertEquals("登录", ((TextView) screen.findViewById(R.id.bar_title)).getText().toString());
		assertTrue(screen.findViewById(R.id.edit_username).isShown());
		assertTrue(screen.findViewById(R.id.edit_pwd).isShown());
		assertTrue(screen.findViewById(R.id.button_login).isShown());
		// With a network present, no dialog appears.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void withoutNetworkOffersWifi() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network makes the screen show the Wi-Fi prompt as it starts.
		shadowOf(cm).setActiveNetworkInfo(null);
		start(LoginActivity.class);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_wifi_prompt),
				shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void loginSavesUserAndOpensHome() {
		Intent next = login();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// Login also starts MsgService, which is only recorded here, not run.
		assertEquals(MsgService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		SharedPreferences share = RuntimeEnvironment.getApplication().getSharedPreferences("user_share", 0);
		// openId is stored encrypted: SharedUtil.getAESInfo decodes it, while the raw stored
		// string does not contain it.
		assertEquals(BackendStub.OPEN_ID, SharedUtil.getAESInfo(share, "openId"));
		assertFalse(share.getString("openId", "").contains(BackendStub.OPEN_ID));
		assertEquals(BackendStub.PHONE, CommParam.getInstance().getUserInfo().getPhoneNum());

		// the next start fills the saved pair back and keeps the tick
		LoginActivity again = start(LoginActivity.class);
		((CheckBox) again.findViewById(R.id.cb_isautologin)).setChecked(true);
		// The tick set on the previous instance, with no login, is shown by this new instance
		// together with the saved phone and password.
		again = start(LoginActivity.class);
		assertEquals(BackendStub.PHONE, ((EditText) again.findViewById(R.id.edit_username)).getText().toString());
		assertEquals(BackendStub.PASSWORD, ((EditText) again.findViewById(R.id.edit_pwd)).getText().toString());
		assertTrue(((CheckBox) again.findViewById(R.id.cb_isautologin)).isChecked());
	}

	@Test
	public void wrongPasswordClearsOnlyThePassword() {
		LoginActivity login = start(LoginActivity.class);
		EditText name = login.findViewById(R.id.edit_username);
		EditText pwd = login.findViewById(R.id.edit_pwd);
		name.setText(BackendStub.PHONE);
		pwd.setText("wrong-pass");
		login.findViewById(R.id.button_login).performClick();
		// A refused login empties only the password field, and that emptying is what this waits
		// for.
		waitFor(() -> pwd.length() == 0);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(BackendStub.PHONE, name.getText().toString());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void badInputSendsNothing() {
		LoginActivity login = start(LoginActivity.class);
		EditText name = login.findViewById(R.id.edit_username);
		EditText pwd = login.findViewById(R.id.edit_pwd);
		// While the fields are empty, the login button is disabled and the clear-name icon is
		// hidden. Typing a name shows the icon.
		assertFalse(login.findViewById(R.id.button_login).isEnabled());
		assertFalse(login.findViewById(R.id.img_deletename).isShown());
		name.setText(BackendStub.PHONE);
		// A 5-character password fails the local format check: it shows a toast, opens no dialog
		// and starts no request.
		pwd.setText("12345");
		assertTrue(login.findViewById(R.id.img_deletename).isShown());
		login.findViewById(R.id.button_login).performClick();
		assertEquals("密码格式不正确", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestDialog());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
