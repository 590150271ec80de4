/*
 * Declares converting an item to and from a byte array.
 */
package ru.talvalor.db;

public interface IDataItem {

	public abstract byte[] getBytes();

	public abstract void fromBytes(byte[] bytes);

}
