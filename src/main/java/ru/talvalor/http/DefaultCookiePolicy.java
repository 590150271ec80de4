/*
 * Accepts a cookie only when the standard ACCEPT_ORIGINAL_SERVER policy would, by delegating each
 * decision to it.
 */
package ru.talvalor.http;

import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;

/**
 * Реализация дефолтной cookie policy
 */
public class DefaultCookiePolicy implements CookiePolicy
{
	public boolean shouldAccept(URI uri, HttpCookie cookie)
	{
		return CookiePolicy.ACCEPT_ORIGINAL_SERVER.shouldAccept(uri, cookie);
	}
}
