/*
 * Tests the order detail screen, which reads its order from CommParam's handed object or fetches
 * it again by id. The shown helper joins the fields in IDS, with "-" for a hidden view, so one
 * string captures the whole screen. The tests check how status, pay type, pay status, remarks and
 * amounts map to texts, then accept an order and start its delivery. A separate test checks that a
 * comment image and its comment serialize together.
 */
package com.beltevan.yikouguo_m.view.order;

import static com.beltevan.yikouguo_m.view.home.NewOrderActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltevan.yikouguo_m.R;
import com.beltevan.yikouguo_m.StandInTest;
import com.beltevan.yikouguo_m.common.CommParam;
import com.beltevan.yikouguo_m.view.home.NewOrderActivity;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class OrderDetailActivityTest extends StandInTest {
	/**
	 * Order of the fields in shown's string. The last two, bar_title and btn_handle1, carry the
	 * status and the action label, which the endsWith checks match.
	 */
	static final int[] IDS = {R.id.tv_ordernum, R.id.tv_order_time, R.id.tv_delivery_time, R.id.tv_order_paymethod,
			R.id.tv_order_pay_status, R.id.tv_contact, R.id.tv_detailaddr, R.id.tv_r_contacttel, R.id.tv_content,
			R.id.tv_goodsmoney, R.id.tv_servicemoney, R.id.tv_totalprice, R.id.bar_title, R.id.btn_handle1};

	/** The detail screen of the newest new order (o212), opened from its row. */
	public static Activity detail() {
		Activity screen = open(R.id.tv_neworder, NewOrderActivity.class);
		row(list(screen.getWindow().getDecorView()), 0).performClick();
		return Robolectric.buildActivity(OrderDetailActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
	}

	static String shown(Activity a) {
		String s = "";
		for (int id : IDS)
			s += a.findViewById(id).isShown() ? text(a.getWindow().getDecorView(), id) + "|" : "-|";
		return s;
	}

	@Test
	public void detailShowsOrderAndMovesItOn() {
		Activity d = detail();
		// The handed order is taken out of CommParam when it is read, so nothing stays behind for
		// the next screen.
		assertNull(CommParam.getInstance().getTempObjec());
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		assertEquals("YKG20250520012|" + f.format(1747714620000L) + "|" + f.format(1747717320000L)
				+ "|虚拟账户支付+积分|已支付|陈先生|清华东路,清华东路16号 写字楼 8层|17700004444|餐具两份|￥48.00|￥0.0|￥42.0(已优惠6.00元)|待接单|接单|",
				shown(d));
		assertEquals(3, ((LinearLayout) d.findViewById(R.id.ll_dishesshow2)).getChildCount());
		Spanned total = (Spanned) ((TextView) d.findViewById(R.id.tv_totalprice)).getText();
		// The total "￥42.0" is 5 characters, so a span starting at 5 colours only the discount
		// note that follows.
		ForegroundColorSpan red = total.getSpans(0, total.length(), ForegroundColorSpan.class)[0];
		assertEquals(d.getResources().getColor(R.color.theme_red), red.getForegroundColor());
		assertEquals(5, total.getSpanStart(red));
		d.findViewById(R.id.tv_r_contacttel).performClick();
		// Tapping the phone number starts an intent with a tel: URI.
		assertEquals("tel:17700004444", shadowOf(d).getNextStartedActivity().getDataString());
		d.findViewById(R.id.btn_handle1).performClick();
		// Accepting turns the status into preparing with a confirm-delivery button. The second
		// click needs the dialog's positive button, after which the button is hidden ("-").
		waitFor(() -> shown(d).endsWith("|准备中|确认配送|"));
		assertEquals("接单成功", ShadowToast.getTextOfLatestToast());
		d.findViewById(R.id.btn_handle1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> shown(d).endsWith("|配送中|-|"));
		assertEquals(4, backend.orderStatus("o212"));
	}

	@Test
	public void textsFollowStatusPayAndRemark() {
		login();
		// st and want are parallel. Pay type is i%6, and payStatus maps i%3 to 0, 1 or 3, where 0
		// and 1 show unpaid and 3 shows paid. An empty remark on even i hides its view ("-"), and
		// odd i shows "r".
		int[] st = {0, 2, 3, 4, 6, 7, 8, 9, 10};
		String[] want = {"未支付|-|", "待接单|接单|", "准备中|确认配送|", "配送中|-|", "已完成|-|", "已完成（已评价）|-|",
				"退款中|-|", "退款已完成|-|", "订单已取消|-|"};
		String[] pay = {"货到付款", "支付宝支付", "虚拟账户支付", "支付宝支付+积分", "货到付款+积分", "虚拟账户支付+积分"};
		String[] paid = {"未付款", "未付款", "已支付"};
		Activity d = null;
		for (int i = 0; i < 9; i++) {
			CommParam.getInstance().setTempObjec(new Gson().fromJson("{id:x,status:" + st[i] + ",payType:" + i % 6
					+ ",payStatus:" + (i % 3 == 2 ? 3 : i % 3) + ",remarks:'" + (i % 2 == 0 ? "" : "r")
					+ "',residualAmount:25.5,transportMoney:3,payAmount:20}", Order.class));
			d = Robolectric.buildActivity(OrderDetailActivity.class).setup().get();
			String s = shown(d);
			assertTrue(s, s.endsWith(want[i]) && s.contains(pay[i % 6] + "|" + paid[i % 3] + "|")
					&& s.contains(i % 2 == 0 ? "|-|￥" : "|r|￥"));
		}
		// From the last order: goods are 25.5-3 = 22.50, transport is 3.0, and the discount is
		// 25.5-20 = 5.50 on a payment of 20.0.
		assertTrue(shown(d).contains("|￥22.50|￥3.0|￥20.0(已优惠5.50元)|"));
		// a stale handed order is replaced by Orders/getById.do (year and month of its create time)
		CommParam.getInstance().setTempObjec(new Gson().fromJson("{id:o301,status:2,createTime:1747708800000,remarks:''}", Order.class));
		Activity stale = Robolectric.buildActivity(OrderDetailActivity.class).setup().get();
		// The screen must replace the stale status with the refetched preparing status and its
		// confirm-delivery button.
		waitFor(() -> shown(stale).endsWith("|准备中|确认配送|"));
	}

	@Test
	public void commentImageSerializesWithItsComment() throws Exception {
		Comment_Images i = new Comment_Images();
		i.business_comment = new Business_Comment();
		// writeObject throws NotSerializableException if either Comment_Images or the
		// Business_Comment it holds cannot be serialized, so the test passes only when both can.
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(i);
	}
}
