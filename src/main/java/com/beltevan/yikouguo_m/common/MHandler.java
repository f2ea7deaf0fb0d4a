/*
 * Runs one server request per instance. The constructor starts it: a background thread sends a GET
 * or form POST to FinalVarible.URL plus the method, reads the body and turns the state/data/page
 * envelope into a Message. On the main looper, handleMessage shows a toast on failure and hands
 * the message to DataCallBack. With caching on, the stored copy of the last successful data is
 * posted first, marked with a cache flag that handleMessage strips. Each successful reply that has
 * a data field then overwrites that stored copy. All fields are set once in the constructor, so a
 * request cannot be repeated or changed after construction.
 */
package com.beltevan.yikouguo_m.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.beltevan.yikouguo_m.R;
import com.beltevan.yikouguo_m.tools.FileUtil;
import com.beltevan.yikouguo_m.tools.Logger;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 服务器请求：在后台线程用HttpURLConnection访问 FinalVarible.URL + method（默认GET，isPost为true时POST表单），
 * 在主线程把结果交给DataCallBack。Message.what = state.code（0成功，-1无网络或数据异常），
 * data里有 "msg"、"data"（data部分的JSON文本）以及有分页时的 "page"。
 */
public class MHandler extends Handler {

	private static final String TAG = "MHandler";
	/**
	 * Used for both the connect timeout and the read timeout, in milliseconds.
	 */
	private static final int TIMEOUT = 8000;// 超时
	/** 无网络或返回数据异常时的what */
	public static final int WHAT_FAIL = -1;

	private Context mContext;
	private String method;
	private RequestParams params;
	private boolean isCache;
	private SharedPreferences share;
	private String cacheName;
	private boolean isShowMsg;
	private boolean isPost;
	private DataCallBack callBack;

	public MHandler(Context context, String method, RequestParams params, boolean isCache,
			SharedPreferences share, String cacheName, boolean isShowMsg, boolean isShowSucMsg,
			DataCallBack callBack) {
		// This overload always sends a GET.
		this(context, method, params, isCache, share, cacheName, isShowMsg, isShowSucMsg, callBack, false);
	}

	/**
	 * @param isCache      为true且share、cacheName不为空时先回调缓存数据，并缓存每次成功返回的数据
	 * @param isShowMsg    失败时是否toast提示（服务器的msg或网络异常）
	 * @param isShowSucMsg 未使用
	 * @param isPost       true：POST表单；false：GET
	 */
	public MHandler(Context context, String method, RequestParams params, boolean isCache,
			SharedPreferences share, String cacheName, boolean isShowMsg, boolean isShowSucMsg,
			DataCallBack callBack, boolean isPost) {
		// Bound to the main looper, so handleMessage, toasts and the callback run on the UI thread
		// even when the object is built on another thread.
		super(Looper.getMainLooper());
		this.mContext = context;
		this.method = method;
		this.params = params;
		// Caching stays on only when both the preferences and the key exist, so later code uses
		// share and cacheName without null checks.
		this.isCache = isCache && share != null && cacheName != null;
		this.share = share;
		this.cacheName = cacheName;
		this.isShowMsg = isShowMsg;
		this.isPost = isPost;
		this.callBack = callBack;
		// Must come last, because start reads every field above and the request thread may post
		// its result at once.
		start();
	}

	private void start() {
		// 先回调缓存数据（排在网络结果之前）
		if (isCache && share.contains(cacheName)) {
			String cache = share.getString(cacheName, "");
			// A what of 0 makes the cached copy look like a success. The cache flag lets
			// handleMessage skip the toast for it.
			Message msg = obtainMessage(0);
			Bundle bundle = new Bundle();
			bundle.putString("msg", "");
			bundle.putString("data", cache);
			bundle.putBoolean("cache", true);
			msg.setData(bundle);
			sendMessage(msg);
		}
		// The cached message, if any, is already queued before this thread starts, so it reaches
		// the callback ahead of the network result.
		new Thread(new Runnable() {
			@Override
			public void run() {
				sendMessage(request());
			}
		}, TAG + "-" + method).start();
	}

	/** 后台线程：请求并解析 */
	private Message request() {
		String url = FinalVarible.URL + method;
		String body;
		HttpURLConnection conn = null;
		try {
			// With an empty base the result is just the encoded parameters, which may start with
			// '?'. That '?' is stripped so the same string can serve as a GET query or a POST
			// body.
			String query = params == null ? "" : AsyncHttpClient.getUrlWithQueryString(false, "", params);
			if (query.startsWith("?")) {
				query = query.substring(1);
			}
			if (!isPost && !query.equals("")) {
				url = url + "?" + query;
			}
			Logger.i(TAG, (isPost ? "POST " : "GET ") + url + (isPost ? " " + query : ""));
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setUseCaches(false);
			conn.setRequestProperty("Accept-Charset", "UTF-8");
			if (isPost) {
				byte[] data = query.getBytes("UTF-8");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				// The Content-Length is taken from the byte count; for example, the body
				// "a=1&b=two" sends 9.
				conn.setFixedLengthStreamingMode(data.length);
				OutputStream out = conn.getOutputStream();
				out.write(data);
				out.close();
			} else {
				conn.setRequestMethod("GET");
			}
			int code = conn.getResponseCode();
			// For status 400 and above the body sits on the error stream, and getInputStream would
			// throw, turning the server's error body into a network failure.
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			// A null error stream becomes an empty body, which then fails in parse as a data
			// error.
			body = in == null ? "" : readText(in);
		} catch (IOException e) {
			Logger.i(TAG, method + " " + e);
			// Connect, timeout and read failures all become WHAT_FAIL with the network-error text.
			return failMessage(R.string.mh_net_error);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		Logger.i(TAG, method + " -> " + body);
		return parse(body);
	}

	/** 解析 {"state":{"code":0,"msg":""},"data":...,"page":{...}} */
	private Message parse(String body) {
		try {
			// Any shape mismatch, such as a missing state object or a non-numeric code, throws a
			// RuntimeException and becomes the data-error message.
			JsonObject root = JsonParser.parseString(body).getAsJsonObject();
			JsonObject state = root.getAsJsonObject("state");
			int code = state.get("code").getAsInt();
			Bundle bundle = new Bundle();
			bundle.putString("msg", text(state.get("msg")));
			// text keeps strings unquoted and serializes objects and arrays. So {"a":1} is stored
			// as JSON text, and a missing data field becomes an empty string.
			String data = text(root.get("data"));
			bundle.putString("data", data);
			JsonElement page = root.get("page");
			if (page != null && !page.isJsonNull()) {
				bundle.putString("page", text(page));
			}
			// 缓存成功返回的数据
			if (code == 0 && isCache && root.has("data")) {
				// commit writes synchronously on this background thread, before the fresh message
				// is posted.
				share.edit().putString(cacheName, data).commit();
			}
			// The server code becomes what, so handleMessage treats any nonzero code as a failure.
			Message msg = obtainMessage(code);
			msg.setData(bundle);
			return msg;
		} catch (RuntimeException e) {
			Logger.i(TAG, method + " bad answer: " + e);
			return failMessage(R.string.mh_data_error);
		}
	}

	/**
	 * Builds a WHAT_FAIL message whose bundle holds only msg, with no data entry.
	 */
	private Message failMessage(int resId) {
		Bundle bundle = new Bundle();
		bundle.putString("msg", mContext.getString(resId));
		Message msg = obtainMessage(WHAT_FAIL);
		msg.setData(bundle);
		return msg;
	}

	/** 字符串取原文，其它取JSON文本，没有时为"" */
	private static String text(JsonElement element) {
		if (element == null || element.isJsonNull()) {
			return "";
		}
		if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
			return element.getAsString();
		}
		return element.toString();
	}

	private static String readText(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		FileUtil.copy(in, out);
		// The whole body is decoded at once, so UTF-8 characters split across reads stay intact.
		return out.toString("UTF-8");
	}

	/** 主线程：提示并回调 */
	@Override
	public void handleMessage(Message msg) {
		Bundle bundle = msg.getData();
		boolean fromCache = bundle.getBoolean("cache", false);
		// The flag is removed before the callback sees the bundle, so callers cannot tell cached
		// from fresh data by it.
		bundle.remove("cache");
		String info = bundle.getString("msg");
		if (!fromCache && msg.what != 0 && isShowMsg) {
			// A blank message, or the literal text "null" from the server, falls back to the
			// generic failure text.
			if (info == null || info.equals("") || info.equals("null")) {
				info = mContext.getString(R.string.handlefail);
			}
			showToast(info);
		}
		if (callBack != null) {
			callBack.returnMessage(msg);
		}
	}

	private void showToast(String info) {
		Context context = mContext.getApplicationContext() != null ? mContext.getApplicationContext() : mContext;
		Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
	}

	/** 结果回调（主线程） */
	public interface DataCallBack {
		void returnMessage(Message message);
	}
}
