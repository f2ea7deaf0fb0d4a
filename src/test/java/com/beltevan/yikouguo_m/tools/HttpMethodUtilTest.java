/*
 * Tests HttpMethodUtil.method_updateImage. A multipart upload of text fields and files goes to
 * BackendStub, the result comes back as a Handler message, and the sent files are deleted. A
 * second test checks the failure toast when the server's answer has no usable state.
 */
package com.beltevan.yikouguo_m.tools;

import static org.junit.Assert.*;

import android.os.Handler;
import android.os.Looper;

import com.beltevan.yikouguo_m.StandInTest;
import com.beltevan.yikouguo_m.view.LoginActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HttpMethodUtilTest extends StandInTest {

	@Test
	public void uploadSendsFilesThenDeletesThem() throws Exception {
		Map<String, File> files = new HashMap<>();
		for (String n : new String[] { "a.jpg", "b.png" }) {
			// Each temp file holds its own key name, so received files can be matched to their
			// content.
			File f = File.createTempFile("img", n);
			Files.write(f.toPath(), n.getBytes());
			files.put(n, f);
		}
		Map<String, String> text = new HashMap<>();
		text.put("open_id", "x");
		int[] what = { 0 };
		// The login screen serves only as the Context for the call.
		HttpMethodUtil.method_updateImage(start(LoginActivity.class), "Android/Upload/image.do", text, files,
				new Handler(Looper.getMainLooper()) {
					public void handleMessage(android.os.Message m) {
						what[0] = m.what;
					}
				});
		waitFor(() -> what[0] != 0);
		assertEquals(16, what[0]);
		for (File f : files.values()) {
			assertFalse(f.exists());
		}
		File[] got = backend.uploadDir().toFile().listFiles();
		assertEquals(2, got.length);
		for (File f : got) {
			// The regex strips everything up to the last digit. A name such as img4821a.jpg leaves
			// "a.jpg", which is the content written into that file.
			assertEquals(f.getName().replaceAll(".*\\d", ""), new String(Files.readAllBytes(f.toPath())));
		}
	}

	@Test
	public void answerWithoutStateToastsFailure() throws Exception {
		// Stops BackendStub to free the proxy port for a server that returns a fixed body.
		backend.stop();
		String[] body = { "" };
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort")), 0);
		s.createContext("/", x -> {
			x.sendResponseHeaders(200, body[0].length());
			x.getResponseBody().write(body[0].getBytes());
			x.close();
		});
		s.start();
		try {
			LoginActivity a = start(LoginActivity.class);
			// Both an HTML page and a JSON object with no state end in the same failure toast.
			for (String t : new String[] { "<html>busy</html>", "{}" }) {
				body[0] = t;
				ShadowToast.reset();
				// Params, files and handler are all null, so the toast is the only result to
				// observe.
				HttpMethodUtil.method_updateImage(a, "x.do", null, null, null);
				waitFor(() -> ShadowToast.getLatestToast() != null);
				assertEquals("操作失败，请稍后重试", ShadowToast.getTextOfLatestToast());
			}
		} finally {
			s.stop(0);
		}
	}
}
