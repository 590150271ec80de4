/*
 * Tests the file helpers in ru.talvalor.io: whole-file reading and writing, directory listing,
 * folder creation, and the two buffered readers. The readers use buffers of 4 bytes so that
 * refills happen in the middle of a read. Each test works in a fresh JUnit temporary directory.
 */
package ru.talvalor.io;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IoTest {

	@TempDir
	Path dir;

	@Test
	void putsAndGetsContents() throws Exception {
		File f = dir.resolve("a.txt").toFile();
		FileUtils.filePutContents(f, "строка\r\nline");
		// The text is read back line by line: CRLF becomes '\n', and the last line also gets a
		// trailing '\n'.
		assertEquals("строка\nline\n", FileUtils.fileGetContents(f));
		FileUtils.filePutContents(f.getPath(), new byte[] {1, 2, 3});
		assertArrayEquals(new byte[] {1, 2, 3}, FileUtils.fileGetBytes(f));
		// /dev/full opens but fails every write, which checks that write errors surface as
		// IOException for both text and bytes. Skipped where it does not exist.
		assumeTrue(new File("/dev/full").exists());
		assertThrows(IOException.class, () -> FileUtils.filePutContents(new File("/dev/full"), "abc"));
		assertThrows(IOException.class, () -> FileUtils.filePutContents(new File("/dev/full"), new byte[] {1}));
	}

	/**
	 * Sorted because the listing order is not fixed.
	 */
	static List<String> contents(DirectoryContent content) {
		List<String> list = new ArrayList<String>();
		for (String s : content) list.add(s);
		Collections.sort(list);
		return list;
	}

	@Test
	void listsDirectoryFlatAndRecursive() throws Exception {
		FileUtils.filePutContents(dir.resolve("a").toFile(), "A");
		File sub = dir.resolve("sub").toFile();
		sub.mkdir();
		FileUtils.filePutContents(new File(sub, "b"), "B");
		// Iteration yields each file's contents. The flat listing gives only file a, while the
		// recursive one adds sub/b.
		assertEquals(Collections.singletonList("A"), contents(new DirectoryContent(dir.toString())));
		assertEquals(java.util.Arrays.asList("A", "B"), contents(new DirectoryContent(dir.toString(), true)));
		// The sub directory is not counted, so the count is 1, and a directory that does not exist
		// gives 0.
		assertEquals(1, DirectoryUtils.filesCount(dir.toFile()));
		assertEquals(0, DirectoryUtils.filesCount(new File(sub, "none")));
	}

	@Test
	void touchDirMakesFoldersAboveThem() {
		File deep = dir.resolve("a/b/c").toFile();
		// With false the path itself becomes a directory; with true only the folders above it are
		// made, and the file is not created.
		FileUtils.touchDir(deep, false);
		assertTrue(deep.isDirectory());
		File file = dir.resolve("x/y/file.txt").toFile();
		FileUtils.touchDir(file, true);
		assertTrue(file.getParentFile().isDirectory());
		assertFalse(file.exists());
	}

	@Test
	void singleByteReadsGoThroughBuffer() throws Exception {
		// Byte 7, then the big-endian int 0,0,1,2 equal to 1*256+2 = 258, then 200, which read()
		// must return unsigned rather than as -56, then end of file.
		byte[] bytes = {7, 0, 0, 1, 2, (byte) 200};
		File f = dir.resolve("bytes").toFile();
		FileUtils.filePutContents(f, bytes);
		java.io.FileInputStream file = new java.io.FileInputStream(f);
		// With a 4-byte buffer, the int at bytes 1 to 4 spans a refill.
		java.io.InputStream[] streams = {new BufferedFileInputStream(file, 4),
				new BufferedRandomAccessFile(new java.io.RandomAccessFile(f, "r"), 4)};
		for (java.io.InputStream in : streams) {
			assertEquals(7, in.read());
			int value = in instanceof BufferedFileInputStream ? ((BufferedFileInputStream) in).readInt() : ((BufferedRandomAccessFile) in).readInt();
			assertEquals(258, value);
			assertEquals(200, in.read());
			assertEquals(-1, in.read());
			assertEquals(0, in.read(new byte[2]));
			in.close();
		}
		// Closing the buffered stream also closed the FileInputStream it wraps.
		assertThrows(IOException.class, () -> file.read());
	}

	@Test
	void largeSkipStartsFromFirstUnreadByte() throws Exception {
		byte[] bytes = new byte[20];
		for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) i;
		File f = dir.resolve("skip").toFile();
		FileUtils.filePutContents(f, bytes);
		BufferedRandomAccessFile in = new BufferedRandomAccessFile(new java.io.RandomAccessFile(f, "r"), 4);
		// Reading byte 0 loads bytes 0 to 3 into the buffer. skip(5) must count from byte 1, the
		// first unread byte, so the next read gives 6.
		in.seek(0);
		assertEquals(0, in.read());
		in.skip(5);
		assertEquals(6, in.read());
		in.close();
	}
}
