/*
 * Helpers shared by the tests. delete clears folders depth first, and mp3 unpacks the app's raw
 * sample zip into an mp3 under /sdcard, optionally with an M2D TXXX tag, and registers its length
 * with ShadowMediaPlayer. markerTag builds tag text in the char layout the player decodes, and
 * startStub runs the server script in a separate JVM and waits until it reports that it is
 * listening.
 */
package com.renteto;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.id3.ID3v24Frame;
import org.jaudiotagger.tag.id3.ID3v24Tag;
import org.jaudiotagger.tag.id3.framebody.FrameBodyTXXX;
import org.jaudiotagger.tag.id3.valuepair.TextEncoding;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Files that the tests make under /sdcard, their removal, and the server stand-in. */
final class TestFiles {

	/**
	 * Children go first because File.delete fails on a folder that isn't empty. listFiles returns
	 * null for plain files and for missing paths, which ends the recursion; failed deletes are
	 * ignored.
	 */
	static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/** Writes the app's sample mp3 to path (as the code names it), with an ID3 TXXX tag where one is given. */
	static File mp3(String path, String tag) throws Exception {
		// The path is resolved against "/", so "sdcard/M2dPlayer/a.mp3" becomes
		// "/sdcard/M2dPlayer/a.mp3".
		File file = new File("/", path);
		file.getParentFile().mkdirs();
		try (ZipInputStream zip = new ZipInputStream(
				RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.mp3sample))) {
			// Every .mp3 entry is copied to the same file, so with several entries the last one
			// wins. With none, no file is written and AudioFileIO.read below fails.
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
				if (entry.getName().endsWith(".mp3")) {
					Files.copy(zip, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		// A new ID3v2.4 tag holding one UTF-16 TXXX frame described as "M2D" replaces any v2 tag
		// already in the file.
		if (tag != null) {
			MP3File mp3 = (MP3File) AudioFileIO.read(file);
			ID3v24Frame frame = new ID3v24Frame("TXXX");
			frame.setBody(new FrameBodyTXXX(TextEncoding.UTF_16, "M2D", tag));
			ID3v24Tag id3 = new ID3v24Tag();
			id3.setFrame(frame);
			mp3.setID3v2Tag(id3);
			mp3.commit();
		}
		// Seconds become whole milliseconds by truncation, so 2.5 s gives 2500. The info is
		// registered under the path as given and under the absolute path, so a data source set
		// from either form finds it.
		ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(
				(int) (AudioFileIO.read(file).getAudioHeader().getPreciseTrackLength() * 1000), 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), info);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), info);
		return file;
	}

	/**
	 * The marker tag as the player reads it: a 17-char header, a 4-byte count and 5 bytes a marker
	 * (type, then the time in base 255), each byte the high byte of a char, 00 written as ff.
	 */
	static String markerTag(int[] types, int[] times) {
		// Example: types {1} and times {300} add count bytes 1,0,0,0, then type 1, then 45,1,0,0
		// (300 % 255 = 45 and 300 / 255 = 1).
		StringBuilder bytes = new StringBuilder("M2D MARKER HEADV3");
		base255(bytes, types.length);
		for (int i = 0; i < types.length; i++) {
			bytes.append((char) types[i]);
			base255(bytes, times[i]);
		}
		StringBuilder tag = new StringBuilder();
		for (char b : bytes.toString().toCharArray()) {
			// Each byte becomes the high byte of a char, with 0 turned into 0xff first. So 1
			// becomes 0x0100 and 0 becomes 0xff00.
			tag.append((char) ((b == 0 ? 0xff : b) << 8));
		}
		return tag.toString();
	}

	/**
	 * Writes exactly four digits, least significant first, so values from 0 up to 255^4 − 1 keep
	 * all their digits.
	 */
	private static void base255(StringBuilder bytes, int value) {
		for (int i = 0; i < 4; i++, value /= 255) {
			bytes.append((char) (value % 255));
		}
	}

	/** Starts stubs/M2dServer.java on a free port, serving dir; returns the process, port in port[0]. */
	static Process startStub(File dir, int[] port) throws Exception {
		// The socket is closed before the child starts, which frees the port for the server to
		// bind.
		try (ServerSocket socket = new ServerSocket(0)) {
			port[0] = socket.getLocalPort();
		}
		// The script path is built from the basedir system property; if that is unset, the path
		// begins with "null".
		Process stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				System.getProperty("basedir") + "/stubs/M2dServer.java", dir.getPath(), "" + port[0])
				.redirectErrorStream(true).start();
		// Blocks until the child prints its first line, which the server does only after
		// server.start(). Because stderr is merged into stdout, an error on startup also unblocks
		// this read.
		new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
		return stub;
	}
}
