/*
 * Runs MusicPlay by hand on the files named by the system properties "music" and the optional
 * "sfx", printing results instead of asserting. It sets a Robolectric activity as the context,
 * loads and plays the music, and registers its duration with ShadowMediaPlayer so a length can be
 * read. It then prints the position every half second for up to ten seconds while playing, and
 * destroys the player.
 */
package com.tormenex.superpowered;

import static com.tormenex.superpowered.MusicPlay.*;

import java.net.URL;
import javax.sound.sampled.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

/** The start, doing Unity's part (README.md); music may be a URL. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayExample {
	@Test
	public void play() throws Exception {
		String music = System.getProperty("music"), sfx = System.getProperty("sfx");
		System.out.println(SetContext(Robolectric.buildActivity(MusicPlay.class).setup().get()));
		System.out.println(onSuperpoweredLoadMusic(music, true, false) + " " + onSuperpoweredLoadMusicResult());
		if (sfx != null) System.out.println(onSuperpoweredPlaySFX(sfx));
		try (AudioInputStream in = AudioSystem.getAudioInputStream(new URL(music.contains("http") ? music : "file:" + music))) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music),
					new ShadowMediaPlayer.MediaInfo((int) (in.getFrameLength() * 1000 / in.getFormat().getFrameRate()), 0));
			System.out.println("length " + onSuperpoweredGetCurrentLength());
		} catch (Exception e) {
			System.out.println(e);
		}
		for (int i = 0; i < 20 && onSuperpoweredIsPlaying(); i++) {
			Thread.sleep(500);
			System.out.println(onSuperpoweredGetPosition());
		}
		System.out.println(onSuperpoweredDestroy());
	}
}
