/*
 * Keeps cookies in memory grouped by domain, using the request host when a cookie has no domain,
 * and can write them to a text file and read them back. The file holds an "@domain" line followed
 * by one "Set-Cookie: ..." line per cookie of that domain; restoreCookies gives each parsed cookie
 * the domain from the latest "@" line. Lookup by URI merges the lists for the exact host, the host
 * minus its first label, and the host with a leading dot.
 */
package ru.talvalor.http;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;

/**
 * Реализация дефолтного cookie store
 */
public class DefaultCookieStore implements CookieStore, Serializable
{
	/**
	 * Key is the cookie domain as given, or else the URI host; each list keeps insertion order,
	 * and a replaced cookie moves to the end.
	 */
	protected Map<String,List<HttpCookie> > map = new HashMap<String, List<HttpCookie> >();
	
	public void add(URI uri, HttpCookie cookie)
	{
		String host = cookie.getDomain() != null ? cookie.getDomain() : uri.getHost();
		List<HttpCookie> cookies = map.get(host);
		if(cookies == null)
		{
			cookies = new ArrayList<HttpCookie>();
			map.put(host, cookies);
		}
		
		// Every stored cookie is forced to version 0. A cookie with the same name, domain and path
		// as a stored one replaces it.
		cookie.setVersion(0);
		cookies.remove(cookie);
		cookies.add(cookie);
	}

	public List<HttpCookie> get(URI uri)
	{
		List<HttpCookie> cookies = new ArrayList<HttpCookie>();
		String host = uri.getHost();
		List<HttpCookie> c = map.get(host);
		if(c != null) cookies.addAll(c);
		int dot = host.indexOf(".");
		if(dot >= 0)
		{
			c = map.get(host.substring(dot));
			if(c != null) cookies.addAll(c);
		}
		c = map.get("."+host);
		if(c != null) cookies.addAll(c);
		return cookies;
	}
	
	public List<HttpCookie> getCookies()
	{
		Collection<List<HttpCookie>> values = map.values();
		List<HttpCookie> result = new ArrayList<HttpCookie>();
		for(List<HttpCookie> value : values)
		{
			result.addAll(value);
		}
		return result;
	}

	public List<URI> getURIs()
	{
		System.out.println("GET_URIS: null");
		return null;
	}

	public boolean remove(URI uri, HttpCookie cookie)
	{
		String host = cookie.getDomain() != null ? cookie.getDomain() : uri.getHost();
		List<HttpCookie> cookies = map.get(host);
		if(cookies == null) return false;
		else return cookies.remove(cookie);
	}
	
	public boolean removeAll()
	{
		map.clear();
		return true;
	}

	public void saveCookies(String fileName)
	{
		String CRLF = "\r\n";
		// With no domains stored, nothing is written and any existing file is left as it was.
		if(map.size() == 0) return;
		try
		{
			File f = new File(fileName);
			BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(f));
			Set<String> keys = map.keySet();
			for(String host : keys)
			{
				// Domains whose lists were emptied by remove are left out of the file.
				if(map.get(host).size() == 0) continue;
				StringBuilder builder = new StringBuilder("@").append(host).append(CRLF);
				for(HttpCookie cookie : map.get(host))
				{
					builder.append("Set-Cookie: ").append(CookieEncoder.encodeServerSide(cookie)).append(CRLF);
				}
				out.write(builder.toString().getBytes(Charset.forName("UTF-8")));
			}
			
			out.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static CookieStore restoreCookies(String fileName)
	{
		DefaultCookieStore cookieStore = new DefaultCookieStore();
		BufferedReader in = null;
		try
		{
			File f = new File(fileName);
			// A missing file yields an empty store rather than an error.
			if(!f.exists()) return cookieStore;
			in = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
			
			String line;
			String domain = null;
			while((line = in.readLine()) != null)
			{
				if(line.isEmpty()) continue;
				if(line.startsWith("@"))
				{
					domain = line.substring(1);
				}
				else
				{
					List<HttpCookie> cookieList = HttpCookie.parse(line);
					for(HttpCookie cookie : cookieList)
					{
						// The domain from the file overrides whatever the parsed header said, so
						// the cookie lands under the same key it was saved from.
						cookie.setDomain(domain);
						cookieStore.add(null, cookie);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			IOUtils.closeQuietly(in);
		}
		
		return cookieStore;
	}
}
