/*
 * Sends the order and verification-code requests and uploads images, reporting results through a
 * Handler, Toasts and EventBus posts. The upload runs in an AsyncTask. Its background step posts
 * the text fields and files to a fixed host. onPostExecute then parses the reply as ResultInfo on
 * the main thread: on code 0 it deletes the local files and sends FRESH to the handler, otherwise
 * it toasts the server message. Each of the other three methods shows a loading dialog, builds
 * RequestParams and passes them, with a path constant, to MHandler together with a DataCallBack.
 * That callback dismisses the dialog and, when what is 0, posts "suc" under a timer or
 * order-refresh tag.
 */
package com.beltevan.yikouguo_m.tools;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.beltevan.yikouguo_m.R;
import com.beltevan.yikouguo_m.common.CommParam;
import com.beltevan.yikouguo_m.common.FinalVarible;
import com.beltevan.yikouguo_m.common.MHandler;
import com.beltevan.yikouguo_m.pojo.ResultInfo;
import com.beltevan.yikouguo_m.pojo.ResultSate;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.Map;

import org.simple.eventbus.EventBus;

public class HttpMethodUtil {

	private static final String TAG = "HttpMethodUtil";

	/**
	 * 图片文件上传
	 * 
	 * @param mActivity
	 * @param methodurl
	 * @param textparams
	 *            文本参数
	 * @param files
	 *            要上传的文件
	 * @param handler
	 */
	public static void method_updateImage(final Activity mActivity, final String methodurl, final Map<String, String> textparams, final Map<String, File> files,
			final Handler handler) {
		AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {
			Dialog pgdDialog;

			@Override
			protected String doInBackground(String... params) {
				// Stays empty if the upload throws. onPostExecute then toasts the handlefail string,
				// and no message reaches the handler.
				String result = "";
				try {
					// The path is appended directly after the host's trailing slash, so methodurl
					// must be relative; a leading '/' gives a double slash.
					String url = "http://203.0.113.10/" + methodurl;
					UploadImage upImage = new UploadImage();
					result = upImage.upload(url, textparams, files);
					Logger.i(TAG, "result:" + result);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Stays null when the reply is not valid JSON, because the JsonSyntaxException is
				// only printed.
				ResultInfo resultInfo = null;
				try {
					resultInfo = new Gson().fromJson(result, ResultInfo.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				ResultSate state = resultInfo != null ? resultInfo.getState() : null;
				// Only code 0 counts as success; any other code, or no state, takes the Toast
				// branch.
				if (state != null && state.getCode() == 0) {
					// Walks the same files map that was uploaded, so callers must not change it
					// while the task runs.
					for (Map.Entry<String, File> file : files.entrySet()) {
						File imagfile = file.getValue();
						String srcpath = imagfile.getAbsolutePath();
						// 上传成功后，删除源文件
						FileUtil.deleteLocalFile(srcpath);
					}
					// FRESH is sent only after every uploaded file has been deleted.
					handler.sendEmptyMessage(FinalVarible.FRESH);

				} else {

					String infos = state != null ? state.getMsg() : null;
					// The server may send a null, empty or literal "null" message. Each falls back
					// to the handlefail string, as do a failed upload and an answer without a state.
					if (infos == null || infos.equals("") || infos.equals("null")) {
						infos = mActivity.getString(R.string.handlefail);
					}
					Toast.makeText(mActivity, infos, Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

		};
		// The argument is ignored, because doInBackground reads only the captured final
		// parameters; as with any AsyncTask, this call must come from the main thread.
		task.execute("");
	}

	/**
	 * 获取手机验证码
	 */
	public static void method_getverifyCode(final Activity context, final String tel, final Object obj) {
		// The dialog stays up until the callback dismisses it.
		final Dialog dialog = DialogUtil.loadingDialog(context, null, false);
		RequestParams params = new RequestParams();
		params.add("phoneNum", tel);
		String method = FinalVarible.GETURL_GETVERIFYCODE;
		// Any non-null obj selects the _RE path; its value is never read.
		if (obj != null) {
			method = FinalVarible.GETURL_GETVERIFYCODE_RE;
		}
		new MHandler(context, method, params, false, null, null, true, false, new MHandler.DataCallBack() {
			public void returnMessage(Message message) {
				dialog.dismiss();
				// Only what 0 has an action; any other value just closes the dialog.
				switch (message.what) {
					case 0:
						// 重置获取验证码 倒计时
						EventBus.getDefault().post("suc", FinalVarible.TAG_TIMELIMIT);
						break;
				}
			}
		});
	}


	/**
	 * 确定抢单
	 */
	public static void method_recOrder(final Activity context, final String orderid, String year, String month) {
		final Dialog dialog = DialogUtil.loadingDialog(context, null, false);
		RequestParams params = new RequestParams();
		// open_id is the uid held by the shared CommParam instance.
		params.add("open_id", CommParam.getInstance().getUid());
		params.add("orders_id", orderid);
		params.add("year", year);
		params.add("month", month);
		// Marks the request entity as repeatable, so the HTTP library can resend the same body if
		// it retries.
		params.setHttpEntityIsRepeatable(true);
		new MHandler(context, FinalVarible.GETURL_SUREORDER, params, false, null, null, true, false, new MHandler.DataCallBack() {
			public void returnMessage(Message message) {
				dialog.dismiss();
				switch (message.what) {
					case 0:
						// The success text comes from the "msg" key of the message's Bundle and is
						// shown as is.
						String msg = message.getData().getString("msg");
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
						// The post comes after the Toast, so subscribers to TAG_FRESHORDER reload
						// once the order is confirmed.
						EventBus.getDefault().post("suc", FinalVarible.TAG_FRESHORDER);
						break;
				}
			}

		}, true);
	}
	
	/**
	 * 确定配送
	 */
	public static void method_deliveryOrder(final Activity context, final String orderid, String year, String month) {
		// Sends the same four fields as method_recOrder but to the delivery path.
		final Dialog dialog = DialogUtil.loadingDialog(context, null, false);
		RequestParams params = new RequestParams();
		params.add("open_id", CommParam.getInstance().getUid());
		params.add("orders_id", orderid);
		params.add("year", year);
		params.add("month", month);
		params.setHttpEntityIsRepeatable(true);
		new MHandler(context, FinalVarible.GETURL_DELIVERYORDER, params, false, null, null, true, false, new MHandler.DataCallBack() {
			public void returnMessage(Message message) {
				dialog.dismiss();
				switch (message.what) {
				case 0:
					String msg = message.getData().getString("msg");
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					EventBus.getDefault().post("suc", FinalVarible.TAG_FRESHORDER);
					break;
				}
			}

		});
	}

}
