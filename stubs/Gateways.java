/*
 * Stand-in for the outside web services that this library calls and that this machine cannot
 * reach; not the real services. It does their work for the calls that the code makes:
 *   HTTP  127.0.0.1:80   littlesms.ru /api/send (LittleSmsApi), www.ipcheck.example /ip.php (TestProxy)
 *   HTTPS 127.0.0.1:443  sms.ru /sms/send (SmsRuApi), with the key that stubs/start makes
 * It accepts the accounts given on its command line and logs each accepted message to stdout.
 * Usage: java stubs/Gateways.java LITTLESMS_USER LITTLESMS_KEY SMSRU_API_ID KEYSTORE
 */
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class Gateways {

	static final double PRICE = 0.81;
	static String user, key, apiId;
	static double balance = 100;
	static int sent = 0;

	public static void main(String[] args) throws Exception {
		user = args[0];
		key = args[1];
		apiId = args[2];
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/api/send", Gateways::littleSms);
		http.createContext("/ip.php", ex -> answer(ex, ex.getRemoteAddress().getAddress().getHostAddress()));
		http.start();

		char[] password = "changeit".toCharArray();
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(args[3])) {
			store.load(in, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/sms/send", Gateways::smsRu);
		https.start();
		System.out.println("Listening on 127.0.0.1:80 and 127.0.0.1:443");
	}

	// Fields of the query string and of a form-encoded body.
	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> params = new HashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	static void answer(HttpExchange ex, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	static String hex(String algorithm, String text) throws IOException {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	// Recipients, comma- or space-separated, that are international phone numbers.
	static List<String> recipients(String list) {
		List<String> accepted = new ArrayList<>();
		for (String to : list.trim().split("[, ]+")) {
			if (to.matches("\\+?[0-9]{10,15}")) accepted.add(to);
		}
		return accepted;
	}

	static synchronized void littleSms(HttpExchange ex) throws IOException {
		Map<String, String> p = params(ex);
		for (String field : new String[] {"user", "recipients", "message", "sender", "test", "sign"}) {
			if (p.get(field) == null) {
				answer(ex, "{\"status\":\"error\",\"error\":\"missing " + field + "\"}");
				return;
			}
		}
		String sign = hex("MD5", hex("SHA-1", p.get("user") + p.get("recipients") + p.get("message") + p.get("sender") + p.get("test") + key));
		List<String> to = recipients(p.get("recipients"));
		if (!user.equals(p.get("user")) || !sign.equals(p.get("sign"))) {
			answer(ex, "{\"status\":\"error\",\"error\":\"wrong user or sign\"}");
		} else if (to.isEmpty()) {
			answer(ex, "{\"status\":\"error\",\"error\":\"no valid recipients\"}");
		} else {
			String test = "1".equals(p.get("test")) ? " (test)" : "";
			System.out.println("littlesms.ru: " + p.get("sender") + " -> " + to + test + ": " + p.get("message"));
			answer(ex, "{\"status\":\"success\",\"recipients\":[\"" + String.join("\",\"", to) + "\"]}");
		}
	}

	static synchronized void smsRu(HttpExchange ex) throws IOException {
		Map<String, String> p = params(ex);
		List<String> to = recipients(p.getOrDefault("to", ""));
		if (!apiId.equals(p.get("api_id"))) {
			answer(ex, "<result>\n<error>1</error>\n</result>");
		} else if (to.isEmpty() || p.get("text") == null) {
			answer(ex, "<result>\n<error>2</error>\n</result>");
		} else {
			StringBuilder xml = new StringBuilder("<result>\n");
			for (String phone : to) {
				String id = (++sent) + "@sms.ru";
				xml.append("<sms>\n<id>").append(id).append("</id>\n<error>0</error>\n</sms>\n");
				System.out.println("sms.ru: " + id + " -> " + phone + ": " + p.get("text"));
			}
			double cost = PRICE * to.size();
			balance -= cost;
			xml.append(String.format(Locale.ROOT, "<cost>%.2f</cost>\n<balance>%.2f</balance>\n</result>", cost, balance));
			answer(ex, xml.toString());
		}
	}
}
