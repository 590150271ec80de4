/*
 * Stores UTF-8 strings in one file, each as a 4-byte length followed by the encoded bytes. addData
 * always appends at the end of the file, while next, numRows and getRow read from the same file
 * pointer, so first() or getRow must move it back after appending or counting. IO errors are
 * printed and turned into false, null or a partial count.
 */
package ru.talvalor.db;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import ru.talvalor.io.Bits;

public class BigDataStorage {

	protected File f;
	protected boolean isClosed = true;
	protected RandomAccessFile ra;
	protected static final Charset UTF = Charset.forName("UTF-8");
	protected String data;
	protected int bufferSize = 1024 * 1024;
	protected ByteBuffer buffer;

	public BigDataStorage(String pathToFile) {
		this(new File(pathToFile));
	}

	public BigDataStorage(File f) {
		this.f = f;
		open();
	}

	public void open() {
		try {
			resetBuffer();
			ra = new RandomAccessFile(f, "rw");
			isClosed = false;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException io) {
			io.printStackTrace();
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

	public void addData(String contents) {
		byte[] sizeBytes = new byte[4];
		byte[] dataBytes = contents.getBytes(UTF);

		Bits.putInt(sizeBytes, 0, dataBytes.length);

		try {
			// Each string is appended after the last one, wherever the pointer was left.
			ra.seek(ra.length());
			ra.write(sizeBytes);
			ra.write(dataBytes);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void first() {
		try {
			ra.seek(0L);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean next() {
		try {
			int nextLength = ra.readInt();
			// Reads from wherever the pointer sits; at end of file readInt throws and next returns
			// false.
			byte[] b = new byte[nextLength];
			ra.read(b);
			data = new String(b, UTF);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public String data() {
		return data;
	}

	public int numRows() {
		try {
			first();
		} catch (Exception e) {
			e.printStackTrace();
		}
		int numRows = 0;
		try {
			int nextLength = ra.readInt();
 
			// A zero length or the end of the file ends the count, and the end-of-file exception
			// is swallowed, leaving the pointer past the counted rows.
			while (nextLength > 0) {
				numRows++;
				ra.skipBytes(nextLength);
				nextLength = ra.readInt();
			}
		} catch (IOException e) {
		}
		return numRows;
	}

	public String getRow(int i) {
		first();
		String rowData = null;
		try {
			int nextLength = ra.readInt();
			int row = 0;
			// Skips i bodies from the start, so row 0 is read directly and the cost grows with i.
			while (row < i) {
				row++;
				ra.skipBytes(nextLength);
				nextLength = ra.readInt();
			}
			byte[] b = new byte[nextLength];
			ra.read(b);
			rowData = new String(b, UTF);
			return rowData;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

}
