/*
 * Fetches one page through an HTTP proxy that needs credentials, then prints the response headers
 * and the content. The proxy host comes from the proxy.host system property with a fallback, and
 * the port is fixed.
 */
package ru.talvalor.http.tests;

import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;

import ru.talvalor.http.HttpBrowser;

public class TestProxy {

	public static void main(String[] args) throws Exception {

		URL url = new URL("http://www.ipcheck.example/ip.php");

		String addr = System.getProperty("proxy.host", "203.0.113.84");


		int port = 8080;

		final Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(addr, port));

		Authenticator auth = new Authenticator() {

			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication("proxyuser", "PROXY_PASSWORD".toCharArray());
			}
		};

		// setDefault replaces the handler for the whole JVM, so any later connection that asks for
		// credentials gets these values.
		Authenticator.setDefault(auth);


		HttpBrowser browser = new HttpBrowser();

		browser.proxy = proxy;

		try {
			browser.navigate(url);

			System.out.println(browser.responseHeadersToString());

		} catch (Exception e) {
			System.out.println(browser.responseHeadersToString());
		}

		System.out.println(browser.getContent());
	}

}
