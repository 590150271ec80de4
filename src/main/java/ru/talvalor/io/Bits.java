/*
 * Packs ints and longs into byte arrays and reads them back, most significant byte first. A long
 * is stored as two ints, with the high half at the offset.
 */
package ru.talvalor.io;

/**
 * Big-endian int and long packing, the byte order of RandomAccessFile.readInt and readLong.
 */
public class Bits {

	public static int getInt(byte[] b, int off) {
		return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
	}

	public static void putInt(byte[] b, int off, int val) {
		for (int i = 3; i >= 0; i--) {
			// The cast keeps the low eight bits, and the loop fills from off+3 back to off, so the
			// top byte lands at off.
			b[off + i] = (byte) val;
			val >>>= 8;
		}
	}

	public static long getLong(byte[] b, int off) {
		// Masking the second int with 0xffffffffL stops its sign bit from spreading into the high
		// 32 bits.
		return ((long) getInt(b, off) << 32) | (getInt(b, off + 4) & 0xffffffffL);
	}

	public static void putLong(byte[] b, int off, long val) {
		putInt(b, off, (int) (val >>> 32));
		putInt(b, off + 4, (int) val);
	}
}
