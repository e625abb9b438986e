/*
 * Checks how LRC_File turns lyric text into parallel arrays of times in milliseconds and of
 * strings. Each case writes the text to a fresh temporary file and parses it. The arrays end with
 * padding slots holding Integer.MAX_VALUE and "", and a file that cannot be read gives null for
 * both.
 */
package com.renteto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The LRC rules that the lyrics rest on. */
public class LrcFileTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Each call writes a new file in the temporary folder, so no two reads share input.
	 */
	private LRC_File read(String text) throws Exception {
		File file = folder.newFile();
		try (FileWriter writer = new FileWriter(file)) {
			writer.write(text);
		}
		return new LRC_File(file);
	}

	@Test
	public void timesAreInMilliseconds() throws Exception {
		LRC_File lrc = read("[00:01.50]a\n[01:12.34]b\n");
		// [00:01.50] is 1 s plus 50 hundredths, 1500 ms; [01:12.34] is 72 s plus 340 ms, 72340;
		// two padding slots follow.
		assertArrayEquals(new int[] {1500, 72340, Integer.MAX_VALUE, Integer.MAX_VALUE}, lrc.getlrc_time());
		assertArrayEquals(new String[] {"a", "b", "", ""}, lrc.getlrc_str());
	}

	@Test
	public void aFirstLineAtZeroStillLeavesASlotAfterTheLast() throws Exception {
		LRC_File lrc = read("[00:00.00]a\n[00:01.00]b\n");
		// When the first line is at zero only one padding slot follows, so the array length
		// depends on where the text starts.
		assertArrayEquals(new int[] {0, 1000, Integer.MAX_VALUE}, lrc.getlrc_time());
		assertArrayEquals(new String[] {"a", "b", ""}, lrc.getlrc_str());
	}

	@Test
	public void aPairAtTheSameTimeIsMergedAndAThirdStartsItsOwnRow() throws Exception {
		LRC_File pair = read("[00:01.00]a\n[00:01.00]b\n[00:02.00]c\n");
		assertArrayEquals(new int[] {1000, 2000, Integer.MAX_VALUE, Integer.MAX_VALUE}, pair.getlrc_time());
		// Two lines at one time merge into one row, " a #b"; a third line at that time starts its
		// own row instead of joining.
		assertArrayEquals(new String[] {" a #b", "c", "", ""}, pair.getlrc_str());

		LRC_File three = read("[00:01.00]a\n[00:01.00]b\n[00:01.00]c\n");
		assertArrayEquals(new int[] {1000, 1000, Integer.MAX_VALUE}, three.getlrc_time());
		// Three equal times leave two rows and a single padding slot.
		assertArrayEquals(new String[] {" a #b", "c", ""}, three.getlrc_str());
	}

	@Test
	public void tagLinesAreDroppedAndEmptyLyricsBecomeASpace() throws Exception {
		LRC_File lrc = read("[ti:Title]\n[ar:Artist]\n[au:Author]\n[al:Album]\n[00:03.00]\n[00:04.00]x\n");
		assertArrayEquals(new int[] {3000, 4000, Integer.MAX_VALUE, Integer.MAX_VALUE}, lrc.getlrc_time());
		// The ti, ar, au and al tag lines give no rows, and a time with no text becomes a single
		// space.
		assertArrayEquals(new String[] {" ", "x", "", ""}, lrc.getlrc_str());
	}

	@Test
	public void aFileThatCannotBeReadGivesNothing() {
		LRC_File lrc = new LRC_File(new File(folder.getRoot(), "missing.lrc"));
		assertNull(lrc.getlrc_time());
		assertNull(lrc.getlrc_str());
	}
}
