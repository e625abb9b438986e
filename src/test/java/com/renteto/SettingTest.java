/*
 * Exercises the Setting activity under Robolectric with every MediaPlayer replaced by the
 * speed-recording shadow below. The first test clicks one button per settings group and checks
 * three things: that the choices land as strings in the "pref_setting" preferences, that a fresh
 * Setting marks them again, and that the Main started by the back button applies them. The other
 * two tests drive the help manual's download against a local HTTP server. One uses the script
 * started by TestFiles.startStub to check that a second press reuses the saved file. The other
 * uses a hand-made socket that breaks off mid-body. clean() brackets every test so that files on
 * /sdcard never carry from one test to the next.
 */
package com.renteto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The settings screen and the help manual's download. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingTest.SpeedRecordingMediaPlayer.class)
public class SettingTest {

	/** Robolectric's MediaPlayer, which also keeps the playback params that it is given. */
	@Implements(MediaPlayer.class)
	public static class SpeedRecordingMediaPlayer extends ShadowMediaPlayer {
		/**
		 * Null until Main calls setPlaybackParams, so the speed check in the first test throws a
		 * NullPointerException if Main never sets a speed.
		 */
		PlaybackParams params;

		/**
		 * Replaces MediaPlayer.setPlaybackParams for the whole run and only stores its argument. A
		 * later call overwrites an earlier one, so the test sees the last speed set.
		 */
		@Implementation
		protected void setPlaybackParams(PlaybackParams params) {
			this.params = params;
		}
	}

	/**
	 * The download's target path. Its file name is also the name under which the server folder
	 * holds the manual.
	 */
	private static final File MANUAL = new File("/sdcard/M2DPlayerforAndroidManualE.pdf");

	/**
	 * JUnit creates this folder before each test and deletes it afterwards. The server started in
	 * the help test serves its files.
	 */
	@Rule
	public TemporaryFolder server = new TemporaryFolder();

	/**
	 * Runs before each test as well as after it, so files left by a run that died midway can't
	 * satisfy checks such as the missing-manual assertion.
	 */
	@Before
	@After
	public void clean() {
		TestFiles.delete(new File("/sdcard/M2dPlayer"));
		MANUAL.delete();
	}

	/**
	 * Builds the extras that Main hands to Setting: a folder with no leading slash, a one-file
	 * list, index 0 and a position of 1200 ms. The back button must return this position to Main.
	 */
	private static Intent playing() {
		return new Intent(RuntimeEnvironment.getApplication(), Setting.class).putExtra("path", "sdcard/M2dPlayer")
				.putExtra("filelist", new String[] {"a.mp3"}).putExtra("position", 0).putExtra("current", 1200);
	}

	/**
	 * Text color tells chosen from unchosen buttons: white for a chosen one and gray #ff545456 for
	 * the others, as asserted below.
	 */
	private static int lit(Setting setting, int id) {
		return ((Button) setting.findViewById(id)).getCurrentTextColor();
	}

	@Test
	public void choicesAreStoredLitAgainAndAppliedByMainAfterBack() throws Exception {
		// Puts an untagged a.mp3 into the listed folder and registers its length with
		// ShadowMediaPlayer, so the Main built later can play it.
		TestFiles.mp3("sdcard/M2dPlayer/a.mp3", null);
		Setting setting = Robolectric.buildActivity(Setting.class, playing()).setup().get();
		int[] choices = {R.id.bt_quick_10, R.id.bt_mode_4, R.id.bt_size_2, R.id.bt_color_4, R.id.bt_view_1,
				R.id.bt_playspeed_x15, R.id.bt_sen_2, R.id.bt_ser_1};
		for (int id : choices) {
			setting.findViewById(id).performClick();
		}
		SharedPreferences prefs = setting.getSharedPreferences("pref_setting", 0);
		String[] keys = {"quick", "mode", "size", "color", "view", "speed", "sen", "ser"};
		// Paired with keys by index. Button numbers don't map directly to stored values: bt_mode_4
		// stores "3", bt_size_2 stores "40", bt_sen_2 stores "land" and bt_ser_1 stores "true".
		String[] values = {"10", "3", "40", "#b1ffb1", "1", "1.5", "land", "true"};
		for (int i = 0; i < keys.length; i++) {
			assertEquals(keys[i], values[i], prefs.getString(keys[i], null));
		}

		// A second Setting reads the same preferences, which shows that the choices are restored
		// and not just remembered by the first activity.
		Setting again = Robolectric.buildActivity(Setting.class, playing()).setup().get();
		for (int id : choices) {
			// The color buttons mark their choice by a text size of 20 px (getTextSize is in
			// pixels), not by white text.
			if (id == R.id.bt_color_4) {
				assertEquals(20, ((Button) again.findViewById(id)).getTextSize(), 0.1);
			} else {
				assertEquals(Color.WHITE, lit(again, id));
			}
		}
		assertEquals(Color.parseColor("#ff545456"), lit(again, R.id.bt_quick_3));

		// The back button must forward the incoming path, file list and position to Main
		// unchanged.
		again.findViewById(R.id.bt_back).performClick();
		Intent back = shadowOf(again).getNextStartedActivity();
		assertEquals(Main.class.getName(), back.getComponent().getClassName());
		assertEquals("sdcard/M2dPlayer", back.getStringExtra("path"));
		assertArrayEquals(new String[] {"a.mp3"}, back.getStringArrayExtra("filelist"));
		assertEquals(1200, back.getIntExtra("current", 0));

		// Main, built from that intent, has to apply the stored choices. "land" requests
		// landscape, size "40" and color #b1ffb1 go to the lyric line, "1.5" reaches
		// setPlaybackParams, and playback resumes within 100 ms of 1200.
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class, back).setup();
		Main main = controller.get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
		TextView line = main.findViewById(R.id.tv_lrc);
		assertEquals(40, line.getTextSize(), 0.1);
		assertEquals(Color.parseColor("#b1ffb1"), line.getCurrentTextColor());
		SpeedRecordingMediaPlayer player = (SpeedRecordingMediaPlayer) shadowOf(MainTestBase.player(main));
		assertEquals(1.5f, player.params.getSpeed(), 0);
		assertEquals(1200, MainTestBase.position(main), 100);
		// Takes Main through the rest of its lifecycle before @After deletes the mp3 it is
		// playing.
		controller.pause().stop().destroy();
	}

	@Test
	public void helpDownloadsTheManualOnceOpensItAndBackHidesThePanel() throws Exception {
		// The body is compared byte for byte with the downloaded file.
		byte[] pdf = "%PDF-1.4 the manual".getBytes("utf-8");
		Files.write(new File(server.getRoot(), MANUAL.getName()).toPath(), pdf);
		// One-element array so that startStub can hand back the port it picked.
		int[] port = new int[1];
		Process stub = TestFiles.startStub(server.getRoot(), port);
		try {
			// Committed before the activity is built, so the download goes to the local server
			// instead of the preference's usual value.
			RuntimeEnvironment.getApplication().getSharedPreferences("pref_setting", 0).edit()
					.putString("manual_url", "http://127.0.0.1:" + port[0]).commit();
			Setting setting = Robolectric.buildActivity(Setting.class, playing()).setup().get();
			View help = setting.findViewById(R.id.fr_help);
			assertEquals(View.GONE, help.getVisibility());
			setting.findViewById(R.id.bt_help).performClick();
			assertEquals(View.VISIBLE, help.getVisibility());

			// After each press the served file is swapped for the single byte 1. The second pass
			// still expects the first bytes in MANUAL, so a press finds the existing file and only
			// opens it again, without downloading.
			for (int press = 0; press < 2; press++) {
				setting.findViewById(R.id.bt_download).performClick();
				// th is the download thread. Waiting for it and then idling the main looper lets
				// any work it posted to the UI thread run, including the start of the viewer
				// intent.
				setting.th.join(20000);
				shadowOf(Looper.getMainLooper()).idle();
				assertArrayEquals(pdf, Files.readAllBytes(MANUAL.toPath()));
				Intent view = shadowOf(setting).getNextStartedActivity();
				assertEquals(Intent.ACTION_VIEW, view.getAction());
				assertEquals(Uri.fromFile(MANUAL), view.getData());
				assertEquals("application/pdf", view.getType());
				Files.write(new File(server.getRoot(), MANUAL.getName()).toPath(), new byte[] {1});
			}

			// With the help panel open, the first back only hides it and starts nothing. The
			// second back leaves for Main.
			setting.onBackPressed();
			assertEquals(View.GONE, help.getVisibility());
			assertEquals(null, shadowOf(setting).getNextStartedActivity());
			setting.onBackPressed();
			assertEquals(Main.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		} finally {
			stub.destroy();
		}
	}

	@Test
	public void aDownloadThatBreaksOffLeavesNoManualAndClosesTheDialog() throws Exception {
		// Port 0 asks for any free port, with a backlog of one, on loopback only.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// Serves exactly one request. It reads the request once and answers with headers
			// promising a chunked body and a single 5-byte chunk. It then closes the connection
			// without the terminating zero-size chunk, so the client's read ends early.
			new Thread(() -> {
				try (Socket client = socket.accept()) {
					client.getInputStream().read(new byte[4096]);
					client.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n5\r\n%PDF-".getBytes("utf-8"));
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}).start();
			RuntimeEnvironment.getApplication().getSharedPreferences("pref_setting", 0).edit()
					.putString("manual_url", "http://127.0.0.1:" + socket.getLocalPort()).commit();
			Setting setting = Robolectric.buildActivity(Setting.class, playing()).setup().get();
			setting.findViewById(R.id.bt_help).performClick();
			setting.findViewById(R.id.bt_download).performClick();
			setting.th.join(20000);
			shadowOf(Looper.getMainLooper()).idle();
			// The break must leave no manual file behind, and the progress dialog pd must be
			// dismissed.
			assertFalse(MANUAL.exists());
			assertFalse(setting.pd.isShowing());
		}
	}
}
