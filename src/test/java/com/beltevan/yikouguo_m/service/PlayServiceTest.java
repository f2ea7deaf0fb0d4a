/*
 * Tests voice playback through PlayService, reached by its binder, and through PlayUtil, with one
 * shared listener counting completions. Each media source is given a 1000 ms length, so advancing
 * the main-looper clock decides when a track ends. The tests cover audio focus changes, stopping,
 * and the release of player and Wi-Fi lock on destroy.
 */
package com.beltevan.yikouguo_m.service;

import static android.media.AudioManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.beltevan.yikouguo_m.StandInTest;
import com.beltevan.yikouguo_m.tools.voice.PlayUtil;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class PlayServiceTest extends StandInTest {
	static final String URL = "http://203.0.113.10/upload/voice/v1.amr", FILE = "/sdcard/voice/v2.amr";
	int done;
	/**
	 * Every player in a test reports to this one counter.
	 */
	MediaPlayer.OnCompletionListener count = mp -> done++;

	PlayService bind() {
		// Both sources are registered with the shadow player before anything sets them, with 1000
		// ms length and no prepare delay.
		for (String s : new String[] { URL, FILE }) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(s), new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
		PlayService s = ((PlayService.MyBinder) Robolectric.buildService(PlayService.class).create().get()
				.onBind(new Intent())).getService();
		s.setCompletionListener(count);
		return s;
	}

	ShadowAudioManager.AudioFocusRequest focus() {
		return shadowOf(RuntimeEnvironment.getApplication().getSystemService(AudioManager.class))
				.getLastAudioFocusRequest();
	}

	/**
	 * Advances the looper clock by ms, then checks the total number of completions so far.
	 */
	void play(int ms, int expected) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		assertEquals(expected, done);
	}

	@Test
	public void playsUrlAndFilesToTheEnd() {
		bind().playinfo(URL);
		assertEquals(AUDIOFOCUS_GAIN, focus().durationHint);
		// 999 ms is one short of the end, and the next millisecond completes the track.
		play(999, 0);
		play(1, 1);
		PlayUtil p = new PlayUtil();
		p.setCompletionListener(count);
		p.startPlaying(FILE);
		play(1000, 2);
		p.startPlaying2(FILE);
		play(1000, 3);
	}

	@Test
	public void focusLossPausesOrStopsAndStopReleases() {
		PlayService s = bind();
		s.playinfo(URL);
		play(500, 0);
		focus().listener.onAudioFocusChange(AUDIOFOCUS_LOSS_TRANSIENT);
		// Transient loss pauses playback, so 2 s pass with no completion. After focus is regained,
		// the remaining 500 ms finish the track.
		play(2000, 0);
		focus().listener.onAudioFocusChange(AUDIOFOCUS_GAIN);
		play(500, 1);
		s.playinfo(URL);
		play(500, 1);
		// Permanent loss stops this second play, so no completion follows.
		focus().listener.onAudioFocusChange(AUDIOFOCUS_LOSS);
		play(2000, 1);
		PlayUtil p = new PlayUtil();
		p.setCompletionListener(count);
		p.startPlaying2(FILE);
		// Stopping right after starting keeps the file from ever completing.
		p.stopPlaying();
		play(2000, 1);
	}

	@Test
	public void destroyAfterTracksReleasesPlayerAndLock() {
		PlayService s = bind();
		s.playinfo(URL);
		play(500, 0);
		// Playing again at 500 ms restarts the track. One completion arrives 1000 ms later, not
		// two.
		s.playinfo(URL);
		play(1000, 1);
		WifiManager.WifiLock lock = ReflectionHelpers.getField(s, "wifiLock");
		assertTrue(lock.isHeld());
		// onDestroy releases the lock and sets the player field to null.
		s.onDestroy();
		assertFalse(lock.isHeld());
		assertNull(ReflectionHelpers.getField(s, "mPlayer"));
	}
}
