package ru.talvalor.http;

/**
 * Constants for header names, for use with setDefaultHeader and setHeader.
 */
public class HttpHeaders
{
	/**
	 * Название программы, посылающей запрос
	 */
	public static final String USER_AGENT = "User-Agent";
}
