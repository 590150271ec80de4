package ru.talvalor.io;

import java.io.File;

public class DirectoryUtils {

	/**
	 * Always returns 0, whatever f holds.
	 */
	public static int filesCount(File f) {


		return 0;
	}

}
