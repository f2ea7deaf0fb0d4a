/*
 * Shared helpers for the logged-in session, navigation and small views built in code. The current
 * User is cached in the CommParam singleton and backed by encrypted SharedPreferences entries
 * written through SharedUtil, so getUserInfo falls back to the stored JSON whenever the cache is
 * empty. checkNewApp is the one instance method that does its own work: it needs the Activity
 * given to the constructor, fetches version data through MHandler, compares it with
 * compareVersion, and through showUpdate and DialogUtil lets the user start AppUpdateService.
 */
package com.beltevan.yikouguo_m.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltevan.yikouguo_m.R;
import com.beltevan.yikouguo_m.common.CommParam;
import com.beltevan.yikouguo_m.common.FinalVarible;
import com.beltevan.yikouguo_m.common.MHandler;
import com.beltevan.yikouguo_m.pojo.Goods;
import com.beltevan.yikouguo_m.pojo.User;
import com.beltevan.yikouguo_m.service.AppUpdateService;
import com.beltevan.yikouguo_m.service.MsgService;
import com.beltevan.yikouguo_m.view.MainActivity;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 常用辅助方法：用户信息、启动服务/主页、文字着色、菜品列表、版本检测
 */
public class HelperUtil {

	private static final String TAG = "HelperUtil";

	private Activity mActivity;

	/**
	 * Only the Activity is stored; checkNewApp and showUpdate use it for the request, the dialog
	 * and the installed version name.
	 */
	public HelperUtil(Activity activity, Handler handler, boolean isAuto) {
		this.mActivity = activity;
	}

	/**
	 * 当前登录用户：内存中没有时读取加密保存的user_detail，登录前返回null
	 */
	public static User getUserInfo(Context context) {
		// Memory comes first, so SharedPreferences and decryption are touched only while nothing
		// is cached.
		User user = CommParam.getInstance().getUserInfo();
		if (user == null) {
			SharedPreferences share = context.getSharedPreferences(FinalVarible.USER_SHARE, Context.MODE_PRIVATE);
			String detail = SharedUtil.getAESInfo(share, FinalVarible.USERDETAIL);
			// getAESInfo returns "" for a missing or undecryptable entry, which here means not
			// logged in, so the method returns null.
			if (!detail.equals("")) {
				user = new Gson().fromJson(detail, User.class);
				// Only a parsed user is cached; a null parse leaves the cache empty so the next
				// call reads storage again.
				if (user != null) {
					CommParam.getInstance().setUserInfo(user);
				}
			}
		}
		return user;
	}

	/**
	 * 保存登录用户：用户名（手机号）、密码、用户详情（均加密）
	 */
	public static void saveUserInfo(SharedPreferences share, String pwd, String userJson) {
		// The phone number is stored only when the JSON yields a user that has one; the password
		// and raw JSON are always stored, and the cache is set even to a null user.
		User user = new Gson().fromJson(userJson, User.class);
		if (user != null && user.getPhoneNum() != null) {
			SharedUtil.commitAESInfo(share, FinalVarible.CURR_NAME, user.getPhoneNum());
		}
		SharedUtil.commitAESInfo(share, FinalVarible.CURR_PWD, pwd);
		SharedUtil.commitAESInfo(share, FinalVarible.USERDETAIL, userJson);
		CommParam.getInstance().setUserInfo(user);
	}

	/** 启动消息服务 */
	public static void startMsgService(Context context) {
		context.startService(new Intent(context, MsgService.class));
	}

	/**
	 * 登录成功进入主页：已打开的主页收到"login_suc"后重新加载，关闭登录页
	 */
	public static void startMainActivity(Activity activity) {
		Intent intent = new Intent(activity, MainActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses a running MainActivity and removes activities above it
		// instead of stacking a new one; the event posted next lets that instance reload.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
		EventBus.getDefault().post("suc", FinalVarible.TAG_LOGINFRESH);
		// The caller closes last, so the login screen leaves the back stack.
		activity.finish();
	}

	/** 把TextView当前文字的[start, end)部分设为color */
	public static void changeTextpartColor(TextView textView, int color, int start, int end) {
		CharSequence text = textView.getText();
		if (text == null) {
			return;
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		// start and end index the current text, e.g. for "合计 ¥30" start 3 and end 6 colour "¥30";
		// out-of-range or reversed indexes make setSpan throw.
		builder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(builder);
	}

	/** 生成w×h的图片控件（居中裁剪，带小间距） */
	public static ImageView createImageview(Context context, int w, int h) {
		ImageView imageView = new ImageView(context);
		// w and h are in pixels, and the params are LinearLayout params, so the size and the 3dp
		// margins take effect inside a LinearLayout parent.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
		int margin = SystemUtil.dip2px(context, 3);
		lp.setMargins(margin, margin, margin, margin);
		imageView.setLayoutParams(lp);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return imageView;
	}

	/** 菜品列表：每个菜一行（菜名、×份数、价格） */
	public static void showGoods(Context context, LinearLayout layout, List<Goods> goodsList) {
		// A null list adds nothing; existing children of layout are kept, so the rows are
		// appended.
		if (goodsList == null) {
			return;
		}
		int padding = SystemUtil.dip2px(context, 3);
		for (Goods goods : goodsList) {
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(0, padding, 0, padding);

			TextView tv_name = goodsText(context, StringUtil.setStringArgument(goods.name));
			tv_name.setSingleLine(true);
			// Zero widths with weights 2:1:1 split the row: the name takes half, and the count and
			// price a quarter each.
			row.addView(tv_name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2));

			TextView tv_num = goodsText(context, "×" + goods.getNum());
			tv_num.setGravity(Gravity.CENTER);
			row.addView(tv_num, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

			// The price is the currency-unit string followed by discountMoney as string
			// concatenation prints it, not through getTwoDecimal.
			TextView tv_price = goodsText(context, context.getString(R.string.price_unit_doller) + goods.discountMoney);
			tv_price.setGravity(Gravity.RIGHT);
			row.addView(tv_price, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

			layout.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Shared look for the goods rows; one-argument setTextSize takes sp, so this is 14sp grey
	 * text.
	 */
	private static TextView goodsText(Context context, String text) {
		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setTextSize(14);
		textView.setTextColor(0xff666666);
		return textView;
	}

	/** 保留两位小数，如 22.5 -> "22.50" */
	public static String getTwoDecimal(Double value) {
		// Null counts as 0 and gives "0.00"; Locale.US keeps the dot as the decimal separator in
		// every device locale.
		return String.format(Locale.US, "%.2f", value == null ? 0d : value.doubleValue());
	}

	/**
	 * 版本检测：服务器版本比当前versionName新时提示更新，确定后由AppUpdateService下载
	 */
	public void checkNewApp(RequestParams params) {
		new MHandler(mActivity, FinalVarible.GETURL_ADORCHECKUPDATE, params, false, null, null, false, false,
				new MHandler.DataCallBack() {

					@Override
					public void returnMessage(Message message) {
						// Only what 0 is handled; any other value ends the check without a prompt.
						if (message.what != 0) {
							return;
						}
						Bundle bundle = message.getData();
						String data = bundle == null ? null : bundle.getString("data");
						if (data == null || data.equals("")) {
							return;
						}
						try {
							JSONObject json = new JSONObject(data);
							String version = json.optString("version", "");
							String path = json.optString("path", "");
							// isNull is checked first so that a JSON null description becomes an
							// empty message.
							String description = json.isNull("description") ? "" : json.optString("description", "");
							String current = mActivity.getPackageManager()
									.getPackageInfo(mActivity.getPackageName(), 0).versionName;
							// A prompt needs a non-empty version and path and a server version
							// strictly newer than the installed one; equal versions compare as 0
							// and show nothing.
							if (!version.equals("") && !path.equals("") && compareVersion(version, current) > 0) {
								showUpdate(version, path, description);
							}
						} catch (Exception e) {
							Logger.i(TAG, "checkNewApp: " + e);
						}
					}
				});
	}

	private void showUpdate(String version, final String path, String description) {
		if (mActivity.isFinishing()) {
			return;
		}
		new DialogUtil(mActivity).commonDialog2(2, String.format(mActivity.getString(R.string.update_found), version),
				mActivity.getString(R.string.update_later), mActivity.getString(R.string.update_now), null,
				description, new DialogUtil.DialogCallBack() {

					@Override
					public void resulthandlerI(int id) {
						// Only the right-hand button (2) starts AppUpdateService, with the
						// server's relative path appended to a fixed server prefix and
						// FinalVarible.APK_NAME as fileName.
						if (id == 2) {// 立即更新
							Intent intent = new Intent(mActivity, AppUpdateService.class);
							intent.putExtra("url", "http://203.0.113.10/" + path);
							intent.putExtra("fileName", FinalVarible.APK_NAME);
							mActivity.startService(intent);
						}
					}
				});
	}

	/** 逐段按数字比较版本号，如 1.10 > 1.9；返回正数表示v1较新 */
	static int compareVersion(String v1, String v2) {
		// Null becomes "" and versions split on dots, e.g. "1.10" against "1.9": 1 equals 1, then
		// 10 > 9, so the result is 1.
		String[] a = (v1 == null ? "" : v1.trim()).split("\\.");
		String[] b = (v2 == null ? "" : v2.trim()).split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			// A missing part counts as 0, so "2.0" and "2" compare equal.
			long x = i < a.length ? versionPart(a[i]) : 0;
			long y = i < b.length ? versionPart(b[i]) : 0;
			if (x != y) {
				return x > y ? 1 : -1;
			}
		}
		return 0;
	}

	private static long versionPart(String part) {
		// Throws NumberFormatException for a part that is not a number or is empty, e.g. "0-beta"
		// in "1.0-beta", or "" from a null version; checkNewApp catches it.
		return Long.parseLong(part);
	}
}
