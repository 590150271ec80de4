/*
 * Stores rows of typed items in one file, each as a 4-byte body length followed by the items'
 * bytes, and reads them back into a list of reusable items. Writes go straight through the
 * RandomAccessFile and reads go through a buffered wrapper on the same file, so first, end or
 * gotoRow must position them before next or addRow. rotate closes the file and reopens a new
 * numbered one.
 */
package ru.talvalor.db;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.List;

import ru.talvalor.db.indices.RowIndex;
import ru.talvalor.io.Bits;
import ru.talvalor.io.BufferedRandomAccessFile;

public class BigDataRowStorage {

	protected File f;
	protected boolean isClosed = true;
	protected RandomAccessFile ra;
	protected BufferedRandomAccessFile rin;
	protected static final Charset UTF = Charset.forName("UTF-8");
	/**
	 * Each row body must fit in the 10 MiB arrays data and writeBuffer.
	 */
	protected long maxRowLength = 1024 * 1024 * 10;
	protected byte[] data = new byte[(int) maxRowLength];
	protected int dataLength = 0;
	protected byte[] writeBuffer = new byte[(int) maxRowLength];
	protected int writeBufferLength = 0;
	protected int bufferSize = 1024 * 1024;
	protected ByteBuffer buffer;

	protected List<BigDataItem> schema;
	protected byte schemaSize = 0;

	protected long bytesWritten = 0L;

	protected int rotationIndex = 0;

	protected RowIndex rowIndex;

	public BigDataRowStorage(String pathToFile) {
		this(new File(pathToFile));
	}

	public BigDataRowStorage(File f) {
		this.f = f;
		open();
	}

	public void open() {
		try {
			resetBuffer();
			ra = new RandomAccessFile(f, "rw");
			rin = new BufferedRandomAccessFile(ra);
			isClosed = false;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException io) {
			io.printStackTrace();
		} finally {
			// Reset in finally, so the count restarts even when opening fails; open errors are
			// only printed and leave isClosed true.
			bytesWritten = 0L;
		}
	}

	public void close() {
		try {
			ra.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		isClosed = true;
	}

	protected void resetBuffer() {
		if (buffer != null) {
			buffer.clear();
			buffer = null;
		}
		buffer = ByteBuffer.allocateDirect(bufferSize);
	}

	public boolean isClosed() {
		return isClosed;
	}

	public long bytesWritten() {
		return bytesWritten;
	}

	public synchronized void rotate() {
		close();
		String basePath = f.getPath();
		// Strips a suffix only when the last underscore sits in the final three characters:
		// data_12 becomes data, then data_1, data_2 and so on are tried until a free name is
		// found.
		if (basePath.lastIndexOf('_') > 0 && basePath.lastIndexOf('_') >= (basePath.length() - 3)) {
			basePath = basePath.substring(0, basePath.lastIndexOf('_'));
		}
		File newF;
		do {
			rotationIndex++;
			newF = new File(basePath + "_" + rotationIndex);
		} while (newF.exists());
		f = newF;
		open();
	}

	public void setSchema(List<BigDataItem> schema) {
		this.schema = schema;
		schemaSize = (byte) schema.size();
	}

	/**
	 * Writes at the RandomAccessFile's current pointer, so calling end() first makes the row an
	 * append. An int, a long and the string ab give 4+8+(4+2)=18 body bytes, so 22 bytes are
	 * written with prefix 18.
	 */
	public synchronized void addRow(List<BigDataItem> newRow) throws Exception {
		// the first 4 bytes hold the row length
		writeBufferLength = 4;
		byte size = (byte) newRow.size();
		for (byte i = 0; i < size; i++) {
			BigDataItem item = newRow.get(i);
			writeBufferLength += item.getBytes(writeBuffer, writeBufferLength);
		}
		Bits.putInt(writeBuffer, 0, writeBufferLength - 4);
		try {
			ra.write(writeBuffer, 0, writeBufferLength);
			bytesWritten += writeBufferLength;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Decodes as many items as schema has, even when toSchema is a different list, so toSchema
	 * needs at least that many items. Fixed items take getSize bytes; the others read a 4-byte
	 * length first.
	 */
	protected void readRow(int length, List<BigDataItem> toSchema) throws IOException {
		int readed = -2;
		long pos = ra.getFilePointer();
		schemaSize = (byte) schema.size();
		try {
			readed = rin.read(data, 0, length);
			if (readed != length) {
				throw new IOException("Not enough bytes");
			}
			int off = 0;
			int len = 0;
			for (byte i = 0; i < schemaSize; i++) {
				BigDataItem item = toSchema.get(i);
				if (item.isFixed()) {
					item.fromBytes(data, off, item.getSize());
					off += item.getSize();
				} else {
					// variable-length items are prefixed with their length
					len = Bits.getInt(data, off);
					off += 4;
					item.fromBytes(data, off, len);
					off += len;
				}
			}
		} catch (IndexOutOfBoundsException io) {
			System.out.println("Len: " + length + " readed: " + readed);
			System.out.println("Pos: " + ra.getFilePointer());
			rin.seek(pos);
			throw io;
		}
	}

	public void first() {
		try {
			rin.seek(0L);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Walks length prefixes from the start of the file to leave the pointer after the last complete
	 * row; a zero length or a truncated tail stops the walk there.
	 */
	public void end() {
		long pos = 0;
		long rows = 0;
		try {
			ra.seek(0L);
			int nextLength = ra.readInt();
			while (nextLength > 0) {
				ra.skipBytes(nextLength);
				rows++;
				// Counts the body plus its prefix: a row of length 10 advances pos by 14.
				pos += nextLength + 4;
				nextLength = ra.readInt();
			}
			ra.seek(pos);
		} catch (Exception e) {
			System.out.println("Pos: " + pos + ", rows=" + rows);
			try {ra.seek(pos); } catch (Exception e2) {}
		}
	}

	public boolean next() {
		return next(schema);
	}

	public boolean next(List<BigDataItem> toSchema) {
		try {
			int nextLength = rin.readInt();
			readRow(nextLength, toSchema);
			return true;
		} catch (EOFException e) {
			return false; // good
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public long numRows() {
		try {
			// Counts with a separate stream, leaving this object's pointers where they are; a
			// missing file counts as zero rows.
			return BigDataUtils.numRows(f);
		} catch (FileNotFoundException e) {
			return 0L;
		}
	}

	public boolean gotoRow(int i) {
		first();
		try {
			int row = 0;
			if (rowIndex != null) {
				RowIndex.Entry entry = rowIndex.getEntry(i);
				if (entry.pointer < 0) {
					System.out.println("NegativePointer: " + entry.pointer);
					return false;
				}
				// Counting starts at the indexed row, so only the rows between it and i are
				// skipped; without an index the walk starts at row 0.
				row = entry.index;
				rin.seek(entry.pointer);
			}
			int nextLength = rin.readInt();
			// After the loop, nextLength is row i's body length.
			while (row < i) {
				row++;
				rin.skip(nextLength);
				nextLength = rin.readInt();
			}
			readRow(nextLength, schema);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public BigDataItem getCol(int col) {
		return schema.get(col);
	}

	public void buildRowIndex() {
		rowIndex = new RowIndex(f);
	}

}
