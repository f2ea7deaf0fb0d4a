/*
 * Base class for Robolectric tests that run against a BackendStub. Before each test it clears the
 * default EventBus and the CommParam singleton, then starts a BackendStub on the port named by the
 * http.proxyPort system property, and it stops that backend after the test. waitFor drives the
 * main looper until a condition holds. start builds a fully set-up activity. login fills the login
 * screen, then waits for either the next screen's intent or a cleared password field.
 */
package com.beltevan.yikouguo_m;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.beltevan.yikouguo_m.common.CommParam;
import com.beltevan.yikouguo_m.view.LoginActivity;

import backend.BackendStub;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.simple.eventbus.EventBus;

/**
 * Each test gets a fresh backend stand-in (reached through the proxy setting) and fresh process-wide state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
	protected BackendStub backend;

	@Before
	public void startBackend() {
		// Nulling the static default bus keeps subscribers registered by an earlier test's
		// activities from staying on the bus this test uses.
		ReflectionHelpers.setStaticField(EventBus.class, "sDefaultBus", null);
		CommParam.instance = null;
		try {
			// The backend listens on the proxy port, so app requests sent through the proxy
			// setting reach it.
			backend = BackendStub.start(Integer.getInteger("http.proxyPort"));
		} catch (RuntimeException e) {
			// A RuntimeException from start becomes a test failure that keeps the original cause.
			throw new AssertionError("port busy: run with another -Dbackend.port=<port>", e);
		}
	}

	@After
	public void stopBackend() {
		// backend stays null when start threw, so there is then nothing to stop.
		if (backend != null) {
			backend.stop();
		}
	}

	/** Runs the main looper until done holds (server answers arrive on it), at most 10 s. */
	protected static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Each round first runs the due main-looper tasks, so answers posted from worker
			// threads are delivered before the condition is checked. The loop then sleeps 20 ms
			// and repeats.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static <T extends Activity> T start(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** Logs in through the login screen; returns the intent it started next. */
	protected static Intent login(String phone, String pwd) {
		LoginActivity login = start(LoginActivity.class);
		((EditText) login.findViewById(R.id.edit_username)).setText(phone);
		((EditText) login.findViewById(R.id.edit_pwd)).setText(pwd);
		login.findViewById(R.id.button_login).performClick();
		Intent[] next = new Intent[1];
		// The one-slot array lets the lambda hand back the intent it saw. The wait also ends when
		// the password field is emptied, which is how a refused login shows; in that case null is
		// returned.
		waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null
				|| ((EditText) login.findViewById(R.id.edit_pwd)).length() == 0);
		return next[0];
	}

	protected static Intent login() {
		// Uses the phone and password that BackendStub accepts.
		return login(BackendStub.PHONE, BackendStub.PASSWORD);
	}
}
