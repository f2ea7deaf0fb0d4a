package com.beltevan.yikouguo_m.tools;

import static org.junit.Assert.*;

import android.os.Handler;
import android.os.Looper;

import com.beltevan.yikouguo_m.StandInTest;
import com.beltevan.yikouguo_m.view.LoginActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class HttpMethodUtilTest extends StandInTest {

	@Test
	public void uploadSendsFilesThenDeletesThem() throws Exception {
		Map<String, File> files = new HashMap<>();
		for (String n : new String[] { "a.jpg", "b.png" }) {
			File f = File.createTempFile("img", n);
			Files.write(f.toPath(), n.getBytes());
			files.put(n, f);
		}
		Map<String, String> text = new HashMap<>();
		text.put("open_id", "x");
		int[] what = { 0 };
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
			assertEquals(f.getName().replaceAll(".*\\d", ""), new String(Files.readAllBytes(f.toPath())));
		}
	}
}
