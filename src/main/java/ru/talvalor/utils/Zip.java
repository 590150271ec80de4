/*
 * Turns a string into zlib-deflated UTF-8 bytes at a chosen Deflater level, and turns such bytes
 * back into the string. Each call builds its own Deflater or Inflater and ends it when its stream
 * is done.
 */
package ru.talvalor.utils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Deflates a UTF-8 string into bytes and inflates it back.
 */
public class Zip {
    static public Charset UTF8 = Charset.forName( "UTF-8" );

    public static byte[] compress(String text, int level) {
        Deflater deflater = new Deflater( level );
        deflater.setInput( text.getBytes( UTF8 ) );
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while( !deflater.finished() ) {
            // Each deflate call fills at most the 1024-byte buffer, so the loop keeps draining
            // output until the finished stream has been fully flushed.
            out.write( buffer, 0, deflater.deflate( buffer ) );
        }
        deflater.end();
        return out.toByteArray();
    }

    public static String decompressString(byte[] data) throws DataFormatException {
        Inflater inflater = new Inflater();
        inflater.setInput( data );
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while( !inflater.finished() ) {
            int len = inflater.inflate( buffer );
            // A zero-byte inflate while the inflater still wants input means the data ran out
            // before the stream's end; without this check, cut data would loop forever.
            if( len == 0 && inflater.needsInput() ) throw new DataFormatException( "Truncated data" );
            out.write( buffer, 0, len );
        }
        inflater.end();
        return new String( out.toByteArray(), UTF8 );
    }
}
