/*
 * Holds a single store and policy, created when the class loads; every getter call returns these
 * same shared instances, so default-built browsers share cookies.
 */
package ru.talvalor.http;

import java.net.CookiePolicy;
import java.net.CookieStore;

/**
 * Фабрика для создания дефолтных cookie store и cookie policy
 */
public class DefaultCookieFactory
{
	protected static CookieStore cookieStore = new DefaultCookieStore();
	protected static CookiePolicy cookiePolicy = new DefaultCookiePolicy();
	
	public static CookieStore getDefaultCookieStore()
	{
		return cookieStore;
	}
	
	public static CookiePolicy getDefaultCookiePolicy()
	{
		return cookiePolicy;
	}
}
