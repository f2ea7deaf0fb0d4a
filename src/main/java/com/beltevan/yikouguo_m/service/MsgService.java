/*
 * Polls the server for unread messages, stores them locally and alerts the user. A start waits 10
 * s, then runnable calls method_getUnreadMsg every 30 s; the request is skipped when getCode finds
 * no open id. Replies are parsed on a new thread: each message gets the user id and is inserted
 * through msgDao, ids starting with "#" raise a system notification and ids starting with "*"
 * count as new orders saved with state 0. Each message also posts a PlayItem on EventBus, which
 * rec_order turns into the default notification sound unless one is already playing. A TAG_EXIT
 * event stops the service, and onDestroy unregisters and frees the player, lock and polling.
 */
package com.beltevan.yikouguo_m.service;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.beltevan.yikouguo_m.R;
import com.beltevan.yikouguo_m.common.CommParam;
import com.beltevan.yikouguo_m.common.FinalVarible;
import com.beltevan.yikouguo_m.common.MHandler;
import com.beltevan.yikouguo_m.dao.Msg;
import com.beltevan.yikouguo_m.dao.MsgDaoImpl;
import com.beltevan.yikouguo_m.pojo.User;
import com.beltevan.yikouguo_m.tools.HelperUtil;
import com.beltevan.yikouguo_m.tools.Logger;
import com.beltevan.yikouguo_m.tools.SharedUtil;
import com.beltevan.yikouguo_m.view.MainActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class MsgService extends Service {
	/**
	 * The service itself, for use inside anonymous classes.
	 */
	private Context mContext = this;

	private static String TAG = MsgService.class.getSimpleName();

	public static final String ACTION = "com.beltevan.yikouguo_m.service.MsgService";

	private MsgDaoImpl msgDao;

	private MediaPlayer mMediaPlayer;

	private Handler handler = new Handler();
	/**
	 * Reschedules itself after each poll, so polling repeats every 30 s until onDestroy removes
	 * it.
	 */
	private Runnable runnable = new Runnable(){
		
		@Override
		public void run() {
			method_getUnreadMsg();
			handler.postDelayed(runnable, 30000);
		}
		
	};

	private User user;

	/**
	 * True from the start of a sound until completionListener clears it; rec_order ignores
	 * PlayItem events meanwhile.
	 */
	private boolean ispaly = false;
	MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			ispaly = false;
			if (wifiLock.isHeld())
				wifiLock.release();
		}
	};
	private WifiManager.WifiLock wifiLock;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.i(TAG, "onStartCommand");
		EventBus.getDefault().register(this);
		msgDao = new MsgDaoImpl(this);
		WifiManager manager = (WifiManager) getSystemService(Service.WIFI_SERVICE);
		wifiLock = manager.createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");
		
		// Removing first means a repeated start replaces the pending poll instead of adding a
		// second loop.
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, 10000);
		
		// May be null; the parsing thread retries the lookup.
		user = HelperUtil.getUserInfo(this);
		return super.onStartCommand(intent, flags, startId);
	}

	private void method_getUnreadMsg() {
		// Null or empty open id means no request this round.
		if (getCode() == null || getCode().equals("")) {
			return;
		}
		RequestParams params = new RequestParams();
		params.put("open_id", getCode());

		new MHandler(this, FinalVarible.GETURL_MESSAGELIST, params, false,
				null, null, false, false, new MHandler.DataCallBack() {
					@Override
					public void returnMessage(Message message) {
						switch (message.what) {
						// what 0 carries the JSON list under the "data" key.
						case 0:
							final String datastring = message.getData().getString("data");
							if (datastring == null || datastring.equals("")) {
								return;
							}
							// Parsing and database writes run on a new thread, not the callback's
							// thread.
							new Thread(new Runnable() {
								@Override
								public void run() {
									Gson gson = new Gson();
									ArrayList<Msg> msgs = gson.fromJson(datastring, new TypeToken<List<Msg>>() {}.getType());
									if(msgs == null || msgs.size() <= 0){
										return;
									}
									if(user == null){
										user = HelperUtil.getUserInfo(mContext);
									}
									if(user != null){
										int newOrderNum = 0;
										// Example: ids "*a", "#b", "c" give three PlayItem posts,
										// one notification, newOrderNum 1 and a TAG_MSG count of
										// 3.
										for (Msg msg : msgs) {
											msg.setUid(user.getId());
											msg.setMsgState(1);
											EventBus.getDefault().post(new PlayItem());
											if(msg.getId().startsWith("#")){
												addNotification(msg.getTitle());
											}
											// insert returns the row id as a long, cast to int and
											// kept on the message so update can target that row.
											int idInt = (int) msgDao.insert(msg);
											msg.setIdInt(idInt);
											// New-order messages are saved with state 1, then
											// rewritten with state 0.
											if(msg.getId().startsWith("*")){
												newOrderNum++;
												msg.setMsgState(0);
												msgDao.update(msg);
											}
										}
										if(newOrderNum > 0){
											EventBus.getDefault().post(newOrderNum, FinalVarible.TAG_MSG_NEWORDER);
										}
									}
									//更新消息列表提醒
									EventBus.getDefault().post(msgs.size(), FinalVarible.TAG_MSG);
								}
							}).start();
							break;
						default:
							break;
						}
					}
				});
	}

	@Subscriber
	private void rec_order(PlayItem playItem) {
		if (!ispaly) {
			playvoice();
		}
	}
	
	private void playvoice() {
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
		}
		// The player is reused, so reset returns it to idle before a new data source.
		mMediaPlayer.reset();
		try {
			Uri uri = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			mMediaPlayer.setDataSource(this, uri);
			// Uses the ring stream, so the ringer volume applies.
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
			mMediaPlayer.setOnCompletionListener(completionListener);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			ispaly = true;
			// Held until completionListener or onDestroy releases it.
			wifiLock.acquire();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	class PlayItem {

	}
	
	/**
	 * Fixed id, so each new notification replaces the previous one.
	 */
	private int Notification_ID_BASE = 110;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void addNotification(String msg) {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("flag", 2);
		String title = getString(R.string.app_name);
		PendingIntent pendingIntent = PendingIntent.getActivity(
				this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(this);

		builder.setContentIntent(pendingIntent)
				.setSmallIcon(R.drawable.ic_launcher)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setContentTitle(title)
				.setContentText(msg);

		Notification notification = builder.getNotification();

		notification.defaults = Notification.DEFAULT_SOUND;
		notification.audioStreamType = Notification.STREAM_DEFAULT;

		nm.notify(Notification_ID_BASE, notification);
	}

	/**
	 * Returns the cached uid from CommParam; if absent, reads OPENID from USER_SHARE through
	 * SharedUtil.getAESInfo and caches it when non-empty, else returns null.
	 */
	public String getCode() {
		String code = CommParam.getInstance().getUid();
		if (code == null) {
			SharedPreferences share = getSharedPreferences(FinalVarible.USER_SHARE,Activity.MODE_PRIVATE);
			String detail = SharedUtil.getAESInfo(share, FinalVarible.OPENID);
			if (!detail.equals("")) {
				code = detail;
				CommParam.getInstance().setUid(code);
			}
		}
		return code;
	}
	
	@Override
	public void onDestroy() {
		Logger.i(TAG, "onDestroy");
		EventBus.getDefault().unregister(this);
		if(handler != null){
			// Stops further polls.
			handler.removeCallbacks(runnable);
		}
		handler = null;
		if(mMediaPlayer != null){
			if(mMediaPlayer.isPlaying())
				mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		if(wifiLock.isHeld())
			wifiLock.release();
		super.onDestroy();
	}
	@Subscriber(tag = FinalVarible.TAG_EXIT)
	public void csuicideMyself(String msg) {
		Logger.i(TAG, this.getClass().getSimpleName() + "--------csuicideMyself");
		stopSelf();
	}
}
