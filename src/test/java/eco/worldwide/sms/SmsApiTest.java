/*
 * Checks what the two SMS clients post. One embedded HTTP server records each request's URI and
 * decodes its form body into fields, and each test then asserts on those statics. The server and
 * the https handler factory are set up once for the class, because the JVM accepts only one URL
 * stream handler factory.
 */
package eco.worldwide.sms;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import ru.talvalor.utils.MD5;
import ru.talvalor.utils.SHA1;

/**
 * The gateways' hosts are reached on a server of the test's own: littlesms.ru through the JVM's
 * proxy properties, https://sms.ru through a URL stream handler that opens this server instead.
 */
class SmsApiTest {

	static HttpServer server;
	static String requestUri;
	static Map<String, String> fields = new HashMap<String, String>();

	@BeforeAll
	static void startServer() throws IOException {
		// Port 0 lets the system pick a free port, which is read back through
		// getAddress().getPort().
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			requestUri = ex.getRequestURI().toString();
			// The fields are cleared for every request, so a test sees only the form of its own
			// request.
			fields.clear();
			for (String pair : IOUtils.toString(ex.getRequestBody(), "UTF-8").split("&")) {
				// The limit of 2 keeps any '=' inside the value. Decoding after splitting means an
				// encoded '&' or '=' in the message, as in "Привет & hi", does not break a pair.
				String[] kv = pair.split("=", 2);
				fields.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
			}
			byte[] body = "ok".getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		// Returning null for other protocols leaves the JVM's own handlers in place, so plain http
		// still works. An https URL is reopened as http on this server with the same path and
		// query.
		URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
			@Override
			protected URLConnection openConnection(URL u) throws IOException {
				return new URL("http", "127.0.0.1", server.getAddress().getPort(), u.getFile()).openConnection();
			}
		});
	}

	@AfterAll
	static void stopServer() {
		server.stop(0);
	}

	@Test
	void littleSmsSendsSignedFields() throws Exception {
		LittleSmsApi api = new LittleSmsApi();
		api.setUser("demo");
		api.setSecretKey("KEY");
		api.setSender("Shop");
		// These proxy properties send the plain-http request to this server. A proxied request
		// carries the absolute URL, which is why requestUri is checked below as a full URL. The
		// properties are cleared in finally so they cannot leak into the other test.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		try {
			api.sendSms(new String[] {"70000000001", "70000000002"}, "Привет & hi");
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		assertEquals("http://littlesms.ru/api/send", requestUri);
		assertEquals("demo", fields.get("user"));
		assertEquals("70000000001,70000000002", fields.get("recipients"));
		assertEquals("Привет & hi", fields.get("message"));
		assertEquals("Shop", fields.get("sender"));
		assertEquals("0", fields.get("test"));
		// The expected sign is the MD5 of the SHA-1 of user, recipients, message, sender and test,
		// concatenated in that order and followed by the secret key.
		String signed = "demo" + "70000000001,70000000002" + "Привет & hi" + "Shop" + "0" + "KEY";
		assertEquals(MD5.get(SHA1.get(signed)), fields.get("sign"));
	}

	@Test
	void smsRuSendsApiIdAndRecipients() throws Exception {
		SmsRuApi api = new SmsRuApi();
		api.setSecretKey("API_ID");
		api.sendSms(new String[] {"70000000001", "70000000002"}, "hallo world");
		// The handler forwards only the path and query, so the server sees a relative URI here.
		assertEquals("/sms/send", requestUri);
		assertEquals("API_ID", fields.get("api_id"));
		assertEquals("70000000001,70000000002", fields.get("to"));
		assertEquals("hallo world", fields.get("text"));
		// Exactly three fields shows that nothing beyond api_id, to and text is posted.
		assertEquals(3, fields.size());
	}
}
