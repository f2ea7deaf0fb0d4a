/*
 * Plays one audio file or network address at a time through a MediaPlayer. Each start releases the
 * previous player first. The completion listener is attached at start time, so it must be set
 * before calling start. startPlaying prepares synchronously, while startPlaying2 prepares in the
 * background and starts inside onPrepared.
 */
package com.beltevan.yikouguo_m.tools.voice;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 
 *           播放管理类
 */
public class PlayUtil {
	private MediaPlayer mPlayer = null;

	private MediaPlayer.OnCompletionListener completionListener;

	public void setCompletionListener(MediaPlayer.OnCompletionListener completionListener) {
		this.completionListener = completionListener;
	}

	// fileName是要播放的文件路径
	public void startPlaying(String fileName) {
		stopPlaying();
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setOnCompletionListener(completionListener);
			mPlayer.setDataSource(fileName); // 可以播放网络地址
			// prepare blocks the calling thread until the source is ready, which for a network
			// address can take noticeable time.
			mPlayer.prepare();
			mPlayer.start();
		} catch (IOException e) {
			e.printStackTrace();
			mPlayer.stop();
		}
	}

	// 异步准备，准备完成后开始播放
	public void startPlaying2(String fileName) {
		stopPlaying();
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setOnCompletionListener(completionListener);
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			mPlayer.setDataSource(fileName); // 可以播放网络地址
			mPlayer.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
			mPlayer.stop();
		}
	}

	public void stopPlaying() {
		if (mPlayer != null)
			mPlayer.release();
		// Clearing the field after release makes a repeated stopPlaying do nothing.
		mPlayer = null;
	}

}
