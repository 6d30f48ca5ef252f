/*
 * Tests MusicPlay's static controls under Robolectric against a generated silent WAV file. Before
 * each test, loadSong sets an activity as the context, writes a two-second file to the cache
 * directory and loads it. The checks then read the load result, the playing state, events logged
 * under the "Inwave" tag, and how far the position moves over a short sleep.
 */
package com.tormenex.superpowered;

import static com.tormenex.superpowered.MusicPlay.*;
import static org.junit.Assert.*;

import java.io.*;
import javax.sound.sampled.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayTest {
	/**
	 * LENGTH * 8 is the byte count: 8000 samples per second is 8 per ms at one byte each, so 16000
	 * bytes and 16000 frames.
	 */
	static final int LENGTH = 2000; // ms: 8000 Hz, 8-bit mono
	String song;

	@Before
	public void loadSong() throws Exception {
		SetContext(Robolectric.buildActivity(MusicPlay.class).setup().get());
		song = instance.context.getCacheDir() + "/song.wav";
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[LENGTH * 8]),
				new AudioFormat(8000, 8, 1, true, false), LENGTH * 8), AudioFileFormat.Type.WAVE, new File(song));
		onSuperpoweredLoadMusic(song, true, false);
	}

	static boolean logged(String event) {
		return ShadowLog.getLogsForTag("Inwave").stream().anyMatch(log -> log.msg.endsWith(event));
	}

	/**
	 * Position change over 150 ms of wall time; 0 means playback is not advancing.
	 */
	static float advance() throws Exception {
		float position = onSuperpoweredGetPosition();
		Thread.sleep(150);
		return onSuperpoweredGetPosition() - position;
	}

	@Test
	public void loadsFileOrStream() throws Exception {
		assertTrue(onSuperpoweredLoadMusicResult() == 0 && logged("can play") && onSuperpoweredIsPlaying());
		// Registers the duration for this data source so the shadow player can report it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(LENGTH, 0));
		assertEquals(LENGTH, onSuperpoweredGetLength(song));
		assertEquals(LENGTH, onSuperpoweredGetCurrentLength());
		onSuperpoweredLoadMusic(song + ".missing", true, false);
		assertFalse(onSuperpoweredIsPlaying());
		onSuperpoweredPlay();
		assertTrue(onSuperpoweredLoadMusicResult() == 1 && logged("load error") && !onSuperpoweredIsPlaying());
		// "http" takes the streaming branch; libcurl reads file URLs.
		onSuperpoweredLoadMusic("file://" + song + "?http", false, false);
		assertEquals(0, onSuperpoweredLoadMusicResult());
		onSuperpoweredLoadMusic("file://" + song + ".missing?http", false, false);
		assertEquals(1, onSuperpoweredLoadMusicResult());
	}

	@Test
	public void controlsMoveTheMusic() throws Exception {
		float normal = advance();
		onSuperpoweredSetSpeed(2);
		// Ratio of progress at speed 2 to progress at normal speed, expected near 2 within 0.5.
		float fast = advance() / normal;
		onSuperpoweredSetSpeed(1);
		assertEquals(2, fast, 0.5);
		onSuperpoweredPause();
		assertTrue(!onSuperpoweredIsPlaying() && advance() == 0);
		onSuperpoweredPlayPause();
		onSuperpoweredBackground();
		// Backgrounded while playing, the state should stay playing, yet the position must not
		// move until foreground.
		assertTrue(onSuperpoweredIsPlaying() && advance() == 0);
		onSuperpoweredForeground();
		assertTrue(advance() > 0);
		onSuperpoweredPlayPause();
		assertFalse(onSuperpoweredIsPlaying());
	}

	@Test
	public void positionEndAndDestroy() throws Exception {
		// Seeks 50 ms before the end, so within the 300 ms sleep playback should stop exactly at
		// LENGTH.
		onSuperpoweredSetPosition(LENGTH - 50, false, false);
		Thread.sleep(300);
		assertTrue(!onSuperpoweredIsPlaying() && onSuperpoweredGetPosition() == LENGTH && logged("end play"));
		onSuperpoweredLoadMusic(song, true, true);
		// Seeking to twice the length should clamp at LENGTH without playing.
		onSuperpoweredSetPosition(LENGTH * 2, true, false);
		assertTrue(onSuperpoweredGetPosition() == LENGTH && !onSuperpoweredIsPlaying());
		onSuperpoweredPlay();
		Thread.sleep(100);
		assertTrue(onSuperpoweredIsPlaying() && onSuperpoweredGetPosition() < LENGTH);
		onSuperpoweredSetVolume(0.5f);
		onSuperpoweredPlaySFX(song);
		onSuperpoweredPlaySFX(song + ".missing");
		onSuperpoweredDestroy();
		assertTrue(onSuperpoweredLoadMusicResult() == -1 && !onSuperpoweredIsPlaying());
	}
}
