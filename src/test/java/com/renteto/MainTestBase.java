/*
 * Shared harness for tests of Main. It opens Main with the extras FileList sends and moves the
 * Robolectric main looper on in step with real time, so Main's background poll thread and the work
 * it posts both progress. It reads the player through reflection. Subclasses write files under
 * /sdcard/M2dPlayer, call open, then drive play, until, at or drag and assert on position, icon
 * and text. The controller field is the one shared state, and clean tears it down.
 */
package com.renteto;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Main opened as FileList opens it on files under sdcard/M2dPlayer, and the means to play it. */
abstract class MainTestBase {

	/**
	 * The activity under test, kept so clean can end it; null until open runs.
	 */
	ActivityController<Main> controller;

	@Before
	@After
	public void clean() {
		// The activity goes through pause, stop and destroy before its files are deleted, so
		// nothing from this test keeps running into the next.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		TestFiles.delete(new File("/sdcard/M2dPlayer"));
	}

	Main open(String[] list, int position) throws InterruptedException {
		// The extras are the three that FileListTest checks FileList sends: folder path, file list
		// and clicked index.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Main.class)
				.putExtra("path", "sdcard/M2dPlayer").putExtra("filelist", list).putExtra("position", position);
		controller = Robolectric.buildActivity(Main.class, intent).setup();
		return controller.get();
	}

	/**
	 * Lets the player run for ms on the looper clock, giving Main's poll thread (50 ms sleeps) time to see
	 * each step and handling what it posts at once, as a device's main thread would.
	 */
	static void play(int ms) throws InterruptedException {
		// Each 100 ms step sleeps seven times 10 ms of wall time so the poll thread can run and
		// post, handling the posts each time, then moves the looper clock; the last step moves
		// only what remains, e.g. play(250) moves 100, 100, 50, and play(0) runs one step that
		// moves no time.
		for (int t = 0; t <= ms; t += 100) {
			for (int i = 0; i < 7; i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, ms - t)));
		}
	}

	/** Plays in steps of 100 ms until the condition holds; false where it still fails after ms. */
	static boolean until(BooleanSupplier condition, int ms) throws InterruptedException {
		// The condition is checked only after each play(100), and ms is rounded up to whole steps:
		// ms 250 gives three steps, 300 ms.
		for (int t = 0; t < ms; t += 100) {
			play(100);
			if (condition.getAsBoolean()) {
				return true;
			}
		}
		return false;
	}

	/** Plays until the player's position reaches ms. */
	static void at(Main main, int ms) throws InterruptedException {
		// Twice the target time is the slack for a late start or drift between the looper clock
		// and real time.
		assertTrue(until(() -> position(main) >= ms, 2 * ms));
	}

	/** How many threads run Main's poll loop now. */
	static long pollThreads() {
		// Counts live threads with a run frame in a class nested in Main; the tests use it to show
		// that seeking or changing file leaves a single poll loop.
		return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack).anyMatch(frame ->
				frame.getClassName().startsWith(Main.class.getName() + "$") && frame.getMethodName().equals("run"))).count();
	}

	static int position(Main main) {
		return player(main).getCurrentPosition();
	}

	static MediaPlayer player(Main main) {
		// Reads Main's private field mp; it is null when no player exists.
		return ReflectionHelpers.getField(main, "mp");
	}

	static int icon(Main main, int id) {
		// getCurrent picks the state drawable shown now, and the shadow gives the resource it came
		// from, for comparison with R.drawable ids.
		return shadowOf(((ImageButton) main.findViewById(id)).getDrawable().getCurrent()).getCreatedFromResId();
	}

	/** Drags the seek bar to ms, as a finger would. */
	static void drag(Main main, int ms) throws InterruptedException {
		SeekBar seek = main.findViewById(R.id.seek);
		SeekBar.OnSeekBarChangeListener listener = shadowOf(seek).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(seek);
		// Runs what the touch start posts before the new progress is set.
		play(0);
		seek.setProgress(ms);
		listener.onStopTrackingTouch(seek);
	}

	static String text(Main main, int id) {
		// Trimmed, so a lyric row holding only a space reads as "".
		return ((TextView) main.findViewById(id)).getText().toString().trim();
	}

	static void settings(String key, String value) {
		// Writes to the pref_setting file that Main's settings come from, always as strings, e.g.
		// mode "2".
		RuntimeEnvironment.getApplication().getSharedPreferences("pref_setting", 0).edit().putString(key, value).commit();
	}
}
