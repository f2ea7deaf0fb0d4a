/*
 * Robolectric tests with native graphics for the app's custom widgets: a row of WheelView pickers
 * built by DefineWheelMain, the SignView signature pad saved as PNG, and ToastView's custom toast.
 * touch synthesizes finger input, and the fixed 400x800 dp screen qualifier keeps view sizes the
 * same on every run.
 */
package com.beltevan.yikouguo_m.definewidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltevan.yikouguo_m.R;
import com.beltevan.yikouguo_m.definewidget.datapicker_other.WheelView;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class WidgetsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Built as a field, so each test gets a new, set-up activity to host its views.
	 */
	final Activity a = Robolectric.buildActivity(Activity.class).setup().get();

	static List<String> l(String... s) {
		return Arrays.asList(s);
	}

	/** down, moves, up through the given x,y pairs */
	static void touch(View v, float... xy) {
		for (int i = 0; i < xy.length; i += 2) {
			// The action is DOWN (0) for the first pair, UP (1) for the last pair and MOVE (2) in
			// between. For example, touch(v, 9, 100, 9, 70) sends DOWN at (9,100) and then UP at
			// (9,70); a single pair sends only DOWN.
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? 0 : i == xy.length - 2 ? 1 : 2, xy[i], xy[i + 1], 0));
		}
	}

	@Test
	public void wheelsBuiltTurnedAndReadBack() {
		LinearLayout row = new LinearLayout(a);
		a.setContentView(row);
		// The last argument is the start index for each wheel. With it at 2, the two-item middle
		// wheel reads 1, as the expected "2,1,2" shows.
		DefineWheelMain m = new DefineWheelMain(a, row, Arrays.asList(l("a0", "a1", "a2", "a3"), l("b0", "b1"), l("c0", "c1", "c2", "c3")), 2);
		assertEquals("2,1,2", m.getTime());
		WheelView w = (WheelView) row.getChildAt(0);
		assertEquals(3, row.getChildCount());
		// Three wheels get text size 32; with four wheels it is 24, as the next test checks.
		assertEquals(32, w.TEXT_SIZE);
		assertEquals(1f, ((LinearLayout.LayoutParams) w.getLayoutParams()).weight, 0);
		// Dragging up by 50 px and releasing moves the first wheel from item 2 to item 3. Dragging
		// the third wheel down by 100 px takes it from 2 to 0.
		touch(w, 9, 100, 9, 70, 9, 50, 9, 50);
		touch(row.getChildAt(2), 9, 0, 9, 100, 9, 100);
		assertEquals("3,1,0", m.getTime());
	}

	@Test
	public void moreThanThreeWheelsAndNone() {
		LinearLayout row = new LinearLayout(a);
		// Without the start-index argument, every wheel starts at index 0.
		DefineWheelMain m = new DefineWheelMain(a, row, Arrays.asList(l("a", "b"), l("c"), l("d"), l("e")));
		assertEquals(24, ((WheelView) row.getChildAt(3)).TEXT_SIZE);
		assertEquals("0,0,0,0", m.getTime());
		// An empty list of lists builds no wheels, and getTime then returns an empty string.
		assertEquals("", new DefineWheelMain(a, new LinearLayout(a), Collections.<List<String>>emptyList(), 1).getTime());
	}

	@Test
	public void savedSignatureKeptAndClearWipes() throws Exception {
		SignView s = new SignView(a, Robolectric.buildAttributeSet().build());
		// A horizontal stroke along y=20 from x=10 to x=110, so pixel (60,20) lies on it.
		touch(s, 10, 20, 110, 20, 110, 20);
		File f = s.saveToFile(tmp.getRoot() + "/s.png");
		long len = f.length();
		// After clear, saving to the path already written returns that same file unchanged: same
		// length, stroke pixel still cyan. A new path gets a blank white image.
		s.clear();
		assertEquals(f, s.saveToFile(f.getPath()));
		assertEquals(len, f.length());
		assertEquals(Color.CYAN, BitmapFactory.decodeFile(f.getPath()).getPixel(60, 20));
		assertEquals(Color.WHITE, BitmapFactory.decodeFile(s.saveToFile(tmp.getRoot() + "/t.png").getPath()).getPixel(60, 20));
	}

	@Test
	public void customToastShown() {
		// initToast accepts either text or a string resource. Both forms show the message at the
		// bottom, with the given duration, on the circus_rectangle_dark background.
		new ToastView(a).initToast("已保存", Toast.LENGTH_LONG);
		Toast t = ShadowToast.getLatestToast();
		assertEquals("已保存", ((TextView) t.getView().findViewById(R.id.message)).getText().toString());
		assertEquals(Gravity.BOTTOM, t.getGravity());
		assertEquals(Toast.LENGTH_LONG, t.getDuration());
		assertEquals(R.drawable.circus_rectangle_dark, shadowOf(t.getView().getBackground()).getCreatedFromResId());
		new ToastView(a).initToast(R.string.refresh_load_more, Toast.LENGTH_SHORT);
		t = ShadowToast.getLatestToast();
		assertEquals(a.getString(R.string.refresh_load_more), ((TextView) t.getView().findViewById(R.id.message)).getText().toString());
		assertEquals(2, ShadowToast.shownToastCount());
		assertTrue(t.getGravity() == Gravity.BOTTOM && t.getDuration() == Toast.LENGTH_SHORT);
	}
}
