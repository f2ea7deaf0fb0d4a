/*
 * Sends one multipart/form-data POST over HttpURLConnection. Each text parameter and each file
 * becomes a part opened by a random boundary, and the body ends with the closing boundary. A 2xx
 * reply body is returned as a UTF-8 string. Any other status or I/O failure surfaces as
 * IOException, and the connection is disconnected in every case.
 */
package com.beltevan.yikouguo_m.tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.UUID;

/**
 * 文件上传：multipart/form-data POST（文本参数 + 文件），返回服务器应答文本
 */
public class UploadImage {

	private static final String TAG = "UploadImage";
	private static final String LINE_END = "\r\n";
	/**
	 * Timeouts are in milliseconds: 8 s to connect and 30 s waiting on each read of the reply.
	 */
	private static final int CONNECT_TIMEOUT = 8000;
	private static final int READ_TIMEOUT = 30000;

	/**
	 * @param url    上传地址
	 * @param params 文本参数，可为null
	 * @param files  文件参数（参数名 -> 文件），可为null
	 * @return 应答文本
	 * @throws IOException 网络异常或服务器返回错误状态
	 */
	public String upload(String url, Map<String, String> params, Map<String, File> files) throws IOException {
		// A UUID without dashes makes the boundary unlikely to appear inside any part.
		String boundary = "----YiKouGuo" + UUID.randomUUID().toString().replace("-", "");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			OutputStream out = conn.getOutputStream();
			// 文本参数
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					StringBuilder sb = new StringBuilder();
					// Each part is "--" plus the boundary, its headers, an empty line, the
					// content, then CRLF; parts follow the maps' iteration order.
					sb.append("--").append(boundary).append(LINE_END);
					sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"").append(LINE_END);
					sb.append("Content-Type: text/plain; charset=UTF-8").append(LINE_END);
					sb.append(LINE_END);
					sb.append(entry.getValue() == null ? "" : entry.getValue()).append(LINE_END);
					out.write(sb.toString().getBytes("UTF-8"));
				}
			}
			// 文件
			if (files != null) {
				for (Map.Entry<String, File> entry : files.entrySet()) {
					File file = entry.getValue();
					// The content type is guessed from the file name and falls back to
					// application/octet-stream when unknown.
					String type = URLConnection.guessContentTypeFromName(file.getName());
					StringBuilder sb = new StringBuilder();
					sb.append("--").append(boundary).append(LINE_END);
					sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey())
							.append("\"; filename=\"").append(file.getName()).append("\"").append(LINE_END);
					sb.append("Content-Type: ").append(type == null ? "application/octet-stream" : type).append(LINE_END);
					sb.append(LINE_END);
					out.write(sb.toString().getBytes("UTF-8"));
					// FileUtil.copy closes the FileInputStream but leaves the request stream open
					// for the next part.
					FileUtil.copy(new FileInputStream(file), out);
					out.write(LINE_END.getBytes("UTF-8"));
				}
			}
			// The boundary followed by "--" marks the end of the body.
			out.write(("--" + boundary + "--" + LINE_END).getBytes("UTF-8"));
			out.flush();
			out.close();

			int code = conn.getResponseCode();
			Logger.i(TAG, url + " -> " + code);
			// Any status outside 200..299 throws, so callers get a reply body only on success.
			if (code < 200 || code >= 300) {
				throw new IOException("upload failed, http " + code);
			}
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			FileUtil.copy(conn.getInputStream(), result);
			return result.toString("UTF-8");
		} finally {
			// Runs after success and after every exception.
			conn.disconnect();
		}
	}
}
