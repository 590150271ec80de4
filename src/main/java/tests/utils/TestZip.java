/*
 * Round-trips a four-times repeated greeting through Zip compression and back, printing original
 * and compressed byte counts and whether the restored text matches.
 */
package tests.utils;

import ru.talvalor.utils.Zip;

/**
 * Test for Zip utils.
 */
public class TestZip {

	public static void main(String[] arguments) throws Exception {
		String text = "Hello world!";
		for (int i = 0; i < 3; i++) {
			text += "Hello world!";
		}

		System.out.println("Original bytes: " + text.getBytes("UTF-8").length);

		byte[] bytes = Zip.compress(text, 1);

		System.out.println("Compressed bytes: " + bytes.length);

		String out = Zip.decompressString(bytes);
		System.out.println(out);

		System.out.println("equals: " + text.equals(out));
		// Only checked when the JVM runs with assertions enabled; the line above reports the match
		// either way.
		assert (text.equals(out));
	}

}
