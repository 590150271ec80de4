/*
 * Tests two file-backed storages: BigDataStorage for strings, and BigDataRowStorage for rows
 * described by a schema of typed items. The items i, l and s are shared within a test instance.
 * Setting their values and calling addRow writes a row, and next or gotoRow load a stored row back
 * into the same items, which assertRow then checks.
 */
package ru.talvalor.db;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.talvalor.io.OpenFiles;

class BigDataTest {

	@TempDir
	Path dir;

	BigDataInt i = new BigDataInt();
	BigDataLong l = new BigDataLong();
	BigDataString s = new BigDataString();
	/**
	 * The list order is the column order given to setSchema and to addRow.
	 */
	List<BigDataItem> row = Arrays.<BigDataItem>asList(i, l, s);

	BigDataRowStorage storage(int rows) throws Exception {
		BigDataRowStorage st = new BigDataRowStorage(dir.resolve("rows").toFile());
		st.setSchema(row);
		for (int n = 0; n < rows; n++) add(st, n);
		return st;
	}

	void add(BigDataRowStorage st, int n) throws Exception {
		i.setValue(n);
		// For every n of 1 or more, for example 1 giving 10000000000, this exceeds the int range,
		// so the long column must keep all 64 bits.
		l.setValue(n * 10000000000L);
		s.setValue("row " + n);
		st.addRow(row);
	}

	void assertRow(int n) {
		assertEquals(n, i.getValue());
		assertEquals(n * 10000000000L, l.getValue());
		assertEquals("row " + n, s.getValue());
	}

	@Test
	void storesStrings() {
		BigDataStorage st = new BigDataStorage(dir.resolve("strings").toFile());
		st.addData("first");
		st.addData("второй");
		assertEquals(2, st.numRows());
		assertEquals("второй", st.getRow(1));
		st.first();
		assertTrue(st.next());
		assertEquals("first", st.data());
		assertTrue(st.next());
		assertEquals("второй", st.data());
		assertFalse(st.next());
		st.close();
		// Reopening the same path keeps the rows already on disk. The new string becomes the third
		// row, and row 0 is unchanged.
		st = new BigDataStorage(dir.resolve("strings").toFile());
		st.addData("third");
		assertEquals(3, st.numRows());
		assertEquals("first", st.getRow(0));
		st.close();
	}

	@Test
	void storesRows() throws Exception {
		BigDataRowStorage st = storage(3);
		assertEquals(3, st.numRows());
		st.first();
		for (int n = 0; n < 3; n++) {
			assertTrue(st.next());
			assertRow(n);
		}
		assertFalse(st.next());
		assertTrue(st.gotoRow(1));
		assertRow(1);
		File first = st.f;
		// rotate moves writing to a new file named after the old path plus "_1", with the row and
		// byte counts back at zero.
		st.rotate();
		assertEquals(first.getPath() + "_1", st.f.getPath());
		assertEquals(0, st.numRows());
		assertEquals(0, st.bytesWritten());
		add(st, 7);
		assertEquals(1, st.numRows());
		st.close();
		// Adding a row after close fails with IOException.
		assertThrows(IOException.class, () -> add(st, 8));
	}

	@Test
	void countingAndIndexingLeaveNoFileOpen() throws Exception {
		// Skipped where /proc/self/fd does not exist.
		assumeTrue(OpenFiles.supported());
		BigDataRowStorage st = storage(3);
		st.numRows();
		// Exactly one handle stays open on the file, both after counting and after building the
		// index.
		assertEquals(1, OpenFiles.count(st.f));
		st.buildRowIndex();
		assertEquals(1, OpenFiles.count(st.f));
		st.close();
	}

	@Test
	void gotoRowReadsSameRowWithIndex() throws Exception {
		BigDataRowStorage st = storage(1234);
		// The rows sit on both sides of 500 and 1000 and include the last row, 1233. The same rows
		// must read back identically before and after the index is built.
		int[] rows = {0, 499, 500, 501, 999, 1000, 1001, 1233};
		for (int n : rows) {
			assertTrue(st.gotoRow(n));
			assertRow(n);
		}
		st.buildRowIndex();
		for (int n : rows) {
			assertTrue(st.gotoRow(n));
			assertRow(n);
		}
		// A row beyond the 1234 stored rows gives false.
		assertFalse(st.gotoRow(1500));
		st.close();
	}

	@Test
	void endAfterReadingAppendsAfterLastRow() throws Exception {
		BigDataRowStorage st = storage(3);
		st.first();
		assertTrue(st.next());
		// After a partial read, end moves writing past the last row, so row 3 is appended rather
		// than overwriting row 1.
		st.end();
		add(st, 3);
		st.first();
		for (int n = 0; n < 4; n++) {
			assertTrue(st.next());
			assertRow(n);
		}
		st.close();
	}

	@Test
	void valueSetAfterReadIsWritten() throws Exception {
		BigDataRowStorage st = storage(3);
		assertTrue(st.gotoRow(0));
		// Values set after reading row 0 replace the ones just loaded. addRow writes these new
		// values, as reading row 3 then shows.
		i.setValue(2);
		l.setValue(2 * 10000000000L);
		s.setValue("row 2");
		st.end();
		st.addRow(row);
		assertTrue(st.gotoRow(3));
		assertRow(2);
		st.close();
	}
}
