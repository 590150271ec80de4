/*
 * Buffers a RandomAccessFile the same way, but the read position can also move. totalBytes is the
 * file offset just past the buffered bytes. seek and large skips move the file and refill the
 * buffer from the new offset.
 */
package ru.talvalor.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class BufferedRandomAccessFile extends InputStream {

	protected final static int DEFAULT_BUFFER = 1048576;

	protected RandomAccessFile ra;

	protected byte[] buffer;

	protected int bufferSize;

	protected int maxPos = 0;

	protected int pos = 0;

	public long totalBytes = 0;

	public BufferedRandomAccessFile(RandomAccessFile ra) {
		this(ra, DEFAULT_BUFFER);
	}

	public BufferedRandomAccessFile(RandomAccessFile ra, int size) {
		this.ra = ra;
		this.buffer = new byte[size];
		this.bufferSize = size;
	}

	@Override
	public int read() throws IOException {
		if (pos >= maxPos && readBuffer() <= 0) return -1;
		return buffer[pos++] & 0xff;
	}

	protected int readBuffer() throws IOException {
		int read = ra.read(buffer);

		// At end of file (-1) the buffer is left empty and totalBytes is unchanged.
		maxPos = Math.max(read, 0);
		pos = 0;

		totalBytes += maxPos;

		return read;
	}

	public int readInt() throws EOFException, IOException {

		byte[] bytes = new byte[4];
		int read = read(bytes);

		if (read < 4) throw new EOFException("No enough bytes(4), only " + read + " available");

		return Bits.getInt(bytes, 0);
	}

	@Override
	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int read = 0;
		while (len > 0) {
			int toCopy = Math.min(len, maxPos - pos);
			if (toCopy == 0 && readBuffer() <= 0) break;

			System.arraycopy(buffer, pos, b, off, toCopy);
			off += toCopy;
			len -= toCopy;
			pos += toCopy;

			read += toCopy;
		}

		return read;
	}

	@Override
	public long skip(long n) throws IOException {
		return skip((int)n);
	}

	@Override
	public void close() throws IOException {
		try {
			// InputStream.close does nothing itself, but the finally block still closes the file
			// if it throws.
			super.close();
		} finally {
			ra.close();
		}
	}

	public int skip(int len) throws IOException {
		// Large skips seek the underlying file directly instead of walking the buffer, counting from
		// the first unread byte in it
		if (len > bufferSize) {
			// The new offset is the current logical position, totalBytes - maxPos + pos, plus len.
			// For example, totalBytes 100, maxPos 100, pos 40 and len 2000000 give 100 + 2000000 -
			// 100 + 40 = 2000040.
			totalBytes += len - maxPos + pos;
			ra.seek(totalBytes);

			readBuffer();
			// len is reported in full even when the seek lands past the end of the file and the
			// refill finds nothing.
			return len;
		}

		int skipped = 0;

		while (len > 0) {
			int toSkip = Math.min(len, maxPos - pos);
			if (toSkip == 0 && readBuffer() <= 0) break;

			pos += toSkip;
			len -= toSkip;

			skipped += toSkip;
		}

		return skipped;
	}

	public void seek(long pos) throws IOException {
		ra.seek(pos);
		// totalBytes is set to the offset before readBuffer adds the bytes it loads, so it again
		// marks the end of the buffered range.
		totalBytes = pos;

		readBuffer();
	}
}
