package ru.talvalor.io;

import java.io.File;

public class DirectoryUtils {

	/**
	 * Number of files in the folder f; folders are not counted.
	 */
	public static int filesCount(File f) {
		return new DirectoryContentIterator(f.getPath(), false).size();
	}

}
