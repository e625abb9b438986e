/*
 * Checks the first start of the splash activity: after a three-second timer it opens Main with no
 * path extra and finishes itself. By then it must have put the sample MP3, LRC and marker files in
 * place and left no mp3sample.zip behind.
 */
package com.renteto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {

	/**
	 * Both folders are cleared before and after, so every run is a first start.
	 */
	@Before
	@After
	public void clean() {
		TestFiles.delete(new File("/sdcard/M2dPlayer"));
		TestFiles.delete(new File("/sdcard/RenteTo"));
	}

	@Test
	public void firstStartInstallsTheSampleAndOpensMainAfterThreeSeconds() {
		Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
		// At 2900 ms nothing has started; the next 100 ms must start Main, pinning the delay
		// between 2.9 and 3 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(shadowOf(intro).getNextStartedActivity());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent next = shadowOf(intro).getNextStartedActivity();
		assertEquals(Main.class.getName(), next.getComponent().getClassName());
		// Opened from here, Main gets no path, unlike when the file list opens it.
		assertFalse(next.hasExtra("path"));
		assertTrue(intro.isFinishing());
		for (String name : new String[] {"sample.mp3", "sample.lrc", "sample.m2d"}) {
			// length() is 0 for a missing file, so this checks both that the file exists and that
			// it has content.
			assertTrue(name, new File("/sdcard/M2dPlayer/Mp3Sample/" + name).length() > 0);
		}
		assertFalse(new File("/sdcard/RenteTo/mp3sample.zip").exists());
	}
}
