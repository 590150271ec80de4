package ru.talvalor.io;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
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
		assertEquals("строка\nline\n", FileUtils.fileGetContents(f));
		FileUtils.filePutContents(f.getPath(), new byte[] {1, 2, 3});
		assertArrayEquals(new byte[] {1, 2, 3}, FileUtils.fileGetBytes(f));
	}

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
		assertEquals(Collections.singletonList("A"), contents(new DirectoryContent(dir.toString())));
		assertEquals(java.util.Arrays.asList("A", "B"), contents(new DirectoryContent(dir.toString(), true)));
	}
}
