/*
 * Produces hex SHA-1 digests of bytes or UTF-8 strings through one shared MessageDigest, which is
 * reset and used under the class lock on each call.
 */
package ru.talvalor.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class SHA1 {
    static public MessageDigest messageDigest;
    static public Charset UTF8 = Charset.forName( "UTF-8" );

    static {
        try {
            // A failure here is swallowed, leaving messageDigest null.
            messageDigest = MessageDigest.getInstance("SHA1");
        } catch( Exception e ) { }
    }

    static public synchronized String get( byte[] bytes ) {
        messageDigest.reset();
        messageDigest.update( bytes );
        // The 20-byte digest yields 40 hex characters.
        return getHexString( messageDigest.digest() );
    }


    static public synchronized String get( String message ) {
        messageDigest.reset();
        messageDigest.update( message.getBytes( UTF8 ) );
        return getHexString( messageDigest.digest() );
    }

    static public String getHexString(byte[] b) {
        try {
            String result = "";
            for (int i=0; i < b.length; i++) {
                // Example: byte -1 masks to 255, and adding 0x100 gives "1ff", which keeps "ff".
                // Any exception returns "-".
                result +=  Integer.toString( ( b[i] & 0xff ) + 0x100, 16).substring(1);
            }
            return result;
        } catch( Exception e ) { return "-"; }
    }

}
