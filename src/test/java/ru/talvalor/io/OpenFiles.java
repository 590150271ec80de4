/*
 * Counts this process's handles on a file: supported tells whether /proc/self/fd exists, and count
 * compares each fd's link target with the file's absolute path.
 */
package ru.talvalor.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Counts this process's open handles on a file, from /proc/self/fd.
 */
public class OpenFiles {

	public static boolean supported() {
		return new File("/proc/self/fd").isDirectory();
	}

	public static long count(File f) throws IOException {
		long n = 0;
		try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
			for (Path fd : fds) {
				try {
					// An fd whose link cannot be read, for example one closed during the scan, is
					// skipped.
					if (Files.readSymbolicLink(fd).equals(f.toPath().toAbsolutePath())) n++;
				} catch (IOException e) {
				}
			}
		}
		return n;
	}
}
