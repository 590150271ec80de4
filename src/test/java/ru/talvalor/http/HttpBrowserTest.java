/*
 * Drives HttpBrowser against two embedded HTTP servers started once for the class. In the first,
 * each path tests one behaviour: form echo, cookie setting and echoing, a gzip body, a
 * windows-1251 body, and a 404. The second acts as an HTTP proxy that echoes the requested URI.
 * Tests cover posting, cookie keeping and saving, decoding, error bodies, timeouts and proxying,
 * and HttpRequest's raw request text.
 */
package ru.talvalor.http;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.util.Collections;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import ru.talvalor.io.OpenFiles;

class HttpBrowserTest {

	static HttpServer server, proxy;

	static void respond(HttpExchange ex, int code, byte[] body) throws IOException {
		// The length must be sent before the body is written. A length of 0 makes HttpServer use
		// chunked encoding, and close ends that empty body.
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	static HttpServer start(com.sun.net.httpserver.HttpHandler handler) throws IOException {
		// Port 0 picks a free port, which url() and the proxy tests read back from the server
		// address.
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/", handler);
		s.start();
		return s;
	}

	@BeforeAll
	static void startServers() throws IOException {
		server = start(ex -> {
			String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getQuery();
			byte[] body = IOUtils.toByteArray(ex.getRequestBody());
			if (path.equals("/form")) {
				// Echoes the method, the Content-Type and the body, so a plain GET comes back as
				// "GET null " with an empty body.
				String text = ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Content-Type") + " " + new String(body, "UTF-8");
				respond(ex, 200, text.getBytes("UTF-8"));
			} else if (path.equals("/set")) {
				// The query string becomes the cookie; for example, /set?sid=abc sets sid=abc for
				// path /.
				ex.getResponseHeaders().add("Set-Cookie", query + "; Path=/");
				respond(ex, 200, new byte[0]);
			} else if (path.equals("/echo")) {
				// Echoes the Cookie header values as text, or "null" when none were sent.
				respond(ex, 200, String.valueOf(ex.getRequestHeaders().get("Cookie")).getBytes("UTF-8"));
			} else if (path.equals("/gzip")) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				GZIPOutputStream gz = new GZIPOutputStream(out);
				gz.write("packed текст".getBytes("UTF-8"));
				gz.close();
				ex.getResponseHeaders().add("Content-Encoding", "gzip");
				respond(ex, 200, out.toByteArray());
			} else if (path.equals("/cp1251")) {
				// The charset name is given in mixed case, to check that it is recognised
				// regardless of case.
				ex.getResponseHeaders().add("Content-Type", "text/plain; Charset=WINDOWS-1251");
				respond(ex, 200, "Привет".getBytes("windows-1251"));
			} else {
				respond(ex, 404, "missing".getBytes("UTF-8"));
			}
		});
		// A request sent through a proxy carries the absolute URL, which this handler echoes back.
		proxy = start(ex -> respond(ex, 200, ("proxied " + ex.getRequestURI()).getBytes("UTF-8")));
	}

	@AfterAll
	static void stopServers() {
		server.stop(0);
		proxy.stop(0);
	}

	static URL url(String path) throws IOException {
		return new URL("http://127.0.0.1:" + server.getAddress().getPort() + path);
	}

	@Test
	void postsFormUrlEncoded() throws Exception {
		HttpBrowser browser = new HttpBrowser();
		browser.navigate(url("/form"), Collections.singletonMap("q", "a b&c=д"));
		// Space becomes '+', while '&', '=' and д are percent-encoded in UTF-8. Every pair, the
		// last one included, is followed by '&'.
		assertEquals("POST application/x-www-form-urlencoded q=a+b%26c%3D%D0%B4&", browser.getContent());
		browser.navigate(url("/form"));
		assertEquals("GET null ", browser.getContent());
	}

	@Test
	void sendsCookieOfEarlierResponse() throws Exception {
		HttpBrowser browser = new HttpBrowser();
		browser.navigate(url("/set?sid=abc"));
		browser.navigate(url("/echo"));
		// The cookie from the first response must be sent on the later request to the same host.
		assertTrue(browser.getContent().contains("sid=abc"), browser.getContent());
	}

	@Test
	void cookieSetAgainIsSentOnceWithNewValue() throws Exception {
		HttpBrowser browser = new HttpBrowser();
		browser.navigate(url("/set?twice=1"));
		browser.navigate(url("/set?twice=2"));
		browser.navigate(url("/echo"));
		String cookies = browser.getContent();
		assertTrue(cookies.contains("twice=2"), cookies);
		// Equal first and last positions mean "twice=" appears only once, so the second value
		// replaced the first.
		assertEquals(cookies.indexOf("twice="), cookies.lastIndexOf("twice="), cookies);
	}

	@Test
	void unpacksGzipAndDecodesCharset() throws Exception {
		HttpBrowser browser = new HttpBrowser(false);
		browser.navigate(url("/gzip"));
		// The Content-Encoding header marks the response as gzipped, and the body is unpacked
		// before it is decoded.
		assertTrue(browser.isResponseGZipped());
		assertEquals("packed текст", browser.getContent());
		browser.navigate(url("/cp1251"));
		// The charset is taken from the Content-Type header and used to decode the body.
		assertEquals(Charset.forName("windows-1251"), browser.getResponseCharset());
		assertEquals("Привет", browser.getContent());
	}

	@Test
	void errorStatusKeepsErrorBody() throws Exception {
		HttpBrowser browser = new HttpBrowser(false);
		// navigate throws on the 404, yet it still records the status code and keeps the error
		// body.
		assertThrows(IOException.class, () -> browser.navigate(url("/nothing")));
		assertEquals(404, browser.getResponseCode());
		assertEquals("missing", browser.getErrorContent());
		// This socket accepts connections into its backlog but never answers, so with readTimeout
		// set to 300 the read ends in SocketTimeoutException. try-with-resources closes it
		// afterwards.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			browser.readTimeout = 300;
			assertThrows(SocketTimeoutException.class, () -> browser.navigate(new URL("http://127.0.0.1:" + silent.getLocalPort() + "/")));
		}
	}

	@Test
	void requestGoesThroughProxy() throws Exception {
		HttpBrowser browser = new HttpBrowser(false);
		browser.proxy = new Proxy(Proxy.Type.HTTP, proxy.getAddress());
		// The host need not exist, because the request goes to the proxy, which echoes the full
		// URL.
		browser.navigate(new URL("http://www.ipcheck.example/ip.php"));
		assertEquals("proxied http://www.ipcheck.example/ip.php", browser.getContent());
	}

	@Test
	void restoresSavedCookies(@TempDir Path dir) throws Exception {
		String file = dir.resolve("cookies.txt").toString();
		HttpBrowser browser = new HttpBrowser();
		browser.navigate(url("/set?saved=yes"));
		browser.saveCookies(file);
		// Building a browser from the saved file loads the cookies, so they are sent without
		// visiting /set again.
		HttpBrowser restored = new HttpBrowser(file);
		restored.navigate(url("/echo"));
		assertTrue(restored.getContent().contains("saved=yes"), restored.getContent());
		assumeTrue(OpenFiles.supported());
		// No handle may stay open on the cookie file after it has been saved and loaded.
		assertEquals(0, OpenFiles.count(new File(file)));
	}

	@Test
	void buildsRawRequest() throws Exception {
		HttpRequest request = new HttpRequest(new URL("http://h.example/p?x=1"));
		// Lower-case "post" is sent as POST on an HTTP/1.0 request line. Content-length 6 counts
		// the body "a=b+c&".
		request.setRequestMethod("post");
		request.setPostParam("a", "b c");
		assertEquals("POST /p?x=1 HTTP/1.0\r\nHOST: h.example \r\nContent-type: application/x-www-form-urlencoded\r\n"
				+ "Content-length: 6\r\n\r\na=b+c&", request.toString());
		// A URL with no path is requested as "/".
		assertTrue(new HttpRequest(new URL("http://h.example")).toString().startsWith("GET / HTTP/1.0\r\n"));
	}
}
