package ru.talvalor.http;

import java.net.HttpCookie;
import java.util.Date;

/**
 * Writes a cookie as the value of a Set-Cookie header, in the form HttpCookie.parse reads back.
 */
public class CookieEncoder
{
	/**
	 * A session cookie (negative max-age) gets no expires attribute.
	 */
	public static String encodeServerSide(HttpCookie cookie)
	{
		StringBuilder builder = new StringBuilder(cookie.getName()).append("=").append(cookie.getValue());
		if(cookie.getMaxAge() >= 0)
		{
			// The 1000L makes the product long, so a large max-age cannot overflow int. A max-age
			// of 0 writes an expiry of the current time.
			Date expires = new Date(System.currentTimeMillis() + cookie.getMaxAge() * 1000L);
			builder.append("; expires=").append(new CookieDateFormat().format(expires));
		}
		if(cookie.getPath() != null) builder.append("; path=").append(cookie.getPath());
		if(cookie.getDomain() != null) builder.append("; domain=").append(cookie.getDomain());
		if(cookie.getSecure()) builder.append("; secure");
		if(cookie.isHttpOnly()) builder.append("; HttpOnly");
		return builder.toString();
	}
}
