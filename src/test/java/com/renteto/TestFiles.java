package com.renteto;

import java.io.File;

/** Files that the tests make under /sdcard, and their removal. */
final class TestFiles {

	static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
