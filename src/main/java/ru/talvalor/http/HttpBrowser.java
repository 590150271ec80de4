/*
 * Sends one HTTP request at a time through HttpURLConnection and keeps the raw response of the
 * latest one for later reading. navigate configures the connection from the public timeout,
 * redirect, proxy, method and default-header fields, sends form-encoded data when any is given,
 * and reads the whole body into contentBytes or, on failure, the error body; it records timings in
 * info. getContent and getErrorContent then decode those bytes lazily, unzipping when the last
 * response says gzip, and cache the string until the next navigate. Cookies go through a
 * CookieManager that each cookie-enabled constructor installs as the JVM-wide default handler.
 */
package ru.talvalor.http;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

import ru.talvalor.data.parsers.Regex;
import ru.talvalor.utils.GZip;

public class HttpBrowser 
{
	public static final String CONNECT_TIME = "connectTime";
	public static final String TOTAL_TIME = "totalTime";
	public static final String DEFAULT_USER_AGENT = "Equilibrium";
    public static final Charset UTF8 = Charset.forName("UTF-8");
    public static final String CRLF = "\r\n";
    
	/**
	 * Connection of the latest request; getResponseHeader, getResponseCode and isResponseGZipped
	 * read from it and return null, 0 or false before the first request.
	 */
	protected HttpURLConnection conn;
	protected String content;
	protected String errorContent;
	protected byte[] contentBytes;
	protected byte[] errorContentBytes;
	public int connectTimeout = 3000; // Default: 3 sec
	public int readTimeout = 5000; // Default: 5 sec
	public boolean allowRedirects = false;
	protected URL url;
	/**
	 * Timings in milliseconds, stored as Long values under CONNECT_TIME and TOTAL_TIME and
	 * overwritten by each request.
	 */
	protected HashMap<String, Object> info = new HashMap<String, Object>();
	/**
	 * Sent as request properties on every navigate and handshake; a later put with the same name
	 * replaces the earlier value.
	 */
	public HashMap<String, String> defaultHeaders = new HashMap<String, String>();
	protected boolean isDebug = false;

	protected CookieStore cookieStore = null;
	protected CookiePolicy cookiePolicy = null;
	protected CookieManager cookieManager;
	
	public Charset requestCharset = UTF8;
    /**
     * Overwritten when a response's Content-Type names a supported charset, otherwise kept from
     * the previous request or from setResponseCharset, so it can carry over between requests.
     */
    protected Charset responseCharset = UTF8;
	public String requestMethod = "POST";
	
	public Proxy proxy;
	
	public HttpBrowser() 
	{
		this(true);
	}
	
	public HttpBrowser(boolean cookieEnabled)
	{
		if(cookieEnabled)
		{
			// The default store and policy are static and shared, so every browser built this way
			// sees the same cookies.
			cookieStore = DefaultCookieFactory.getDefaultCookieStore();
			cookiePolicy = DefaultCookieFactory.getDefaultCookiePolicy();
			cookieManager = new CookieManager(cookieStore, cookiePolicy);
			// Installing the handler is process-wide: any HttpURLConnection opened afterwards,
			// from any browser instance, uses the cookie manager of the most recently constructed
			// cookie-enabled browser.
			CookieHandler.setDefault(cookieManager);
		}
	}
	
	public HttpBrowser(CookieStore cookieStore, CookiePolicy cookiePolicy)
	{
		this.cookieStore = cookieStore;
		this.cookiePolicy = cookiePolicy;
		cookieManager = new CookieManager(cookieStore, cookiePolicy);
		CookieHandler.setDefault(cookieManager);
	}
	
	public HttpBrowser(String cookieFileName)
	{
		cookieStore = DefaultCookieStore.restoreCookies(cookieFileName);
		// cookiePolicy is still null here, in which case CookieManager uses
		// ACCEPT_ORIGINAL_SERVER.
		cookieManager = new CookieManager(cookieStore, cookiePolicy);
		CookieHandler.setDefault(cookieManager);
	}
	
	/**
	 * Возвращает текст последнего ответа
	 * 
	 * @return
	 * @throws IOException 
	 */
	public String getContent() throws IOException
	{
		// Requires contentBytes from a successful navigate; the decoded string is cached and reset
		// by the next navigate.
		if(content == null)
		{
			if(isResponseGZipped()) content = GZip.decompress(contentBytes, responseCharset);
			else content = new String(contentBytes, responseCharset);
		}
		return content;
	}
	
	public String getErrorContent() throws IOException
	{
		if(errorContent == null)
		{
			if(isResponseGZipped()) errorContent = GZip.decompress(errorContentBytes, responseCharset);
			else errorContent = new String(errorContentBytes, responseCharset);
		}
		return errorContent;
	}

	/**
	 * Returns content in byte[] format
	 * 
	 * @return
	 */
	public byte[] getContentBytes()
	{
		return contentBytes;
	}
	
	public byte[] getErrorContentBytes()
	{
		return errorContentBytes;
	}
	
	public Charset getResponseCharset()
	{
		return responseCharset;
	}
	
	public void setResponseCharset(String charsetName)
	{
		responseCharset = Charset.forName(charsetName);
	}
	
	public boolean isResponseGZipped()
	{
		return "gzip".equalsIgnoreCase(this.getResponseHeader("Content-Encoding"));
	}
	
	public void setGZipEnabled(boolean value)
	{
		// Disabling stores a null value under the header name instead of removing it, so the name
		// is still passed to setRequestProperty on each request.
		if(value) setDefaultHeader("Accept-Encoding", "gzip");
		else setDefaultHeader("Accept-Encoding", null);
	}
	
	/**
	 * Получить значение заголовка ответа 
	 * 
	 * @param name
	 * @return
	 */
	public String getResponseHeader(String name)
	{
		return conn == null ? null : conn.getHeaderField(name);
	}
	
	/**
	 * Получить HTTP Response Code
	 * 
	 * @return
	 */
	public int getResponseCode() throws IOException
	{
		return conn == null ? 0 : conn.getResponseCode();
	}
	
	/**
	 * Добавить cookie в store
	 * 
	 * @param cookie
	 */
	public void addCookie(HttpCookie cookie) throws Exception
	{
		cookieStore.add(url == null ? null : url.toURI(), cookie);
	}
	
	public void setDefaultHeader(String name, String value)
	{
		defaultHeaders.put(name, value);
	}
	
	public HashMap<String, Object> getInfo()
	{
		return info;
	}
	
	public void navigate(URL url) throws IOException, SocketTimeoutException
	{
		this.navigate(url, "");
	}
	
	public void navigate(URL url, Map<String, String> postData) throws IOException, SocketTimeoutException
	{
		String encodedPostData = encodePostData(postData);
		this.navigate(url, encodedPostData);
	}
	
	public void navigate(URL url, Collection<Map.Entry<String, String>> postData) throws IOException, SocketTimeoutException
	{
		String encodedPostData = encodePostData(postData);
		this.navigate(url, encodedPostData);
	}
	
	public void navigate(URL url, String encodedPostData) throws IOException, SocketTimeoutException
	{
		content = null;
		contentBytes = null;
		errorContent = null;
		this.url = url;
		// Only a non-empty string makes a POST: navigate(url) passes "" and an empty map encodes
		// to "", so both are sent as GET.
		boolean isPost = encodedPostData != null && !encodedPostData.equals("");
		String postParams = "";
		long startTimeMillis = System.currentTimeMillis();
		if(proxy != null) conn = (HttpURLConnection)url.openConnection(proxy);
		else conn = (HttpURLConnection)url.openConnection();
		conn.setReadTimeout(readTimeout);
		conn.setConnectTimeout(connectTimeout);  
		conn.setInstanceFollowRedirects(allowRedirects);  
		conn.setDefaultUseCaches(false);
		conn.setUseCaches(false);
		if(isPost) 
		{
			postParams = encodedPostData;
			// requestMethod is used only for requests with a body; without one the method is
			// always GET.
			conn.setRequestMethod(requestMethod);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// The length is the byte count in requestCharset, the same bytes written after
			// connect, so a caller-supplied string with non-ASCII characters still gets a matching
			// header.
			conn.setRequestProperty("Content-Length", Integer.toString( postParams.getBytes(requestCharset).length));
			conn.setDoOutput(true);
		}
		else conn.setRequestMethod("GET");
		
		// Applied after Content-Type and Content-Length, so a default header with the same name
		// replaces them.
		for(String name: defaultHeaders.keySet())
		{
			conn.setRequestProperty(name, defaultHeaders.get(name));
		}
		
		conn.connect();
		if(isPost)
		{
			DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
			wr.write(postParams.getBytes(requestCharset));
			wr.flush();
			wr.close();
		}
		
		// Connect time covers opening the connection and sending the body, not waiting for or
		// reading the response.
		info.put(CONNECT_TIME, System.currentTimeMillis() - startTimeMillis);
		// For a Content-Type of "text/html; charset=windows-1251" the captured name is
		// windows-1251, which becomes the response charset if the JVM supports it; the pattern
		// accepts only letters, digits and hyphens.
		String[] matches = Regex.match(conn.getContentType(), "charset=([a-z0-9\\-]+)", Pattern.CASE_INSENSITIVE);
		if(matches != null && Charset.isSupported(matches[1])) responseCharset = Charset.forName(matches[1]);
		try
		{
			contentBytes = IOUtils.toByteArray(conn.getInputStream());
		}
		catch (IOException ie)
		{
			// Reached, for example, on error status codes. The error body is kept, timing is still
			// recorded, and the exception is rethrown; contentBytes stays null. With no status, such as
			// on a read timeout, there is no error body.
			errorContentBytes = conn.getErrorStream() == null ? null : IOUtils.toByteArray(conn.getErrorStream());
			conn.disconnect();
			info.put(TOTAL_TIME, System.currentTimeMillis() - startTimeMillis);
			throw ie;
		}
		// On success the body is fully read before disconnecting, so later getContent calls need
		// no network access.
		conn.disconnect();
		info.put(TOTAL_TIME, System.currentTimeMillis() - startTimeMillis);
	}
	
	protected HttpURLConnection openConnection(URL url) throws IOException
	{
		if(this.proxy != null) return (HttpURLConnection)url.openConnection(this.proxy);
		return (HttpURLConnection)url.openConnection();
	}
	
	/**
	 * Открывает соединение, отправляет запрос и выводит заголовки
	 * 
	 * @param url
	 * @return
	 * @throws IOException
	 */
	public HttpURLConnection openConnectionAndMakeHttpHandshake(URL url) throws IOException, SocketTimeoutException
	{
		return openConnectionAndMakeHttpHandshake(url, null);
	}
	
	/**
	 * Открывает соединение, отправляет запрос и выводит заголовки
	 * 
	 * @param url
	 * @return
	 * @throws IOException
	 */
	public HttpURLConnection openConnectionAndMakeHttpHandshake(URL url, HashMap<String, String> postData) throws IOException, SocketTimeoutException
	{
		System.out.println("URL(open): " + url);
		// Any non-null map, even an empty one, makes this a POST with the configured
		// requestMethod.
		boolean isPost = postData != null;
		String postParams = "";
		long startTimeMillis = System.currentTimeMillis();
		conn = this.openConnection(url);
		conn.setReadTimeout(readTimeout);
		conn.setConnectTimeout(connectTimeout);  
		conn.setInstanceFollowRedirects(allowRedirects);  
		System.out.println("REDIRECTS: " + allowRedirects);
		if(isPost) 
		{
			postParams = encodePostData(postData);
			System.out.println("POST: " + postParams);
			conn.setRequestMethod(requestMethod);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Length", Integer.toString( postParams.getBytes().length));
			conn.setDoOutput(true);
		}
		
		for(String name: defaultHeaders.keySet())
		{
			conn.setRequestProperty(name, defaultHeaders.get(name));
		}
		
		System.out.println(">>>Request headers");
		
		// Request properties are printed before connect, because HttpURLConnection refuses to
		// return them once connected.
		printHeaders(conn, conn.getRequestProperties());

		conn.connect();
		
		if(isPost)
		{
			DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
			wr.writeBytes(postParams);
			wr.flush();
			wr.close();
		}
		
		info.put(CONNECT_TIME, System.currentTimeMillis() - startTimeMillis);
		System.out.println("<<<Connected");
		System.out.println("ResponseCode: " + conn.getResponseCode());
		printHeaders(conn, conn.getHeaderFields());
		// The connection is returned open with the response body unread; the caller reads and
		// disconnects it, and this browser's content fields are not updated.
		return conn;
	}
	
	/**
	 * Works only when the store is a DefaultCookieStore, as with the default or file-based
	 * constructors; any other store type throws ClassCastException.
	 */
	public void saveCookies(String fileName)
	{
		((DefaultCookieStore)cookieStore).saveCookies(fileName);
	}
	
	/**
	 * Each pair becomes key=value& with both sides URL-encoded as UTF-8, so {"a":"1 2"} gives
	 * "a=1+2&"; a null value gives "a=&", the trailing & is kept, order follows the map's
	 * iteration, and an empty map gives "".
	 */
	public static String encodePostData(Map<String, String> postData)
	{
		StringBuilder builder = new StringBuilder();
		Set<String> keys = postData.keySet();
		for(String key: keys)
		{
			try
			{
				builder.append(URLEncoder.encode(key, UTF8.name())).append("=");
				if(postData.get(key) != null) builder.append(URLEncoder.encode(postData.get(key), UTF8.name()));
				builder.append("&");
			} 
			catch (UnsupportedEncodingException e) {/* не случится*/}
		}
		
		return builder.toString();
	}
	
	/**
	 * Same encoding as the map form, but it keeps the collection's order and allows repeated keys,
	 * such as two entries named "id".
	 */
	public static String encodePostData(Collection<Map.Entry<String, String> > postData)
	{
		StringBuilder builder = new StringBuilder();
		for(Map.Entry<String, String> entry : postData)
		{
			try
			{
				builder.append(URLEncoder.encode(entry.getKey(), UTF8.name())).append("=");
				if(entry.getValue() != null) builder.append(URLEncoder.encode(entry.getValue(), UTF8.name()));
				builder.append("&");
			} 
			catch (UnsupportedEncodingException e) {/* не случится*/}
		}
		
		return builder.toString();
	}
	
	protected void printHeaders(HttpURLConnection conn, Map<String, List<String> > headers)
	{
		System.out.println("Headers:");
		Set<String> keys = headers.keySet();
		for(String key: keys)
		{
			for(String header: headers.get(key))
			{
				// getHeaderFields holds the status line under a null key, so it is printed without
				// a name.
				if(key == null) System.out.println(header);
				else System.out.println(key + ": " + header);
	        }
	    }
	}
	
	public String responseHeadersToString()
	{
		// Empty before the first request; otherwise one "name: value" line per value, each ending
		// in CRLF, with the status line written alone.
		return conn != null ? HttpBrowser.headersToString(conn.getHeaderFields()) : "";
	}
	
	public static String headersToString(Map<String, List<String> > headers)
	{
		if(headers == null) return "";
		StringBuilder builder = new StringBuilder();
		Set<String> keys = headers.keySet();
		for(String key : keys)
		{
			for(String header : headers.get(key))
			{
				if(key == null) builder.append(header).append(CRLF);
				else builder.append(key).append(": ").append(header).append(CRLF);
			}
		}
		return builder.toString();
	}
}
