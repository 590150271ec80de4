/*
 * Inflates a gzip byte array in memory and decodes the result into a String with the given
 * charset.
 */
package ru.talvalor.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.zip.GZIPInputStream;

public class GZip {
    public static String decompress(byte[] data, Charset charset) throws IOException {
        return decompress(data, charset.name());
    }

    public static String decompress(byte[] data, String charsetName) throws IOException {
        // Data is read in 1 KB chunks; the output stream grows as needed.
        byte[] buffer = new byte[1024];

        GZIPInputStream gzis = new GZIPInputStream(new ByteArrayInputStream( data ));
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {
            int len = gzis.read(buffer);
            // read returns -1 at the end of the stream, which ends the loop.
            while( len > 0 ) {
                out.write(buffer, 0, len);
                len = gzis.read(buffer);
            }
        } finally {
            // Closing in finally still runs when corrupt data makes read throw, and the
            // IOException still reaches the caller.
            gzis.close();
        }
        out.close();

        // An unknown charset name throws UnsupportedEncodingException.
        return out.toString(charsetName);
    }
}
