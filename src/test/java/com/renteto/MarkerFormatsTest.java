/*
 * Checks the marker file formats. MakeM2d writes the V3 layout and M2d_FileV3 reads it back;
 * M2d_FileV1 reads fixed 536-byte records. _Id3Tag reads markers from tag text, Common.CheckVer
 * tells V3 files from V1 files, and Common.read_byte takes the tag out of an MP3. Each case writes
 * bytes to a temporary file and reads them back through the class under test.
 */
package com.renteto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The marker formats that the player reads and writes. */
@RunWith(RobolectricTestRunner.class)
public class MarkerFormatsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * A new file per call, so cases in one test do not overwrite each other.
	 */
	private File write(byte[] bytes) throws Exception {
		File file = folder.newFile();
		Files.write(file.toPath(), bytes);
		return file;
	}

	@Test
	public void makeM2dWritesTheV3LayoutWithLittleEndianTimesThatM2dFileV3ReadsBack() throws Exception {
		byte[] bytes = new MakeM2d(new int[] {1, 5}, new int[] {0, 70000}, 90000).getByte();
		// A 232-byte header, a 4-byte count, then 9 bytes per marker: two markers make 254.
		assertEquals(232 + 4 + 2 * 9, bytes.length);
		// The header starts with a UTF-16LE title; 34 bytes are its 17 characters.
		assertEquals("M2D MARKER HEADV3", new String(bytes, 0, 34, StandardCharsets.UTF_16LE));
		// The count at 232 is little-endian, so 2 reads 2, 0, 0, 0; the second record starts at
		// 236 + 9 = 245, with four zero bytes, the type, then the time low byte first.
		assertArrayEquals(new byte[] {2, 0, 0, 0}, Arrays.copyOfRange(bytes, 232, 236));
		// 70000 = 0x011170
		assertArrayEquals(new byte[] {0, 0, 0, 0, 5, 0x70, 0x11, 1, 0}, Arrays.copyOfRange(bytes, 245, 254));

		M2d_FileV3 m2d = new M2d_FileV3(write(bytes));
		assertArrayEquals(new int[] {1, 5}, m2d.get_marker_type());
		assertArrayEquals(new int[] {0, 70000}, m2d.get_marker_time());
		// 200 bytes is shorter than the 232-byte header, and the reader gives null, not a partial
		// list.
		assertNull(new M2d_FileV3(write(Arrays.copyOf(bytes, 200))).get_marker_type());
		// 300 markers come back in full, a count that needs more than the low byte of the count
		// field.
		assertEquals(300, new M2d_FileV3(write(new MakeM2d(new int[300], new int[300], 0).getByte())).get_marker_type().length);
	}

	@Test
	public void m2dFileV1ReadsEach536ByteRecordAndIgnoresAPartialOne() throws Exception {
		// Two whole records plus 100 trailing bytes, too few for a third, which the reader must
		// skip.
		byte[] bytes = new byte[28 + 2 * 536 + 100];
		// Only the 536-byte record of each v1 file is copied, leaving out its 28-byte header.
		System.arraycopy(MarkerTest.v1(2, 1500), 28, bytes, 28, 536);
		System.arraycopy(MarkerTest.v1(1, 70000), 28, bytes, 28 + 536, 536);
		M2d_FileV1 m2d = new M2d_FileV1(write(bytes));
		assertArrayEquals(new int[] {2, 1}, m2d.get_marker_type());
		assertArrayEquals(new int[] {1500, 70000}, m2d.get_marker_time());
	}

	@Test
	public void id3TagReadsFfAs00AndCutsTheCountToTheMarkersThere() throws Exception {
		byte[] tag = TestFiles.markerTag(new int[] {2, 3, 6}, new int[] {1000, 65025, 3000}).getBytes("utf16");
		_Id3Tag all = new _Id3Tag(tag);
		assertArrayEquals(new int[] {2, 3, 6}, all.get_type());
		assertArrayEquals(new int[] {1000, 65025, 3000}, all.get_time());

		// Cutting 10 bytes from the end leaves the third marker incomplete, so only the two whole
		// ones count.
		_Id3Tag cut = new _Id3Tag(Arrays.copyOf(tag, tag.length - 10));
		assertArrayEquals(new int[] {2, 3}, cut.get_type());
		assertArrayEquals(new int[] {1000, 65025}, cut.get_time());
	}

	@Test
	public void checkVerTellsV3FilesFromV1Files() throws Exception {
		// V3 files give true whatever their markers; a V1 file gives false.
		assertTrue(Common.CheckVer(write(new MakeM2d(new int[] {1}, new int[] {0}, 0).getByte())));
		assertFalse(Common.CheckVer(write(MarkerTest.v1(1, 0))));
		assertTrue(Common.CheckVer(write(new MakeM2d(new int[] {2}, new int[] {500}, 0).getByte())));
	}

	@Test
	public void readByteGivesTheMp3sMarkerTagOrNull() throws Exception {
		String tagged = folder.getRoot() + "/tagged.mp3";
		TestFiles.mp3(tagged, TestFiles.markerTag(new int[] {5}, new int[] {2000}));
		// read_byte gives the tag bytes that _Id3Tag parses; an MP3 without the tag gives null.
		_Id3Tag id3 = new _Id3Tag(Common.read_byte(tagged));
		assertArrayEquals(new int[] {5}, id3.get_type());
		assertArrayEquals(new int[] {2000}, id3.get_time());

		String plain = folder.getRoot() + "/plain.mp3";
		TestFiles.mp3(plain, null);
		assertNull(Common.read_byte(plain));
	}
}
