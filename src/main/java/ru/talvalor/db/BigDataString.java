/*
 * Holds a string as text or as UTF-8 bytes and converts only on demand. setValue drops the bytes
 * and fromBytes drops the text, so each form is rebuilt from the other when it is next asked for.
 */
package ru.talvalor.db;

import java.nio.charset.Charset;

import ru.talvalor.io.Bits;

public class BigDataString extends BigDataItem {

	public static final Charset UTF8 = Charset.forName("UTF-8");

	protected String value;
	protected byte[] data;

	public BigDataString() {}

	public String getValue() {
		if (value == null && data != null) {
			value = new String(data, UTF8);
		}
		return value;
	}

	public void setValue(String newVal) {
		value = newVal;
		data = null;
	}

	@Override
	public byte[] bytes() {
		if (data == null && value != null) {
			data = value.getBytes(UTF8);
		}
		return data;
	}

	@Override
	public int getBytes(byte[] dest, int off) {
		// Writes a 4-byte length and then the bytes: ab writes prefix 2 and returns 6.
		Bits.putInt(dest, off, bytes().length);
		off += 4;
		System.arraycopy(bytes(), 0, dest, off, bytes().length);
		return bytes().length + 4;
	}

	@Override
	public void fromBytes(byte[] bytes, int off, int len) {
		data = new byte[len];
		System.arraycopy(bytes, off, data, 0, len);
		value = null;
	}

	public String toString() {
		return getValue();
	}

}
