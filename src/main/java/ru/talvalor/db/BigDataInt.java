/*
 * Holds a 4-byte int in both decoded and encoded form and converts between them only when needed.
 * isValue and isData mark which side is current, so fromBytes waits to decode and setValue waits
 * to encode until bytes() is called.
 */
package ru.talvalor.db;

import ru.talvalor.io.Bits;

public class BigDataInt extends BigDataItem {

	protected int value = 0;
	protected byte[] data = new byte[4];
	protected boolean isData = true;
	protected boolean isValue = true;

	public BigDataInt() {
		super(4);
	}

	public int getValue() {
		if (!isValue) {
			isValue = true;
			value = Bits.getInt(data, 0);
		}
		return value;
	}

	public void setValue(int newVal) {
		// An unchanged value leaves the encoded bytes valid.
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
			Bits.putInt(data, 0, value);
		}
		return data;
	}

	@Override
	public int getBytes(byte[] dest, int off) {
		System.arraycopy(bytes(), 0, dest, off, 4);
		return 4;
	}

	@Override
	public void fromBytes(byte[] bytes, int off, int len) {
		// Copies exactly 4 bytes starting at off, whatever len is.
		System.arraycopy(bytes, off, data, 0, 4);
		isData = true;
		isValue = false;
	}

	public String toString() {
		return String.valueOf(getValue());
	}

}
