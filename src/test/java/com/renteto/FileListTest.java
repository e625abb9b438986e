/*
 * Checks the file browser activity against real files under /sdcard/M2dPlayer. It tests how
 * folders and MP3s are listed, with marks for a companion .lrc, a .m2d file or an ID3 marker tag.
 * It tests how clicking rows enters and leaves folders or starts Main with the list, and how a
 * marker file is fetched from a server. Both tests build their files through TestFiles and read
 * the list back through rows, which turns each adapter row into text.
 */
package com.renteto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class FileListTest {

	/**
	 * The server's document root: files put here are what the stub process from TestFiles serves.
	 */
	@Rule
	public TemporaryFolder server = new TemporaryFolder();

	/**
	 * Runs before and after each test, so files left by a failed run cannot show up in the next
	 * listing; the folder is a fixed path that the other test classes also clear.
	 */
	@Before
	@After
	public void clean() {
		TestFiles.delete(new File("/sdcard/M2dPlayer"));
	}

	@Test
	public void listsFoldersAndMp3sWithTheirMarksEntersAndLeavesFoldersAndOpensMain() throws Exception {
		TestFiles.mp3("sdcard/M2dPlayer/b.mp3", null);
		new File("/sdcard/M2dPlayer/b.lrc").createNewFile();
		TestFiles.mp3("sdcard/M2dPlayer/A.mp3", null);
		new File("/sdcard/M2dPlayer/A.m2d").createNewFile();
		TestFiles.mp3("sdcard/M2dPlayer/c.mp3", TestFiles.markerTag(new int[] {1}, new int[] {1000}));
		TestFiles.mp3("sdcard/M2dPlayer/Sub/d.mp3", null);
		new File("/sdcard/M2dPlayer/notes.txt").createNewFile();

		FileList list = Robolectric.buildActivity(FileList.class).setup().get();
		ListView view = list.findViewById(R.id.list_file);
		// "[..]" comes first, then names in case-insensitive order (A before b), with folders in
		// brackets among them; notes.txt is left out as it is no MP3, and c gets its M from the
		// ID3 marker tag alone.
		assertEquals(Arrays.asList("[..] --", "A -M", "b L-", "c -M", "[Sub] --"), rows(view));
		// Row 4 is [Sub]; the listing of that folder still starts with [..].
		shadowOf(view).performItemClick(4);
		assertEquals(Arrays.asList("[..] --", "d --"), rows(view));
		// Row 0, [..], goes back up and gives the five rows again.
		shadowOf(view).performItemClick(0);
		assertEquals(5, rows(view).size());

		// Row 2 is b.mp3; Main gets the folder path, the raw names with brackets and extensions
		// kept, and the clicked index.
		shadowOf(view).performItemClick(2);
		Intent main = shadowOf(list).getNextStartedActivity();
		assertEquals(Main.class.getName(), main.getComponent().getClassName());
		// Resolving the extra against "/" lets the check hold whether or not the path has a
		// leading slash.
		assertEquals(new File("/sdcard/M2dPlayer"), new File("/", main.getStringExtra("path")));
		assertArrayEquals(new String[] {"[..]", "A.mp3", "b.mp3", "c.mp3", "[Sub]"},
				main.getStringArrayExtra("filelist"));
		assertEquals(2, main.getIntExtra("position", -1));
	}

	@Test
	public void downloadsTheServersMarkerFileBesideItsMp3() throws Exception {
		TestFiles.mp3("sdcard/M2dPlayer/a.mp3", null);
		TestFiles.mp3("sdcard/M2dPlayer/b.mp3", null);
		// Only a.mp3 has a marker file, and only on the server, so the download must create a.m2d
		// and nothing for b.
		byte[] markers = new MakeM2d(new int[] {1, 2}, new int[] {0, 2000}, 6700).getByte();
		Files.write(new File(server.getRoot(), "a.m2d").toPath(), markers);
		// A one-slot array into which startStub writes the port the stub listens on.
		int[] port = new int[1];
		Process stub = TestFiles.startStub(server.getRoot(), port);
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Records every MediaPlayer the activity creates, so each can be checked afterwards for
		// END.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		try {
			Context app = RuntimeEnvironment.getApplication();
			// Both settings go in before the activity is built, so they are in place when it
			// starts; "ser" turns the download on and server_url points it at the stub.
			app.getSharedPreferences("pref_setting", 0).edit().putString("ser", "true")
					.putString("server_url", "http://127.0.0.1:" + port[0]).commit();

			FileList list = Robolectric.buildActivity(FileList.class).setup().get();
			// th is the activity's download thread; the join waits at most 20 s, and idling the
			// main looper then runs what the thread posted back.
			list.th.join(20000);
			shadowOf(Looper.getMainLooper()).idle();

			assertArrayEquals(markers, Files.readAllBytes(new File("/sdcard/M2dPlayer/a.m2d").toPath()));
			assertFalse(new File("/sdcard/M2dPlayer/b.m2d").exists());
			assertEquals(Arrays.asList("[..] --", "a -M", "b --"), rows(list.findViewById(R.id.list_file)));
			// One player per MP3 in the folder, each one released to the END state.
			assertEquals(2, players.size());
			for (ShadowMediaPlayer player : players) {
				assertEquals(ShadowMediaPlayer.State.END, player.getState());
			}
		} finally {
			// The stub process is ended even when an assertion fails, so it does not outlive the
			// test.
			stub.destroy();
		}
	}

	/** The rows as a scrolled list draws them, each into the row view of the one before. */
	private static List<String> rows(ListView view) {
		List<String> rows = new ArrayList<>();
		View row = null;
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			// Passing the last row back as the reused view, as a scrolling list does, shows
			// whether the adapter resets every field: a row keeping an old L or M would fail the
			// comparison.
			row = view.getAdapter().getView(i, row, view);
			// A row reads "name LM" with "-" for a hidden mark, e.g. "b L-" for b.mp3 with only
			// b.lrc beside it.
			rows.add(((TextView) row.findViewById(R.id.tv_row_filename)).getText() + " "
					+ (row.findViewById(R.id.tv_row_lrc).getVisibility() == View.VISIBLE ? "L" : "-")
					+ (row.findViewById(R.id.tv_row_m2d).getVisibility() == View.VISIBLE ? "M" : "-"));
		}
		return rows;
	}
}
