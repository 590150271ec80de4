/*
 * Computes hex-encoded MD5 and SHA-1 digests and converts between bytes and hex strings. One
 * MessageDigest per algorithm is created at class load and shared. Each digest call resets it,
 * feeds the input and finishes it, so calls on the same instance must not interleave. Both get
 * methods are synchronized on the class; getCipher is not.
 */
package ru.talvalor.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class Hash {
    static public MessageDigest MD5;
    static public MessageDigest SHA1;
    static public Charset UTF8 = Charset.forName( "UTF-8" );

    static {
        // If getInstance throws, the stack trace is printed and the field stays null.
        try {
            MD5 = MessageDigest.getInstance("MD5");
            SHA1 = MessageDigest.getInstance("SHA1");
        } catch( Exception e ) { e.printStackTrace(); }
    }

    /**
     * Returns the raw digest bytes: 16 for MD5, 20 for SHA-1.
     */
    static public byte[] getCipher( MessageDigest digest, byte[] bytes ) {
        digest.reset();
        digest.update( bytes );
        return digest.digest();
    }

    static public synchronized String get( MessageDigest digest, byte[] bytes ) {
        digest.reset();
        digest.update( bytes );
        return getHexString( digest.digest() );
    }

    static public synchronized String get( MessageDigest digest, String message ) {
        digest.reset();
        // String input is encoded as UTF-8 before hashing.
        digest.update( message.getBytes( UTF8 ) );
        return getHexString( digest.digest() );
    }

    static public String getHexString(byte[] b) {
        return getHexString( b, null );
    }

    /**
     * Each byte becomes two lowercase hex digits. Adding 0x100 forces three digits, and the
     * leading 1 is then dropped, so 0x0a gives "10a" and then "0a". A non-null separator goes
     * before every byte, so ":" gives ":0a:ff". A null array is caught and returns "".
     */
    static public String getHexString(byte[] b, String separator) {
        try {
            String result = "";
            for (int i=0; i < b.length; i++) {
                if( separator != null ) result += separator;
                result +=  Integer.toString( ( b[i] & 0xff ) + 0x100, 16).substring(1);
            }
            return result;
        } catch( Exception e ) { e.printStackTrace(); }
        return "";
    }

    static public byte[] hexStringToBytes(String str) {
        try {
            // Two hex digits a byte, so "0a" gives {10}, the reverse of getHexString. An invalid
            // character returns null.
            byte[] bytes = new byte[ str.length() / 2 ];
            // An odd-length string ignores its final character, since length / 2 rounds down.
            for( int i = 0; i < bytes.length; i++ ) {
                bytes[i] = (byte) Integer.parseInt( str.substring( i*2, i*2+2 ), 16 );
            }
            return bytes;
        } catch( Exception e ) {
            e.printStackTrace();
        }
        return null;
    }

}
