/*
 * Opens the order detail screen, clicks its dishes row and builds the activity launched by that
 * click. It then checks both totals and that the original total is struck through. Last, it lays
 * out the dish grid, reads every cell, and waits for the first dish image to get a click listener.
 */
package com.beltevan.yikouguo_m.view.order;

import static com.beltevan.yikouguo_m.view.home.NewOrderActivityTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.beltevan.yikouguo_m.R;
import com.beltevan.yikouguo_m.StandInTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OrderDishesShowActivityTest extends StandInTest {

	@Test
	public void dishesOfAnOrderWithTotals() {
		Activity d = OrderDetailActivityTest.detail();
		d.findViewById(R.id.ll_dishesshow).performClick();
		// The Intent fired by the click carries the detail screen's extras into
		// OrderDishesShowActivity, so the dishes shown come from that order.
		Activity s = Robolectric.buildActivity(OrderDishesShowActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
		TextView old = s.findViewById(R.id.tv_pricetotal);
		// The discounted total is found as the first sibling of tv_pricetotal, so this assertion
		// depends on the order of views in that layout row.
		assertEquals("优惠价合计：￥42.0", ((TextView) ((ViewGroup) old.getParent()).getChildAt(0)).getText());
		assertEquals("原价合计：￥48.0", old.getText().toString());
		assertTrue((old.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		GridView g = s.findViewById(R.id.grid_dishes);
		// A GridView creates no child views until it is measured and laid out; 4000 px of height
		// leaves room for every dish cell.
		g.measure(480, 4000);
		g.layout(0, 0, 480, 4000);
		String all = "";
		for (int i = 0; i < g.getChildCount(); i++) {
			View c = g.getChildAt(i);
			all += text(c, R.id.tv_dishname) + text(c, R.id.tv_priceold) + text(c, R.id.tv_pricenow) + "|";
		}
		// Prices are per portion. Original: 26 + 18 + 2×2 = 48. Discounted: 22 + 16 + 2×2 = 42.
		// These match the totals asserted above.
		assertEquals("鱼香肉丝(1份)￥26.0￥22.0|麻婆豆腐(1份)￥18.0￥16.0|米饭(2份)￥2.0￥2.0|", all);
		View img = g.getChildAt(0).findViewById(R.id.img_dish);
		waitFor(img::hasOnClickListeners);
	}
}
