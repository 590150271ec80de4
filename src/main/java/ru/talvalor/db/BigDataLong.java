/*
 * Holds an 8-byte long as a value and as bytes, with flags showing which form is current. getValue
 * decodes only after fromBytes, and bytes() encodes only after setValue has changed the value.
 */
package ru.talvalor.db;

import ru.talvalor.io.Bits;

public class BigDataLong extends BigDataItem {

	protected long value = 0L;
	protected byte[] data = new byte[8];
	protected boolean isData = true;
	protected boolean isValue = true;

	public BigDataLong() {
		super(8);
	}

	public long getValue() {
		if (!isValue) {
			isValue = true;
			value = Bits.getLong(data, 0);
		}
		return value;
	}

	public void setValue(long newVal) {
		// Setting the same value again skips re-encoding.
		if (getValue() != newVal) {
			value = newVal;
			isData = false;
			isValue = true;
		}
	}

	@Override
	public byte[] bytes() {
		if (!isData) {
			isData = true;
			Bits.putLong(data, 0, value);
		}
		return data;
	}

	@Override
	public int getBytes(byte[] dest, int off) {
		System.arraycopy(bytes(), 0, dest, off, 8);
		return 8;
	}

	@Override
	public void fromBytes(byte[] bytes, int off, int len) {
		// Copies exactly 8 bytes starting at off, whatever len is.
		System.arraycopy(bytes, off, data, 0, 8);
		isData = true;
		isValue = false;
	}

	public String toString() {
		return String.valueOf(getValue());
	}

}
