/*
 * Checks Main's plain playback from a file list like FileList's. It covers the seek bar and time
 * labels, play and pause, dragging and moving on to the next MP3, and the play modes. It also
 * covers the pause on a ringing call, the lyric lines with their size, colour and view settings,
 * and the quit question on back. Tests open and play through MainTestBase and write a.lrc beside
 * a.mp3 when lyrics matter.
 */
package com.renteto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Main as FileList opens it: playback, completion, lyrics and quit. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest extends MainTestBase {

	@Test
	public void playsPausesSeeksAndGoesOnToTheNextMp3() throws Exception {
		TestFiles.mp3("sdcard/M2dPlayer/a.mp3", null);
		TestFiles.mp3("sdcard/M2dPlayer/b.mp3", null);
		// Position 3 is b.mp3 in a list that also holds "[..]" and "[Sub]", as FileList sends.
		Main main = open(new String[] {"[..]", "a.mp3", "[Sub]", "b.mp3"}, 3);
		assertEquals("b", text(main, R.id.tv_filename));
		// By this label the test MP3 lasts six seconds.
		assertEquals("00:06", text(main, R.id.tv_last_time));
		SeekBar seek = main.findViewById(R.id.seek);
		assertEquals(player(main).getDuration(), seek.getMax());
		assertTrue(until(() -> seek.getProgress() >= 1000, 2000));
		// Progress follows the player within 100 ms, and the label shows whole seconds, e.g. 1400
		// gives "00:01"; the "00:0" prefix holds only below 10 s.
		assertEquals(position(main), seek.getProgress(), 100);
		assertEquals("00:0" + seek.getProgress() / 1000, text(main, R.id.tv_first_time));

		main.findViewById(R.id.bt_play).performClick();
		assertFalse(player(main).isPlaying());
		assertEquals(R.drawable.btn_play, icon(main, R.id.bt_play));
		main.findViewById(R.id.bt_play).performClick();
		assertTrue(player(main).isPlaying());
		assertEquals(R.drawable.btn_pause, icon(main, R.id.bt_play));

		drag(main, 5000);
		assertTrue(until(() -> "00:05".equals(text(main, R.id.tv_first_time)), 500));
		assertEquals(5000, position(main), 300);
		// A drag leaves a single poll thread.
		assertEquals(1, pollThreads());

		// b runs out and playback moves on to a past the bracketed entries, still playing and
		// still with one poll thread.
		assertTrue(until(() -> "a".equals(text(main, R.id.tv_filename)), 3000));
		assertTrue(player(main).isPlaying());
		play(100);
		assertEquals(1, pollThreads());
	}

	@Test
	public void anMp3ThatCannotBePreparedIsNotStartedAndPlayDoesNothing() throws Exception {
		// ASSERT makes any call in a wrong state fail the test; gone.mp3 was never written.
		ShadowMediaPlayer.setCreateListener((player, shadow) ->
				shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
		Main main = open(new String[] {"gone.mp3"}, 0);
		assertEquals("gone", text(main, R.id.tv_filename));
		main.findViewById(R.id.bt_play).performClick();
		// The title still shows, play does nothing, and mp stays null.
		assertNull(player(main));
	}

	@Test
	public void modeThreePlaysTheSameFileAgain() throws Exception {
		// Mode "3": when a ends, a new player plays a again, not b.
		settings("mode", "3");
		TestFiles.mp3("sdcard/M2dPlayer/a.mp3", null);
		TestFiles.mp3("sdcard/M2dPlayer/b.mp3", null);
		Main main = open(new String[] {"a.mp3", "b.mp3"}, 0);
		MediaPlayer first = player(main);
		assertTrue(until(() -> player(main) != first, 8000));
		assertEquals("a", text(main, R.id.tv_filename));
		assertTrue(player(main).isPlaying());
	}

	@Test
	public void aRingingCallPauses() throws Exception {
		TestFiles.mp3("sdcard/M2dPlayer/a.mp3", null);
		Main main = open(new String[] {"a.mp3"}, 0);
		// The shadow reports the ringing state to the listeners registered with the
		// TelephonyManager.
		shadowOf(main.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, "0");
		assertFalse(player(main).isPlaying());
		assertEquals(R.drawable.btn_play, icon(main, R.id.bt_play));
	}

	@Test
	public void showsTheLyricLineWhoseTimeHasComeWithItsSubLine() throws Exception {
		settings("size", "40");
		settings("color", "#b1ffb1");
		TestFiles.mp3("sdcard/M2dPlayer/a.mp3", null);
		// The ti line is dropped, and the two lines at 2000 become the main and sub lines.
		lrc("[ti:title]\n[00:00.00]one\n[00:02.00]two\n[00:02.00]two below\n[00:04.00]three\n[00:06.00]end\n");
		Main main = open(new String[] {"a.mp3"}, 0);
		TextView line = main.findViewById(R.id.tv_lrc);
		assertEquals(40, line.getTextSize(), 0.1);
		assertEquals(Color.parseColor("#b1ffb1"), line.getCurrentTextColor());
		at(main, 1000);
		assertEquals("one", text(main, R.id.tv_lrc));
		assertEquals("", text(main, R.id.tv_sub_lrc));
		// The repeat choice is set through the limit button before playing on to the later lines.
		main.findViewById(R.id.btn_repeat).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_limit).performClick();
		at(main, 2500);
		assertEquals("two", text(main, R.id.tv_lrc));
		assertEquals("two below", text(main, R.id.tv_sub_lrc));
		at(main, 4500);
		assertEquals("three", text(main, R.id.tv_lrc));
		at(main, 6200);
		assertEquals("end", text(main, R.id.tv_lrc));
	}

	@Test
	public void theViewSettingOrAMissingLrcHidesLines() throws Exception {
		// View "2" hides the main lyric line and keeps the sub line; b has no .lrc, so the sub
		// line is hidden too after moving to b.
		settings("view", "2");
		TestFiles.mp3("sdcard/M2dPlayer/a.mp3", null);
		TestFiles.mp3("sdcard/M2dPlayer/b.mp3", null);
		lrc("[00:00.50]one\n[00:02.00]two\n");
		Main main = open(new String[] {"a.mp3", "b.mp3"}, 0);
		assertEquals(View.GONE, main.findViewById(R.id.tv_lrc).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_sub_lrc).getVisibility());
		main.findViewById(R.id.bt_next_chapter).performClick();
		assertEquals("b", text(main, R.id.tv_filename));
		assertEquals(View.GONE, main.findViewById(R.id.tv_sub_lrc).getVisibility());
	}

	@Test
	public void backAsksToQuit() throws Exception {
		TestFiles.mp3("sdcard/M2dPlayer/a.mp3", null);
		// Back shows the quit question instead of closing Main.
		open(new String[] {"a.mp3"}, 0).onBackPressed();
		assertEquals("종료하시겠습니까?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	private static void lrc(String text) throws Exception {
		// Only a.lrc is written, named after a.mp3, so any other MP3 has no lyrics.
		try (FileWriter writer = new FileWriter("/sdcard/M2dPlayer/a.lrc")) {
			writer.write(text);
		}
	}
}
