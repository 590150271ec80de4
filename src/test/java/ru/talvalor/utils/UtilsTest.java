/*
 * Checks the digest helpers against fixed outputs for "abc" and hex conversion in both directions.
 * It also checks gzip and zlib decompression, including that cut data is rejected, and that the
 * weighted random index follows its weights.
 */
package ru.talvalor.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;

import ru.talvalor.random.RandomCalculator;

class UtilsTest {

	@Test
	void digestsMatchKnownValues() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.get("abc"));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", SHA1.get("abc"));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Hash.get(Hash.MD5, "abc"));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Hash.get(Hash.SHA1, "abc".getBytes()));
		// The separator goes before each byte, and bytes are written as two-digit lower-case hex,
		// so 10 and -1 give ":0a:ff".
		assertEquals(":0a:ff", Hash.getHexString(new byte[] {10, -1}, ":"));
		byte[] bytes = {0, 10, -1, 127, -128};
		assertArrayEquals(bytes, Hash.hexStringToBytes(Hash.getHexString(bytes)));
		// Input that is not hex gives null.
		assertNull(Hash.hexStringToBytes("zz"));
	}

	@Test
	void gzipDecompresses() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gz = new GZIPOutputStream(out);
		gz.write("сжатый text".getBytes("UTF-8"));
		gz.close();
		assertEquals("сжатый text", GZip.decompress(out.toByteArray(), "UTF-8"));
	}

	@Test
	void zipRoundTrip() throws Exception {
		String text = "Hello world! Привет! Hello world! Привет!";
		byte[] packed = Zip.compress(text, 9);
		assertEquals(text, Zip.decompressString(packed));
		// The first half of a valid stream must be rejected, not returned as partial text.
		byte[] cut = new byte[packed.length / 2];
		System.arraycopy(packed, 0, cut, 0, cut.length);
		assertThrows(DataFormatException.class, () -> Zip.decompressString(cut));
	}

	@Test
	void randomIndexFollowsWeights() {
		RandomCalculator calculator = new RandomCalculator();
		for (int n = 0; n < 50; n++) {
			// Only index 1 has weight, so it must be chosen on every one of the 50 draws; all-zero
			// weights give -1.
			assertEquals(1, calculator.nextIndex(new int[] {0, 100, 0}));
		}
		assertEquals(-1, calculator.nextIndex(new int[] {0, 0}));
	}
}
