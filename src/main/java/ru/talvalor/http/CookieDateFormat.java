/*
 * SimpleDateFormat preset to the cookie expiry pattern, with English day and month names and times
 * rendered in GMT.
 */
package ru.talvalor.http;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

final class CookieDateFormat extends SimpleDateFormat
{
    private static final long serialVersionUID = 1789486337887402640L;

    CookieDateFormat()
    {
    	super("E, d-MMM-yyyy HH:mm:ss z", Locale.ENGLISH);
    	setTimeZone(TimeZone.getTimeZone("GMT"));
    }
}
