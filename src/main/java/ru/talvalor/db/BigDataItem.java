/*
 * Base for row items: size holds a fixed byte width, or -1 for a variable-length item that row
 * storage prefixes with a 4-byte length.
 */
package ru.talvalor.db;

public abstract class BigDataItem {

	protected int size = -1;

	public BigDataItem() {}

	public BigDataItem(int size) {
		this.size = size;
	}

	public boolean isFixed() {
		return size != -1;
	}

	public int getSize() {
		return size;
	}

	abstract int getBytes(byte[] dest, int off);

	abstract byte[] bytes();

	abstract void fromBytes(byte[] bytes, int off, int len);

}
