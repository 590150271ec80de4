/*
 * Produces hex or raw MD5 digests of bytes and strings through one MessageDigest created at class
 * load. Each call resets the digest, feeds the input and finishes it under the class lock, so
 * concurrent callers do not mix their inputs.
 */
package ru.talvalor.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class MD5 {
    static public MessageDigest messageDigest;
    static public Charset UTF8 = Charset.forName( "UTF-8" );

    static {
        try {
            // A failure here is swallowed, leaving messageDigest null.
            messageDigest = MessageDigest.getInstance("MD5");
        } catch( Exception e ) { }
    }

    static public synchronized String get( byte[] bytes ) {
        messageDigest.reset();
        messageDigest.update( bytes );
        return getHexString( messageDigest.digest() );
    }

    /**
     * Encodes the string as UTF-8, then hashes it under the lock of the synchronized overload.
     */
    static public String get( String message ) {
        return get( message, UTF8 );
    }

    static public synchronized String get( String message, Charset encoding ) {
        messageDigest.reset();
        messageDigest.update( message.getBytes( encoding ) );
        return getHexString( messageDigest.digest() );
    }

    static public synchronized byte[] getBytes( String message ) {
        return getBytes( message, UTF8 );
    }

    /**
     * Returns the 16 raw digest bytes rather than hex.
     */
    static public synchronized byte[] getBytes( String message, Charset encoding ) {
        messageDigest.reset();
        messageDigest.update( message.getBytes( encoding ) );
        return messageDigest.digest();
    }

    static public String getHexString(byte[] b) {
        try {
            String result = "";
            for (int i=0; i < b.length; i++) {
                // Same two-digit lowercase hex as Hash.getHexString with no separator, so the
                // output has 32 characters. Any failure, such as a null array, returns "-".
                result +=  Integer.toString( ( b[i] & 0xff ) + 0x100, 16).substring(1);
            }
            return result;
        } catch( Exception e ) { return "-"; }
    }

}
