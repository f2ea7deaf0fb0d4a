/*
 * Lists the signed-in user's messages from the local t_msg cache, ten per page, newest first.
 * Opening the screen loads the newest cached page. Load-more reads older rows below the idInt of
 * the last shown message. Pull-to-refresh instead fetches messages from the server, stores each in
 * the cache as state 1, and puts them at the top. showdata is the list behind the adapter, and the
 * load-more footer follows the size of each cache page. Leaving the screen sets the shown messages
 * to state 0 and trims the cache on a background thread.
 */
package com.beltevan.yikouguo_m.view.home;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.beltevan.yikouguo_m.R;
import com.beltevan.yikouguo_m.common.FinalVarible;
import com.beltevan.yikouguo_m.common.MHandler;
import com.beltevan.yikouguo_m.dao.Msg;
import com.beltevan.yikouguo_m.dao.MsgDaoImpl;
import com.beltevan.yikouguo_m.definewidget.RefreshListView;
import com.beltevan.yikouguo_m.pojo.User;
import com.beltevan.yikouguo_m.tools.AnimationUtil;
import com.beltevan.yikouguo_m.tools.DateFormat;
import com.beltevan.yikouguo_m.tools.DialogUtil;
import com.beltevan.yikouguo_m.tools.HelperUtil;
import com.beltevan.yikouguo_m.view.BaseActivity;
import com.beltevan.yikouguo_m.view.adapter.CommonAdapter;
import com.beltevan.yikouguo_m.view.adapter.ViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

/**
 * 消息列表
 * 
 */
public class MessageActivity extends BaseActivity implements
		RefreshListView.IOnRefreshListener, RefreshListView.IOnLoadMoreListener {
	private CommonAdapter<Msg> adapter;
	private RefreshListView list_msg;
	private MsgDaoImpl msgDao;
	private List<Msg> showdata = new ArrayList<Msg>();
	private User userInfo;
	private View emptyview;
	private int pagenum = 10;//每页数据条数

	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so both already exist for any setup that call starts;
		// initCacheData reads both.
		msgDao = new MsgDaoImpl(this);
		userInfo = HelperUtil.getUserInfo(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initHeaderBar() {
		((TextView) findViewById(R.id.bar_title)).setText(R.string.my_message);
		findViewById(R.id.bar_left_button).setOnClickListener(this);
		findViewById(R.id.bar_right_button).setVisibility(View.GONE);

	}

	@Override
	public void initWidget() {
		super.initWidget();
		setContentLayout(R.layout.activity_my_msg);
		list_msg = (RefreshListView) findViewById(R.id.listview_order);
		emptyview = findViewById(R.id.no_msg_view);
		list_msg.setOnLoadMoreListener(this);
		list_msg.setOnRefreshListener(this);
		
		adapter = new CommonAdapter<Msg>(this, showdata,
				R.layout.activity_msg_item) {

			@Override
			public void convert(ViewHolder helper, Msg msg) {

				TextView tv_title = helper.getView(R.id.tv_msg_title);
				TextView tv_time = helper.getView(R.id.tv_msgtime);
				TextView tv_content = helper.getView(R.id.tv_messagecontent);
				View view_newmark = helper.getView(R.id.view_newmark);
				tv_title.setText(msg.getTitle());

				// Turns each two-character backslash-n sequence in the text into a real line
				// break.
				String content = msg.getMsg().replace("\\n", "\n");
				tv_content.setText(content);
				//设置消息为新的消息
				if (msg.getMsgState() == 1) {
					// State 1 is what method_getUnreadMsg stores for fetched messages and finish
					// resets to 0; INVISIBLE keeps the mark's space, so the row layout does not
					// shift.
					view_newmark.setVisibility(View.VISIBLE);
				} else {
					view_newmark.setVisibility(View.INVISIBLE);
				}
				long time = msg.getcreateTime();
				String showtime = DateFormat.getDateForSeconds(time,
						getString(R.string.dateformat44));
				tv_time.setText(showtime);
			}
		};
		list_msg.setAdapter(adapter);
		// An id of 0 asks for the newest page rather than rows older than a given idInt.
		initCacheData(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_left_button:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		AnimationUtil.finishAnimation(this, R.anim.transalte_left_in,
				R.anim.transalte_out_right);
		// On a background thread, only the messages shown on leaving are marked read. The cache is
		// then trimmed to this user's newest 100.
		final List<Msg> shown = new ArrayList<Msg>(showdata);
		// The loop works on the copy, shown, so it does not read showdata itself.
		new Thread(new Runnable() {

			@Override
			public void run() {
				for (Msg msg : shown) {
					if (msg.getMsgState() == 1) {
						msg.setMsgState(0);
						msgDao.update(msg);
					}
				}
				List<Msg> cacheMsg = msgDao.find();
				// The size check uses msgDao.find(), while the delete touches only this user's
				// rows and keeps their 100 newest by createTime.
				if (cacheMsg.size() > 100) {
					String uid = userInfo.getId().trim();
					msgDao.rawQuery(
							"delete from t_msg where id not in (select id from t_msg where uid = ? order by createTime desc limit 100) and uid = ?",
							new String[] { uid, uid });
				}
			}
		}).start();
	}

	/**
	 * 
	 * 加载缓存的信息列表
	 */
	private void initCacheData(int id) {
		List<Msg> olddata = null;
		// id 0 takes the newest pagenum rows; otherwise only rows with idInt below id are read.
		// Example: last shown idInt 35 reads up to ten rows with idInt 34 or lower.
		if (id == 0) {
			olddata = msgDao
					.rawQuery(
							"select * from t_msg where uid=? order by createTime desc limit 0,?",
							new String[] { userInfo.getId().trim(), "" + pagenum });
		} else {
			olddata = msgDao
					.rawQuery(
							"select * from t_msg where uid=?  and idInt < ?  order by createTime desc limit 0,?",
							new String[] { userInfo.getId().trim(),
									String.valueOf(id), "" + pagenum });
		}
		
		// Fewer than pagenum rows means the cache is exhausted and load-more is switched off.
		if (olddata.size() < pagenum) {
			list_msg.onLoadMoreComplete(true);
		} else {
			list_msg.onLoadMoreComplete(false);
		}
		installData(id, olddata);
	}

	// 更新信息
	private void installData(int id, List<Msg> olddata) {
		// An empty page leaves showdata, the empty view and the adapter as they were.
		if (olddata != null && olddata.size() > 0) {
			// With id 0 and rows already shown, the new rows go in front. Example: 10 shown and 3
			// fetched gives 13, with the 3 first; on the first load showdata is empty, so the rows
			// are just appended.
			if (id == 0 && showdata.size() > 0) {
				olddata.addAll(showdata);
				showdata.clear();
				showdata.addAll(olddata);
			} else {
				showdata.addAll(olddata);
			}

			if (showdata.size() > 0) {
				emptyview.setVisibility(View.GONE);
			} else {
				emptyview.setVisibility(View.VISIBLE);
			}

			adapter.notifyDataSetChanged();

		}
	}

	/**
	 * 
	 * @Description: 获取新信息
	 */
	private void method_getUnreadMsg() {
		final Dialog dialog = DialogUtil.loadingDialog(this, null, false);
		RequestParams param = new RequestParams();
		param.put("open_id", getCode());
		new MHandler(this,
				FinalVarible.GETURL_MESSAGELIST, param, false,
				null, null, true, false, new MHandler.DataCallBack() {

					@Override
					public void returnMessage(Message msg) {
						// The dialog and the refresh state are ended before the result is read, on
						// success or failure.
						dialog.dismiss();
						list_msg.onRefreshComplete();
						switch (msg.what) {
						case 0:
							Bundle data = msg.getData();
							String datastring = data.getString("data");
							if (datastring != null && !datastring.equals("")) {
								ArrayList<Msg> msgs = new Gson().fromJson(
										datastring, new TypeToken<List<Msg>>() {
										}.getType());
								int newOrderNUm = 0;
								// Each fetched message is tagged with the user's id, marked state
								// 1 and inserted; the insert's returned row id becomes its idInt,
								// which load-more later uses as its lower bound.
								for (Msg msg1 : msgs) {
									msg1.setUid(userInfo.getId());
									msg1.setMsgState(1);
									long id = msgDao.insert(msg1);
									msg1.setIdInt((int) id);

									// Messages whose id starts with "*" are counted, and a
									// non-zero count is posted on EventBus under TAG_MSG_NEWORDER.
									if (msg1.getId().startsWith("*")) {
										newOrderNUm++;
									}

								}
								if (newOrderNUm > 0) {
									EventBus.getDefault().post(newOrderNUm,
											FinalVarible.TAG_MSG_NEWORDER);
								}
								// id 0 puts the fetched messages ahead of those shown, and the
								// list then scrolls to the top.
								installData(0, msgs);
								list_msg.setSelection(0);
							}

							break;

						default:
							break;
						}
					}
				});

	}

	@Override
	public void OnLoadMore() {
		// Does nothing while the list is empty.
		if (showdata.size() > 0) {
			// 以当前最旧的一条为界加载更早的缓存
			Msg msg = showdata.get(showdata.size() - 1);
			initCacheData(msg.getIdInt());
		}

	}

	@Override
	public void OnRefresh() {
		// Refresh goes to the server, not to the cache.
		method_getUnreadMsg();
	}
}
