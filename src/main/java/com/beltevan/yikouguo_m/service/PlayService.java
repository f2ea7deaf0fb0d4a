/*
 * Streams audio from a URL for a bound client. The client binds, takes the instance from
 * MyBinder.getService, may set a completion listener and then calls playinfo or stop. onBind and
 * onStartCommand register with EventBus, create the wifi lock and fetch AudioManager, so one of
 * them must run before playinfo. playinfo requests music focus and prepares asynchronously;
 * playback starts when prepared, holding the wifi lock. The focus listener pauses on short losses,
 * resumes on gain and releases the player on a lasting loss.
 */
package com.beltevan.yikouguo_m.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;

import com.beltevan.yikouguo_m.common.FinalVarible;
import com.beltevan.yikouguo_m.tools.Logger;

import java.io.IOException;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class PlayService extends Service {

	private static String TAG = PlayService.class.getSimpleName();

	private MediaPlayer mPlayer = null;
	/**
	 * Returned by onBind; getService hands the client this instance.
	 */
	private final IBinder binder = new MyBinder();

	private AudioManager.OnAudioFocusChangeListener mAudioFocusListener;

	private AudioManager mAudioManager;
	private WifiManager.WifiLock wifiLock;

	private int MSG;
	private MediaPlayer.OnCompletionListener completionListener;

	private MediaPlayer.OnPreparedListener preparedListener;

	public void setCompletionListener(MediaPlayer.OnCompletionListener completionListener) {
		this.completionListener = completionListener;
	}

	public void setPreparedListener(MediaPlayer.OnPreparedListener preparedListener) {
		this.preparedListener = preparedListener;
	}

	public PlayService() {
		// Built once, so the same listener is passed to requestAudioFocus and abandonAudioFocus.
		mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
			@Override
			public void onAudioFocusChange(int focusChange) {
				// mPlayer is null after stop or a lasting focus loss.
				if (mPlayer == null)
					return;
				switch (focusChange) {
				case AudioManager.AUDIOFOCUS_GAIN:
					if (!mPlayer.isPlaying())
						mPlayer.start();
					mPlayer.setVolume(1.0f, 1.0f);
					break;
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
					if (mPlayer.isPlaying()) {
						mPlayer.pause();
					}
					break;
				// Ducking is handled like a short loss: playback pauses.
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
					if (mPlayer.isPlaying())
						mPlayer.pause();
					break;
				// If playing, stop releases player, lock and focus; otherwise only the player is
				// released and cleared.
				case AudioManager.AUDIOFOCUS_LOSS:
					if (mPlayer.isPlaying())
						stop();
					else {
						mPlayer.release();
						mPlayer = null;
					}
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Sets up the wifi lock and AudioManager that playinfo and stop use.
		EventBus.getDefault().register(this);
		WifiManager manager = (WifiManager) getSystemService(Service.WIFI_SERVICE);
		wifiLock = manager.createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.i(TAG, "oncreate");
		if (mPlayer != null) {
			mPlayer.reset();
			mPlayer.release();
			mPlayer = null;
		}
		// Created here so playinfo can reuse it; a null player is recreated in playinfo.
		mPlayer = new MediaPlayer();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.i(TAG, "onStartCommand");
		EventBus.getDefault().register(this);
		WifiManager manager = (WifiManager) getSystemService(Service.WIFI_SERVICE);
		wifiLock = manager.createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		return super.onStartCommand(intent, flags, startId);
	}

	public void playinfo(String voiceurl) {
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
		}
		// Returns a reused player to idle so setDataSource is accepted.
		mPlayer.reset();
		mAudioManager.requestAudioFocus(mAudioFocusListener,
				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		try {
			// Takes the listener set before this call; a later setCompletionListener affects only
			// the next playback.
			mPlayer.setOnCompletionListener(completionListener);
			mPlayer.setDataSource(voiceurl);
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mPlayer.start();
					if (!wifiLock.isHeld())
						wifiLock.acquire();
				}

			});
			// Returns at once; playback starts in onPrepared above, which also acquires the lock
			// once.
			mPlayer.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
			mPlayer.stop();
		}

	}

	public void stop() {
		// Acts only while playing; a paused or idle player is left as it is.
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
			if (wifiLock.isHeld()) {
				wifiLock.release();
			}
			mAudioManager.abandonAudioFocus(mAudioFocusListener);
		}
	}

	public class MyBinder extends Binder {
		public PlayService getService() {
			return PlayService.this;
		}
	}

	@Override
	public void onDestroy() {
		Logger.i(TAG, "onDestroy");
		EventBus.getDefault().unregister(this);
		if (mPlayer != null) {
			if (mPlayer.isPlaying())
				mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
		if (wifiLock.isHeld()) {
			wifiLock.release();
		}
		// Releases focus last, after player and lock.
		mAudioManager.abandonAudioFocus(mAudioFocusListener);
		super.onDestroy();
	}
	
	@Subscriber(tag = FinalVarible.TAG_EXIT)
	private void csuicideMyself(String msg) {
		Logger.i(TAG, "csuicideMyself");
		stopSelf();
	}
}
