/*
 * Collects a URL, method and form parameters, and toString renders them as raw HTTP/1.0 request
 * text. That text is a request line with path and query, then Host, a fixed form-urlencoded
 * Content-type and a Content-length, then the encoded parameters as body. Parameters are
 * URL-encoded as UTF-8 in the HashMap's iteration order, each followed by "&".
 */
package ru.talvalor.http;

import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Set;

public class HttpRequest 
{
	static final String HTTP_VERSION_1_0 = "HTTP/1.0";
	static final String CRLF = "\r\n";
	static final String GET = "GET";
	static final String POST = "POST";
	
	protected HashMap<String, String> headers = new HashMap<String, String>();
	protected HashMap<String, String> cookies = new HashMap<String, String>();
	protected HashMap<String, String> postData = new HashMap<String, String>();
	protected URL url;
	protected String requestMethod = GET;
	
	public HttpRequest(URL url)
	{
		this.url = url;
	}
	
	public String getHeader(String name)
	{
		return this.headers.get(name);
	}
	
	public void setHeader(String name, String value)
	{
		this.headers.put(name, value);
	}
	
	public String getRequestMethod()
	{
		return requestMethod;
	}
	
	public void setRequestMethod(String method)
	{
		this.requestMethod = method;
	}
	
	public HashMap<String, String> getPostData()
	{
		return this.postData;
	}
	
	public String getPostParam(String name)
	{
		return this.postData.get(name);
	}
	
	public void setPostParam(String name, String value)
	{
		this.postData.put(name, value);
	}
	
	// url-кодирование параметров
	protected StringBuffer postDataToString()
	{
		StringBuffer buffer = new StringBuffer();
		Set<String> keys = this.postData.keySet();
		for(String key: keys)
		{
			try 
			{
				buffer.append(URLEncoder.encode(key, "UTF-8")).append("=");
				if(this.postData.get(key) != null) buffer.append(URLEncoder.encode(this.postData.get(key), "UTF-8"));
				buffer.append("&");
			}
			catch (Exception e) {}
		}
		return buffer;
	}
	
	@Override
	public String toString()
	{
		StringBuffer request = new StringBuffer();
		// The method is upper-cased here, so setRequestMethod("post") still gives POST.
		request.append(this.getRequestMethod().toUpperCase()).append(" ");
		// если в пути к файлу нет имени файла, то добавить "/"
		if(url.getPath().length() == 0) request.append("/");
		else request.append(url.getPath());
		// если есть параметры в строке
		if(url.getQuery() != null) request.append("?" + url.getQuery());
		request.append(" ").append(HTTP_VERSION_1_0).append(CRLF);
		request.append("HOST: ").append(url.getHost()).append(" ").append(CRLF);
		request.append("Content-type: ").append("application/x-www-form-urlencoded").append(CRLF);
		
		StringBuffer postString = this.postDataToString();
		// URL-encoded text is ASCII, so the character count equals the byte length; "q=a+b&" gives
		// 6. The header is written even for GET, as 0 when there are no parameters.
		request.append("Content-length: ").append(postString.length()).append(CRLF);
		request.append(CRLF);
		request.append(postString);
		
		return request.toString();
	}
}
