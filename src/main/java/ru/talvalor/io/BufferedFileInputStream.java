/*
 * Serves bytes from a reusable array that readBuffer refills from the wrapped stream only after
 * every byte in it has been consumed. pos is the next unread index, maxPos is the count of valid
 * bytes, and totalBytes counts everything pulled from the wrapped stream, so the caller's position
 * is derived from all three. The bulk read and skip loops take what remains, refill, and stop
 * short when the wrapped stream ends.
 */
package ru.talvalor.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a wrapped stream in large chunks; every read method, readInt and skip go through the
 * buffer.
 */
public class BufferedFileInputStream extends InputStream {

	protected final static int DEFAULT_BUFFER = 1048576;

	protected InputStream in;

	protected byte[] buffer;

	protected int bufferSize;

	protected int maxPos = 0;

	protected int pos = 0;

	public long totalBytes = 0;

	public BufferedFileInputStream(InputStream in) {
		this(in, DEFAULT_BUFFER);
	}

	public BufferedFileInputStream(InputStream in, int size) {
		this.in = in;
		this.buffer = new byte[size];
		this.bufferSize = size;
	}

	@Override
	public int read() throws IOException {
		if (pos >= maxPos && readBuffer() <= 0) return -1;
		return buffer[pos++] & 0xff;
	}

	protected int readBuffer() throws IOException {
		int read = in.read(buffer);

		// At end of stream (-1) the buffer is left empty and totalBytes is unchanged.
		maxPos = Math.max(read, 0);
		pos = 0;

		totalBytes += maxPos;

		return read;
	}

	public int readInt() throws EOFException, IOException {

		byte[] bytes = new byte[4];
		int read = read(bytes);

		// read returns a count here rather than -1, so fewer than four bytes, including zero at
		// the end, means no int can be built.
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

	public int skip(int len) throws IOException {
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

	@Override
	public void close() throws IOException {
		in.close();
	}

	public long getFilePointer() {
		// Example: after two refills of 1048576 bytes with 10 bytes used from the second, 2097152
		// - 1048576 + 10 = 1048586 bytes have reached the caller.
		return totalBytes - maxPos + pos;
	}

	public long getRealFilePointer() {
		return totalBytes;
	}
}
