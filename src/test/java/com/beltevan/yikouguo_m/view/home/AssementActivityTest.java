/*
 * Tests the review list, entered from the home tile or by a shop id passed as the "data" extra.
 * The shared list field is set by open. footer and loadMore drive paging through the adapter's
 * last item, whose text shows the loading, load-more and no-more states. The tests check row
 * binding, recycled-row reset, a failed page when the backend is stopped, the end of paging, and a
 * pull-to-refresh that returns to the first page.
 */
package com.beltevan.yikouguo_m.view.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.beltevan.yikouguo_m.R;
import com.beltevan.yikouguo_m.StandInTest;
import com.beltevan.yikouguo_m.view.MainActivity;

import backend.BackendStub;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class AssementActivityTest extends StandInTest {
	/**
	 * Set by open and read by footer and loadMore, so open must run before either helper.
	 */
	ListView list;

	String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Fetched from the adapter on every call, so its text reflects the adapter's current paging
	 * state.
	 */
	TextView footer() {
		return (TextView) list.getAdapter().getView(list.getCount() - 1, null, list);
	}

	/**
	 * Waits both for the expected count and for the footer to leave its loading text. On failure
	 * the count stays the same, so only the footer text shows that the request is over.
	 */
	void loadMore(int count) {
		footer().performClick();
		waitFor(() -> list.getCount() == count && !footer().getText().toString().equals("正在加载…"));
	}

	AssementActivity open(Intent i) {
		AssementActivity a = Robolectric.buildActivity(AssementActivity.class, i).setup().get();
		list = a.findViewById(R.id.listview_order);
		// 12 includes a header and the footer: position 1 is the first review and the last
		// position is the footer.
		waitFor(() -> list.getCount() == 12);
		return a;
	}

	@Test
	public void myReviewsShowsPagedComments() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, login()).setup().get();
		waitFor(() -> ((TextView) main.findViewById(R.id.tv_marchantname)).length() > 0);
		main.findViewById(R.id.tv_myassement).performClick();
		AssementActivity a = open(shadowOf(main).getNextStartedActivity());
		assertEquals("顾客评价", text(a.getWindow().getDecorView(), R.id.bar_title));
		// Child 0 is the header, so child 1 is the first review.
		View row = list.getChildAt(1);
		assertEquals("小张", text(row, R.id.tv_assement_name));
		// The timestamp is formatted in the default time zone with the same pattern the row is
		// expected to use.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1747656000000L)),
				text(row, R.id.tv_assement_time));
		assertEquals("宫保鸡丁很正宗，送得也快！", text(row, R.id.tv_assement_content));
		RatingBar stars = row.findViewById(R.id.ratingBar_serviceComment);
		assertEquals(5, stars.getRating(), 0);
		assertFalse(stars.isEnabled());
		LinearLayout strip = row.findViewById(R.id.ll_dishes);
		assertEquals(2, strip.getChildCount());
		ImageView pic = (ImageView) strip.getChildAt(0);
		waitFor(() -> pic.hasOnClickListeners());
		// Dividing the pixel width by density gives dp: 75 dp, with a tolerance of 1.
		assertEquals(75, pic.getLayoutParams().width / a.getResources().getDisplayMetrics().density, 1);
		pic.performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The second page grows the list from 12 to 15 entries, after which the footer reports
		// that there is nothing more.
		loadMore(15);
		// Child 0 is now a second-page review, which shows that loading more moves the list down
		// to the appended rows.
		assertEquals("酸辣汤很开胃。", text(list.getChildAt(0), R.id.tv_assement_content));
		assertEquals("没有更多了", footer().getText().toString());
	}

	@Test
	public void anonymousRowRefreshLastPageAndFailure() {
		// The shop id "b1" is passed straight in as the "data" extra, without going through home.
		open(new Intent().putExtra("data", "b1"));
		View row = list.getChildAt(1), avatar = row.findViewById(R.id.img_assement_heard);
		// Waits for a real avatar first, so the reuse below has something to reset.
		waitFor(() -> shadowOf(((ImageView) avatar).getDrawable()).getCreatedFromResId() != R.drawable.no_pic);
		// Rebinding the same row view for position 5 checks that a recycled view is reset: the
		// name is cleared, the avatar goes back to no_pic and the image strip is hidden. Position
		// 3 then shows the strip again with one picture.
		list.getAdapter().getView(5, row, list);
		assertEquals("", text(row, R.id.tv_assement_name));
		assertEquals(R.drawable.no_pic, shadowOf(((ImageView) avatar).getDrawable()).getCreatedFromResId());
		LinearLayout strip = row.findViewById(R.id.ll_dishes);
		assertEquals(View.GONE, strip.getVisibility());
		list.getAdapter().getView(3, row, list);
		assertEquals(View.VISIBLE, strip.getVisibility());
		assertEquals(1, strip.getChildCount());
		// With the backend stopped the page fails: the count stays at 12 and the footer returns to
		// its load-more text.
		backend.stop();
		loadMore(12);
		assertEquals("加载更多", footer().getText().toString());
		// Restarted on the port held in the http.proxyPort system property, so the next load goes
		// through again.
		backend = BackendStub.start(Integer.getInteger("http.proxyPort"));
		loadMore(15);
		// A click after the last page changes nothing, and the footer keeps its no-more text.
		footer().performClick();
		assertEquals("没有更多了", footer().getText().toString());
		// Scrolls back until position 0 is visible before the pull gesture.
		while (list.getFirstVisiblePosition() > 0) {
			list.scrollListBy(-400);
		}
		// Action codes 0, 2 and 1 are ACTION_DOWN, ACTION_MOVE and ACTION_UP: press at y 0, drag
		// to 300 and release, a downward pull.
		for (int act : new int[] { 0, 2, 1 }) {
			list.onTouchEvent(MotionEvent.obtain(0, 0, act, 10, act == 0 ? 0 : 300, 0));
		}
		// The refresh reloads only the first page, so the count drops from 15 back to 12.
		waitFor(() -> list.getCount() == 12);
		assertEquals("加载更多", footer().getText().toString());
	}
}
