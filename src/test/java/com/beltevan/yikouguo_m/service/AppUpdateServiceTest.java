/*
 * Tests the app's update download. After login, the home screen finds a newer version and offers
 * it in a dialog, and accepting it starts AppUpdateService with url and fileName extras. download
 * runs that service directly and waits for its result toast. Files are saved under YiKouGuo_m on
 * external storage. An .apk leads to an install intent, while a non-apk or a failed download
 * starts nothing, and a failed download shows a different toast.
 */
package com.beltevan.yikouguo_m.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.beltevan.yikouguo_m.R;
import com.beltevan.yikouguo_m.StandInTest;
import com.beltevan.yikouguo_m.view.MainActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AppUpdateServiceTest extends StandInTest {
	Application app = RuntimeEnvironment.getApplication();

	Intent download(String url, String name) {
		// Resetting first makes the wait below see only this download's toast.
		ShadowToast.reset();
		Intent i = new Intent(app, AppUpdateService.class).putExtra("url", url).putExtra("fileName", name);
		// Built and started by hand, because Robolectric only records the services an app starts
		// and does not run them.
		Robolectric.buildService(AppUpdateService.class, i).create().startCommand(0, 1);
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		// Returns null when the service started no activity.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void newerVersionIsDownloadedAndInstalled() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, login()).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 1.1", shadowOf(d).getTitle().toString());
		assertEquals("1. 新订单提醒更及时\n2. 修复已知问题", shadowOf(d).getMessage().toString());
		// Drops the MsgService start recorded at login, so the next recorded service is the update
		// service.
		shadowOf(app).clearStartedServices();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> !d.isShowing());
		Intent s = shadowOf(app).getNextStartedService();
		assertEquals(AppUpdateService.class.getName(), s.getComponent().getClassName());
		Intent install = download(s.getStringExtra("url"), s.getStringExtra("fileName"));
		assertEquals(app.getString(R.string.download_suc), ShadowToast.getTextOfLatestToast());
		File apk = new File(Environment.getExternalStorageDirectory(), "YiKouGuo_m/一口锅.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The saved file must match, byte for byte, the apk that BackendStub serves from its data
		// folder.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/files/upload/apk/yikouguo_m.apk")),
				Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void nonApkAndFailedDownload() {
		// A PNG is saved and reported as a success, but no install intent follows.
		assertNull(download("http://203.0.113.10/upload/head/c1.png", "c1.png"));
		assertEquals(app.getString(R.string.download_suc), ShadowToast.getTextOfLatestToast());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "YiKouGuo_m/c1.png").isFile());
		// A file the server does not have gives the service_no_action toast and no intent.
		assertNull(download("http://203.0.113.10/upload/none.apk", "none.apk"));
		assertEquals(app.getString(R.string.service_no_action), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lengthUnknownInstallsTheWholeFile() throws Exception {
		// Port 0 lets the system pick a free port.
		HttpServer srv = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		srv.createContext("/", ex -> {
			// A length of 0 makes the server send a chunked body with no Content-Length. The 1.5 s
			// pause between the two 1000-byte halves checks that the service reads until the
			// stream ends.
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(new byte[1000]);
			ex.getResponseBody().flush();
			try {
				Thread.sleep(1500);
			} catch (InterruptedException e) {
			}
			ex.getResponseBody().write(new byte[1000]);
			ex.close();
		});
		srv.start();
		Intent install = download("http://127.0.0.1:" + srv.getAddress().getPort() + "/a.apk", "a.apk");
		srv.stop(0);
		// Both halves, 2000 bytes in total, must be in the file the install intent points to.
		assertEquals(2000, new File(install.getData().getPath()).length());
	}
}
