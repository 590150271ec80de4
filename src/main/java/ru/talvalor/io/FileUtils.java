/*
 * Whole-file helpers: write a string or bytes to a file, replacing what was there, read a file
 * back as text or bytes, and open buffered readers and writers. Path overloads wrap the path in a
 * File and text defaults to UTF-8, so each family funnels into one method that does the work. The
 * open methods hand the stream to the caller, who must close it.
 */
package ru.talvalor.io;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class FileUtils {

	public static final Charset UTF8 = Charset.forName("UTF-8");

	public static void filePutContents(String file, String content) throws FileNotFoundException, IOException {
		filePutContents(new File(file), content);
	}

	public static void filePutContents(File file, String content) throws FileNotFoundException, IOException {
		filePutContents(file, content, UTF8);
	}

	public static void filePutContents(String file, byte[] content) throws FileNotFoundException, IOException {
		filePutContents(new File(file), content);
	}

	public static void filePutContents(File file, byte[] content) throws FileNotFoundException, IOException {
		// FileOutputStream creates the file, or truncates an existing one, before anything is
		// written.
		FileOutputStream out = new FileOutputStream(file);
		BufferedOutputStream fOut = new BufferedOutputStream(out, 8192);

		// The stream is closed even if this write throws.
		try{
			fOut.write(content);
		} finally {
			// Close also flushes the buffer, so a failed final flush reaches the caller.
			fOut.close();
		}
	}

	public static void filePutContents(File file, String content, Charset charset) throws FileNotFoundException, IOException {
		FileOutputStream out = new FileOutputStream(file);
		BufferedOutputStream fOut = new BufferedOutputStream(out, 8192);

		try{
			// The whole string is encoded in memory first, then written through the 8192-byte
			// buffer and flushed by close.
			fOut.write(content.getBytes(charset));
		} finally {
			fOut.close();
		}
	}

	public static String fileGetContents(String file) throws FileNotFoundException, IOException {
		return fileGetContents(new File(file));
	}

	public static String fileGetContents(File file) throws FileNotFoundException, IOException {
		return fileGetContents(file, UTF8);
	}

	public static String fileGetContents(File file, Charset charset) throws FileNotFoundException, IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset));

		StringBuffer buffer = new StringBuffer();
		String str;

		try {
			// readLine drops each line ending and one newline is appended per line. CRLF files
			// therefore come back with LF only, a file without a final newline gains one, and an
			// empty file gives an empty string.
			while ((str = in.readLine()) != null) {
				buffer.append(str).append("\n");
			}
		} finally {
			try {
				// A failure while closing is ignored, since the text has already been read.
				in.close();
			} catch (IOException  io) {}
		}

		return buffer.toString();
	}

	public static byte[] fileGetBytes(File file) throws Exception {
		// The array is sized from the length at this moment, and readFully throws EOFException if
		// the file then holds fewer bytes.
		byte[] buffer = new byte[(int) file.length()];

	    FileInputStream fis = new FileInputStream(file);
		// A single read call can return fewer bytes than the file holds, so the buffer is filled
		// in full.
		try {
			new DataInputStream(fis).readFully(buffer);
		} finally {
			fis.close();
		}

		return buffer;
	}

	public static BufferedReader openFileForRead(File file) throws FileNotFoundException {
		return new BufferedReader(new InputStreamReader(new FileInputStream(file), UTF8));
	}

	public static BufferedOutputStream openFileForWrite(File file) throws FileNotFoundException {
		return openFileForWrite(file, 8192);
	}

	public static BufferedOutputStream openFileForWrite(File file, int buffer) throws FileNotFoundException {
		return new BufferedOutputStream(new FileOutputStream(file), buffer);
	}

	/**
	 * Makes the folder f, or the folder that holds f when isFile is true, with the folders above it.
	 */
	public static void touchDir(File f, boolean isFile) {
		(isFile ? f.getAbsoluteFile().getParentFile() : f).mkdirs();
	}
}
