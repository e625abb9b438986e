package com.renteto;

import static com.renteto.PlayerTest.play;
import static com.renteto.PlayerTest.player;
import static com.renteto.PlayerTest.settings;
import static com.renteto.PlayerTest.text;
import static com.renteto.PlayerTest.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Main with markers: marker handling, navigation, A-B loop, marker edit, dialogs (J6 to J10). */
@RunWith(RobolectricTestRunner.class)
public class MarkerTest {

	private ActivityController<Main> controller;

	@Before
	@After
	public void clean() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		TestFiles.delete(new File("/sdcard/M2dPlayer"));
	}

	private Main open(String[] list, int position) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Main.class)
				.putExtra("path", "sdcard/M2dPlayer").putExtra("filelist", list).putExtra("position", position);
		controller = Robolectric.buildActivity(Main.class, intent).setup();
		return controller.get();
	}

	private static void repeatAndStop(int repeat, float stop) {
		RuntimeEnvironment.getApplication().getSharedPreferences("Main", 0).edit().putInt("repeat", repeat)
				.putFloat("stop", stop).commit();
	}

	static void m2d(String name, int[] types, int[] times) throws Exception {
		Files.write(new File("/sdcard/M2dPlayer/" + name).toPath(), new MakeM2d(types, times, 6700).getByte());
	}

	private static int position(Main main) {
		return player(main).getCurrentPosition();
	}

	@Test
	public void aStopMarkerPausesAndReplaysItsStretchWhilePassAndVariableMarkersGoOn() throws Exception {
		repeatAndStop(2, 0.5f);
		TestFiles.mp3("sdcard/M2dPlayer/a.mp3", null);
		m2d("a.m2d", new int[] {1, 2, 3, 6}, new int[] {0, 2000, 3000, 3500});
		Main main = open(new String[] {"a.mp3"}, 0);
		for (int pass = 0; pass < 2; pass++) {
			assertTrue(until(() -> !player(main).isPlaying(), 3000));
			assertTrue(position(main) >= 1800 && position(main) < 2000);
			int paused = (int) SystemClock.uptimeMillis();
			assertTrue(until(() -> player(main).isPlaying(), 1000));
			assertEquals(500, SystemClock.uptimeMillis() - paused, 150);
			assertTrue(pass == 0 ? position(main) < 1000 : position(main) >= 2000);
		}
		assertTrue(until(() -> position(main) > 4000, 3000));
		assertTrue(player(main).isPlaying());
	}
}
