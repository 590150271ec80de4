/*
 * Counts rows in a length-prefixed file by reading each 4-byte length and skipping that many
 * bytes. It stops at a non-positive length or at end of file, then closes the stream and prints
 * how many bytes it read.
 */
package ru.talvalor.db;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import ru.talvalor.io.BufferedFileInputStream;

public class BigDataUtils {

	public static long numRows(File file) throws FileNotFoundException {
		BufferedFileInputStream in = new BufferedFileInputStream(new FileInputStream(file));
		int numRows = 0;
		try {
			int nextLength = in.readInt();
			while (nextLength > 0) {
				in.skip(nextLength);
				numRows++;
				nextLength = in.readInt();
			}
		} catch (EOFException e) {
			// OK
		} catch (IOException io) {
			io.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (IOException io) {
				io.printStackTrace();
			}
		}
		System.out.println("Bytes: " + in.totalBytes);
		return numRows;
	}

}
