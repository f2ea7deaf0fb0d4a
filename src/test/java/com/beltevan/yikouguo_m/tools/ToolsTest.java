/*
 * Tests small helpers: ScaleImage halving and resizing bitmaps, ClickTool's double-click guard
 * based on its static last click time, and DBUtil's list, insert, save and clear calls on the
 * message table through MsgDaoImpl.
 */
package com.beltevan.yikouguo_m.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.beltevan.yikouguo_m.dao.DBUtil;
import com.beltevan.yikouguo_m.dao.Msg;
import com.beltevan.yikouguo_m.dao.MsgDaoImpl;
import com.google.gson.Gson;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolsTest {

	@Test
	public void bitmapsHalvedAndScaled() {
		Bitmap b = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		Bitmap h = ScaleImage.scaleImage(b);
		assertEquals(40, h.getWidth());
		assertEquals(30, h.getHeight());
		Bitmap s = ScaleImage.scaleImage(b, 203, 146);
		assertEquals(50, s.getWidth());
		assertEquals(20, s.getHeight());
	}

	@Test
	public void nullBitmapGivesNull() {
		assertNull(ScaleImage.scaleImage(null, 200, 140));
	}

	@Test
	public void secondClickWithin800msRefused() {
		// A last click time of 0 lies far in the past, so this click is allowed.
		ReflectionHelpers.setStaticField(ClickTool.class, "lastClickTime", 0L);
		assertFalse(ClickTool.isDoubleClick());
		// A click 100 ms after the previous one is inside the 800 ms window, so it is refused.
		ReflectionHelpers.setStaticField(ClickTool.class, "lastClickTime", System.currentTimeMillis() - 100);
		assertTrue(ClickTool.isDoubleClick());
	}

	@Test
	public void dbUtilListsInsertsSavesAndClears() {
		Context c = RuntimeEnvironment.getApplication();
		MsgDaoImpl dao = new MsgDaoImpl(c);
		Gson g = new Gson();
		// Gson's default parsing accepts the unquoted keys and single quotes used here.
		assertEquals(1, DBUtil.insertdata(c, dao, g.fromJson("{id:'*o212',title:'新订单',createTime:5}", Msg.class)));
		assertEquals(2, DBUtil.insertdata(c, dao, g.fromJson("{id:'#n1',title:'通知',createTime:6}", Msg.class)));
		assertEquals(2, DBUtil.getlist(c, dao).size());
		Msg m = DBUtil.getlist_sql(c, dao, "select * from t_msg where id = ?", new String[] { "#n1" }).get(0);
		assertEquals("通知", m.getTitle());
		m.setMsgState(1);
		// savedata writes the changed state back, so this row survives the delete below.
		DBUtil.savedata(c, dao, m);
		// Deletes every row still in state 0, which leaves only the saved row.
		DBUtil.clearData(c, dao, "delete from t_msg where msgState = 0");
		List<Msg> left = DBUtil.getlist(c, dao);
		assertEquals(1, left.size());
		assertEquals("#n1", left.get(0).getId());
		assertEquals(1, left.get(0).getMsgState());
	}
}
