/*
 * Checks Main with markers over real time. It covers how marker types act as playback crosses
 * them: pause and replay, skip, and the return to a chapter start. It also covers how buttons,
 * taps and swipes move between markers and chapters, and how the check button sets an A-B loop or
 * edits a marker and asks to save. Finally it checks that the repeat and stop dialogs store their
 * choice. Each test writes an MP3 and a marker file under /sdcard/M2dPlayer and sets preferences
 * before open, so they are in place when Main starts. It then plays with the MainTestBase helpers
 * and asserts on the position.
 */
package com.renteto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Main with markers: marker handling, navigation, A-B loop, marker edit, dialogs. */
@RunWith(RobolectricTestRunner.class)
public class MarkerTest extends MainTestBase {

	/**
	 * Repeat and stop live in the "Main" preferences, apart from pref_setting; stop is in seconds,
	 * e.g. 0.5f gives the 500 ms pause that the first test times.
	 */
	private static void repeatAndStop(int repeat, float stop) {
		RuntimeEnvironment.getApplication().getSharedPreferences("Main", 0).edit().putInt("repeat", repeat)
				.putFloat("stop", stop).commit();
	}

	static void m2d(String name, int[] types, int[] times) throws Exception {
		// Writes a V3 marker file beside the MP3, in the layout M2d_FileV3 reads.
		Files.write(new File("/sdcard/M2dPlayer/" + name).toPath(), new MakeM2d(types, times, 6700).getByte());
	}

	@Test
	public void aStopMarkerPausesAndReplaysItsStretchWhilePassAndVariableMarkersGoOn() throws Exception {
		// Two repeats and a half-second stop; the type 2 marker at 2000 ends the stretch that
		// starts at 0.
		repeatAndStop(2, 0.5f);
		TestFiles.mp3("sdcard/M2dPlayer/a.mp3", null);
		m2d("a.m2d", new int[] {1, 2, 3, 6}, new int[] {0, 2000, 3000, 3500});
		Main main = open(new String[] {"a.mp3"}, 0);
		for (int pass = 0; pass < 2; pass++) {
			// Each pass stops just before 2000 with the play icon showing and resumes about 500 ms
			// later; the first pass goes back under 1000 to replay, the second goes on past 2000.
			assertTrue(until(() -> !player(main).isPlaying(), 3000));
			assertTrue(position(main) >= 1800 && position(main) < 2000);
			assertEquals(R.drawable.btn_play, icon(main, R.id.bt_play));
			int paused = (int) SystemClock.uptimeMillis();
			assertTrue(until(() -> player(main).isPlaying(), 1000));
			// 150 ms of slack covers the 100 ms steps of until.
			assertEquals(500, SystemClock.uptimeMillis() - paused, 150);
			assertTrue(pass == 0 ? position(main) < 1000 : position(main) >= 2000);
		}
		// The type 3 and 6 markers at 3000 and 3500 do not stop playback, so it runs past 4000 and
		// is still playing.
		assertTrue(until(() -> position(main) > 4000, 3000));
		assertTrue(player(main).isPlaying());
	}

	@Test
	public void theStopOfAChapterStillPausesAfterGoingBackToIt() throws Exception {
		// Playback first passes the stop at 2000 and runs to 4000; going back then shows that a
		// passed stop still pauses on the next run through.
		repeatAndStop(1, 0.5f);
		TestFiles.mp3("sdcard/M2dPlayer/a.mp3", null);
		m2d("a.m2d", new int[] {1, 2, 3}, new int[] {0, 2000, 5000});
		Main main = open(new String[] {"a.mp3"}, 0);
		assertTrue(until(() -> position(main) >= 4000, 6000));
		// One tap from past 4000 lands at 0, the only type 1 marker.
		tap(main.findViewById(R.id.bt_pre_chapter), false);
		assertAt(0, main);
		assertTrue(until(() -> !player(main).isPlaying(), 2500));
		assertTrue(position(main) >= 1800 && position(main) < 2000);
	}

	/**
	 * a has a tag and a V1 file, b only a V1 file, c a tag and a V3 file; the markers read show
	 * the order of preference.
	 */
	@Test
	public void markersComeFromTheV3FileThenTheId3TagThenTheV1File() throws Exception {
		String tag = TestFiles.markerTag(new int[] {3}, new int[] {1000});
		TestFiles.mp3("sdcard/M2dPlayer/a.mp3", tag);
		Files.write(new File("/sdcard/M2dPlayer/a.m2d").toPath(), v1(6, 1500));
		TestFiles.mp3("sdcard/M2dPlayer/b.mp3", null);
		Files.write(new File("/sdcard/M2dPlayer/b.m2d").toPath(), v1(6, 1500));
		TestFiles.mp3("sdcard/M2dPlayer/c.mp3", tag);
		m2d("c.m2d", new int[] {2}, new int[] {2500});
		Main main = open(new String[] {"a.mp3", "b.mp3", "c.mp3"}, 0);
		assertMarkers(main, new int[] {3}, new int[] {1000});
		// The next-chapter button opens the next file here, and its markers replace the arrays.
		main.findViewById(R.id.bt_next_chapter).performClick();
		assertMarkers(main, new int[] {6}, new int[] {1500});
		main.findViewById(R.id.bt_next_chapter).performClick();
		assertMarkers(main, new int[] {2}, new int[] {2500});
	}

	private static void assertMarkers(Main main, int[] types, int[] times) {
		// Reads Main's private arrays, which hold whichever source was chosen.
		assertArrayEquals(types, (int[]) ReflectionHelpers.getField(main, "m2d_type"));
		assertArrayEquals(times, (int[]) ReflectionHelpers.getField(main, "m2d_time"));
	}

	/** A V1 .m2d: a 28-byte header, then a 536-byte record with the type at 4 and the time at 8. */
	static byte[] v1(int type, int time) {
		byte[] bytes = new byte[28 + 536];
		bytes[28 + 4] = (byte) type;
		for (int i = 0; i < 4; i++) {
			// The time goes low byte first, e.g. 1500 = 0x05DC gives DC 05 00 00.
			bytes[28 + 8 + i] = (byte) (time >> (8 * i));
		}
		return bytes;
	}

	@Test
	public void aSkipMarkerIsRepeatedThenPassedWithItsStretch() throws Exception {
		// Two repeats, no stop; type 5 sits at 2000.
		repeatAndStop(2, 0);
		TestFiles.mp3("sdcard/M2dPlayer/a.mp3", null);
		m2d("a.m2d", new int[] {1, 5, 3}, new int[] {0, 2000, 4000});
		Main main = open(new String[] {"a.mp3"}, 0);
		assertTrue(until(() -> position(main) >= 1700, 3000));
		// The first arrival near 2000 goes back under 1000 for the repeat.
		assertTrue(until(() -> position(main) < 1000, 500));
		assertTrue(until(() -> position(main) >= 1700, 3000));
		// The second arrival reaches 4000 within 500 ms, faster than playing would, so the stretch
		// up to the next marker is jumped over.
		assertTrue(until(() -> position(main) >= 4000, 500));
	}

	@Test
	public void inModeTwoAChapterMarkerSendsPlayBackToTheChaptersStart() throws Exception {
		// Mode "2": reaching the chapter start at 3000 sends playback back to 0, twice over.
		settings("mode", "2");
		TestFiles.mp3("sdcard/M2dPlayer/a.mp3", null);
		m2d("a.m2d", new int[] {1, 3, 1}, new int[] {0, 1000, 3000});
		Main main = open(new String[] {"a.mp3"}, 0);
		for (int pass = 0; pass < 2; pass++) {
			assertTrue(until(() -> position(main) >= 2500, 4000));
			assertTrue(until(() -> position(main) < 500, 1000));
		}
	}

	private static void tap(View view, boolean twice) throws InterruptedException {
		// Both taps share one down time and come 100 ms apart; after a single tap the looper idles
		// 300 ms so that delayed work it posts runs before the test reads the position.
		long down = SystemClock.uptimeMillis();
		for (long t : twice ? new long[] {0, 100} : new long[] {0}) {
			view.dispatchTouchEvent(MotionEvent.obtain(down + t, down + t, MotionEvent.ACTION_DOWN, 10, 10, 0));
			view.dispatchTouchEvent(MotionEvent.obtain(down + t, down + t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		}
		if (!twice) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		}
	}

	@Test
	public void navigatesByMarkerAndChapterWithTheButtonsAndTaps() throws Exception {
		// Chapter starts (type 1) at 0 and 3000, type 2 markers at 1500 and 4500.
		repeatAndStop(1, 0);
		TestFiles.mp3("sdcard/M2dPlayer/a.mp3", null);
		m2d("a.m2d", new int[] {1, 2, 1, 2}, new int[] {0, 1500, 3000, 4500});
		Main main = open(new String[] {"a.mp3"}, 0);
		assertTrue(until(() -> position(main) >= 500, 1000));
		// From about 500, next mark goes to 1500 and next chapter then to 3000.
		main.findViewById(R.id.bt_next_mark).performClick();
		assertAt(1500, main);
		main.findViewById(R.id.bt_next_chapter).performClick();
		assertAt(3000, main);

		assertTrue(until(() -> position(main) >= 3300, 1000));
		// From past 3300, one tap goes back to this chapter's start, 3000; two taps go a chapter
		// further, to 0.
		tap(main.findViewById(R.id.bt_pre_chapter), false);
		assertAt(3000, main);
		assertTrue(until(() -> position(main) >= 3300, 1000));
		tap(main.findViewById(R.id.bt_pre_chapter), true);
		assertAt(0, main);

		assertTrue(until(() -> position(main) >= 2000, 3000));
		// From past 2000, one tap lands within 1700 to 2000 and two taps within 200 to 500, by the
		// 300 ms window of assertAt.
		tap(main.findViewById(R.id.bt_pre_mark), false);
		assertAt(1700, main);
		assertTrue(until(() -> position(main) >= 2000, 1000));
		tap(main.findViewById(R.id.bt_pre_mark), true);
		assertAt(200, main);
	}

	@Test
	public void thePreviousChapterAfterTheLastMarkerIsTheLastChapter() throws Exception {
		TestFiles.mp3("sdcard/M2dPlayer/a.mp3", null);
		// With only a chapter at 0 and a type 3 marker at 1000, previous chapter from 1300 returns
		// to 0.
		m2d("a.m2d", new int[] {1, 3}, new int[] {0, 1000});
		Main main = open(new String[] {"a.mp3"}, 0);
		assertTrue(until(() -> position(main) >= 1300, 2000));
		tap(main.findViewById(R.id.bt_pre_chapter), false);
		assertAt(0, main);
	}

	/** Asserts that the player, once its seek is done, stands at expected (to 300 ms). */
	private static void assertAt(int expected, Main main) {
		// Idling first runs the posted seek; the 300 ms window covers playback between the seek
		// and the read.
		shadowOf(Looper.getMainLooper()).idle();
		int position = position(main);
		assertTrue(expected + " ~ " + position, position >= expected && position < expected + 300);
	}

	/**
	 * Calls the frame's touch listener directly: a down, an optional second pointer down, and an
	 * up 100 ms later moved dx pixels at the same height.
	 */
	private static void swipe(Main main, int dx, boolean twoFingers) {
		View frame = main.findViewById(R.id.fr_main);
		View.OnTouchListener listener = shadowOf(frame).getOnTouchListener();
		long t = SystemClock.uptimeMillis();
		listener.onTouch(frame, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
		if (twoFingers) {
			listener.onTouch(frame, MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_DOWN, 300, 100, 0));
		}
		listener.onTouch(frame, MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300 + dx, 100, 0));
	}

	@Test
	public void swipesMoveByMarkerWithOneFingerAndByChapterWithTwo() throws Exception {
		repeatAndStop(1, 0);
		TestFiles.mp3("sdcard/M2dPlayer/a.mp3", null);
		m2d("a.m2d", new int[] {1, 2, 1, 2}, new int[] {0, 1500, 3000, 4500});
		Main main = open(new String[] {"a.mp3"}, 0);
		assertTrue(until(() -> position(main) >= 500, 1000));
		// A 150 px swipe to the right moves forward: one finger to the next marker at 1500, two to
		// the next chapter at 3000.
		swipe(main, 150, false);
		assertAt(1500, main);
		swipe(main, 150, true);
		assertAt(3000, main);
		assertTrue(until(() -> position(main) >= 3300, 1000));
		// A left swipe from past 3300: one finger lands within 3200 to 3500, two go back to the
		// chapter start at 3000.
		swipe(main, -150, false);
		assertAt(3200, main);
		assertTrue(until(() -> position(main) >= 3400, 1000));
		swipe(main, -150, true);
		assertAt(3000, main);
	}

	@Test
	public void withoutMarkersTheMarkerButtonsJumpQuickSecondsAndTheChapterButtonsChangeFile() throws Exception {
		// quick is 3, so the marker buttons jump 3 s.
		settings("quick", "3");
		TestFiles.mp3("sdcard/M2dPlayer/a.mp3", null);
		TestFiles.mp3("sdcard/M2dPlayer/b.mp3", null);
		Main main = open(new String[] {"a.mp3", "b.mp3"}, 0);
		assertTrue(until(() -> position(main) >= 1000, 2000));
		int before = position(main);
		main.findViewById(R.id.bt_next_mark).performClick();
		assertAt(before + 3000, main);
		before = position(main);
		tap(main.findViewById(R.id.bt_pre_mark), false);
		// e.g. before 4000 expects 4000 + 300 - 3000 + 200 = 1500, where 300 is the idle inside
		// tap.
		assertAt(before + 300 - 3000 + 200, main);
		// With no markers the chapter buttons change file: next goes to b, one tap on previous
		// back to a.
		main.findViewById(R.id.bt_next_chapter).performClick();
		assertEquals("b", text(main, R.id.tv_filename));
		tap(main.findViewById(R.id.bt_pre_chapter), false);
		assertEquals("a", text(main, R.id.tv_filename));
	}

	@Test
	public void theCheckButtonWithoutMarkersSetsAThenBLoopsAndThenClears() throws Exception {
		TestFiles.mp3("sdcard/M2dPlayer/a.mp3", null);
		Main main = open(new String[] {"a.mp3"}, 0);
		View check = main.findViewById(R.id.btn_check);
		assertTrue(until(() -> position(main) >= 1000, 2000));
		int a = position(main);
		// The first press marks A at about a; the second, past 2500, sets B and jumps back to A.
		check.performClick();
		assertTrue(until(() -> position(main) >= 2500, 2000));
		check.performClick();
		assertAt(a, main);
		assertTrue(until(() -> position(main) >= 2300, 2000));
		// Playback after B loops back to under a + 300; the third press clears the loop, so play
		// runs past 3500.
		assertTrue(until(() -> position(main) < a + 300, 1000));
		check.performClick();
		assertTrue(until(() -> position(main) >= 3500, 3000));
	}

	@Test
	public void theCheckButtonMakesTheLastPassedStopASkipAndYesSavesTheMarkers() throws Exception {
		repeatAndStop(1, 0);
		TestFiles.mp3("sdcard/M2dPlayer/a.mp3", null);
		TestFiles.mp3("sdcard/M2dPlayer/b.mp3", null);
		m2d("a.m2d", new int[] {1, 2, 2}, new int[] {0, 1000, 3000});
		Main main = open(new String[] {"a.mp3", "b.mp3"}, 0);
		// Past 1500 the stop at 1000 has been passed; the check turns it into type 5, as the saved
		// file shows.
		assertTrue(until(() -> position(main) >= 1500, 2000));
		main.findViewById(R.id.btn_check).performClick();
		// The save question can come some seconds after the check, hence the wait of up to 8 s.
		assertTrue(until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 8000));
		AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("저장하시겠습니까?", shadowOf(save).getMessage());
		save.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		M2d_FileV3 saved = new M2d_FileV3(new File("/sdcard/M2dPlayer/a.m2d"));
		assertArrayEquals(new int[] {1, 5, 2}, saved.get_marker_type());
		assertArrayEquals(new int[] {0, 1000, 3000}, saved.get_marker_time());
		// After yes, playback goes on to the next file.
		assertEquals("b", text(main, R.id.tv_filename));
	}

	@Test
	public void noLeavesTheMarkerFileAlone() throws Exception {
		repeatAndStop(1, 0);
		TestFiles.mp3("sdcard/M2dPlayer/a.mp3", null);
		m2d("a.m2d", new int[] {1, 2}, new int[] {0, 1000});
		byte[] before = Files.readAllBytes(new File("/sdcard/M2dPlayer/a.m2d").toPath());
		Main main = open(new String[] {"a.mp3"}, 0);
		assertTrue(until(() -> position(main) >= 1500, 2000));
		main.findViewById(R.id.btn_check).performClick();
		assertTrue(until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 8000));
		MediaPlayer first = player(main);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(before, Files.readAllBytes(new File("/sdcard/M2dPlayer/a.m2d").toPath()));
		// No leaves the file byte for byte as it was, and playback goes on with a new player.
		assertTrue(player(main) != first && player(main).isPlaying());
	}

	@Test
	public void theRepeatAndStopDialogsStoreAndShowTheChoiceWhichTheNextStopMarkerUses() throws Exception {
		repeatAndStop(1, 0);
		TestFiles.mp3("sdcard/M2dPlayer/a.mp3", null);
		m2d("a.m2d", new int[] {1, 2}, new int[] {0, 2000});
		Main main = open(new String[] {"a.mp3"}, 0);
		SharedPreferences prefs = main.getSharedPreferences("Main", 0);
		// Pauses first, so the dialogs are used while stopped.
		main.findViewById(R.id.bt_play).performClick();
		main.findViewById(R.id.btn_repeat).performClick();
		Dialog repeat = ShadowDialog.getLatestDialog();
		repeat.findViewById(R.id.bt_dialog_limit).performClick();
		// The limit button stores 900 and shows ∞; the second dialog stores 2, shows "2" and
		// closes.
		assertEquals(900, prefs.getInt("repeat", 0));
		assertEquals("∞", text(main, R.id.tv_repeat));
		main.findViewById(R.id.btn_repeat).performClick();
		repeat.findViewById(R.id.bt_dialog_02).performClick();
		assertFalse(repeat.isShowing());
		assertEquals(2, prefs.getInt("repeat", 0));
		assertEquals("2", text(main, R.id.tv_repeat));
		main.findViewById(R.id.btn_stoptime).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialogs_005).performClick();
		assertEquals(0.5f, prefs.getFloat("stop", 0), 0);
		assertEquals("0.5", text(main, R.id.tv_stoptime));
		main.findViewById(R.id.bt_play).performClick();

		// After play resumes, the stop at 2000 pauses for 500 ms and replays from under 1000, so
		// the new values take effect without reopening Main.
		assertTrue(until(() -> !player(main).isPlaying(), 3000));
		int paused = (int) SystemClock.uptimeMillis();
		assertTrue(until(() -> player(main).isPlaying(), 1000));
		assertEquals(500, SystemClock.uptimeMillis() - paused, 150);
		assertTrue(position(main) < 1000);
	}
}
