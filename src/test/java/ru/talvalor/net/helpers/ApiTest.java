/*
 * Tests loading an API description from XML and checking requests against it. load wraps the given
 * service elements in an api and map root, writes them to a temp file and builds an Api. request
 * builds a node from name/value pairs. Services may name a controller class; methods carry a
 * handler, states and a log flag; and params declare a type and bounds.
 */
package ru.talvalor.net.helpers;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.talvalor.io.FileUtils;
import ru.talvalor.net.helpers.api.ApiMethod;
import ru.talvalor.xml.XmlNode;

class ApiTest {

	@TempDir
	Path dir;

	Api load(String services) throws Exception {
		File f = dir.resolve("api.xml").toFile();
		FileUtils.filePutContents(f, "<api><map>" + services + "</map></api>");
		return new Api(f);
	}

	static XmlNode request(String... attrs) {
		XmlNode node = new XmlNode("request");
		// Arguments are taken in pairs, name then value, so an even count is expected.
		for (int i = 0; i < attrs.length; i += 2) node.setAttribute(attrs[i], attrs[i + 1]);
		return node;
	}

	@Test
	void loadsServicesMethodsAndController() throws Exception {
		Api api = load("<service name=\"user\" controller=\"ru.talvalor.net.helpers.Api\">"
				+ "<method name=\"get\" handler=\"onGet\" states=\"*\"/>"
				+ "<method name=\"set\" states=\"auth,admin\" log=\"false\"/></service>"
				+ "<service name=\"news\"><method name=\"list\"/></service>");
		// The controller attribute is loaded as a Class; without the attribute the controller is
		// null.
		assertSame(Api.class, api.getService("user").controller);
		assertNull(api.getService("news").controller);
		assertNull(api.getService("none"));
		ApiMethod get = api.getMethod("user.get");
		assertEquals("onGet", get.handler);
		// States "*" enables a method in any state, and a comma list enables only the states
		// named. news.list, which has no states attribute, is not enabled for auth.
		assertTrue(get.enabledInState("anything"));
		ApiMethod set = api.getMethod("user.set");
		assertFalse(set.log);
		assertTrue(set.enabledInState("admin"));
		assertFalse(set.enabledInState("guest"));
		assertFalse(api.getMethod("news.list").enabledInState("auth"));
		assertNull(api.getMethod("news.get"));
		// set declares no params, so an empty request is valid.
		assertTrue(set.validate(request()));
	}

	@Test
	void unknownControllerFailsTheLoad() {
		// A controller class that cannot be found makes loading fail with ClassNotFoundException.
		assertThrows(ClassNotFoundException.class, () -> load("<service name=\"a\" controller=\"no.Such\"/>"));
	}

	@Test
	void validatesBoundsAndOptionalParams() throws Exception {
		ApiMethod m = load("<service name=\"s\"><method name=\"m\" states=\"*\">"
				+ "<param name=\"i\" type=\"int\" min=\"1\" max=\"10\"/>"
				+ "<param name=\"l\" type=\"long\" max=\"5000000\" required=\"false\"/>"
				+ "<param name=\"d\" type=\"double\" min=\"2\"/>"
				+ "<param name=\"p\" type=\"pattern\" pattern=\"[a-z]+\"/>"
				+ "</method></service>").getMethod("s.m");
		// Bounds are inclusive: i accepts 1 and 10 but rejects 0, 11 and -3. The optional l may
		// reach 5000000, d must be at least 2, and p must match the whole pattern, so "ab1" fails.
		assertTrue(m.validate(request("i", "10", "d", "2.5", "p", "abc")));
		assertTrue(m.validate(request("i", "1", "l", "5000000", "d", "2", "p", "z")));
		assertFalse(m.validate(request("i", "11", "d", "2.5", "p", "abc")));
		assertFalse(m.validate(request("i", "0", "d", "2.5", "p", "abc")));
		assertFalse(m.validate(request("i", "-3", "d", "2.5", "p", "abc")));
		assertFalse(m.validate(request("i", "5", "l", "5000001", "d", "2.5", "p", "abc")));
		assertFalse(m.validate(request("i", "5", "d", "1.9", "p", "abc")));
		assertFalse(m.validate(request("i", "5", "d", "3", "p", "ab1")));
		// Leaving out the required i fails, and so does a d that is not a number.
		assertFalse(m.validate(request("d", "3", "p", "abc")));
		assertFalse(m.validate(request("i", "5", "d", "two", "p", "abc")));
	}

	@Test
	void validatesStringLength() throws Exception {
		ApiMethod m = load("<service name=\"s\"><method name=\"m\">"
				+ "<param name=\"login\" type=\"string\" min=\"3\" max=\"8\"/>"
				+ "<param name=\"note\" type=\"string\" required=\"false\"/></method></service>").getMethod("s.m");
		// The length bound 3 to 8 is inclusive and counts characters, so the 7-letter "алексей"
		// passes. The optional note may be empty, but note without the required login fails.
		assertTrue(m.validate(request("login", "bob")));
		assertTrue(m.validate(request("login", "алексей", "note", "")));
		assertFalse(m.validate(request("login", "bo")));
		assertFalse(m.validate(request("login", "123456789")));
		assertFalse(m.validate(request("note", "x")));
		m = load("<service name=\"s\"><method name=\"m\"><param name=\"b\" type=\"bool\"/></method></service>").getMethod("s.m");
		// An unrecognised param type rejects the request.
		assertFalse(m.validate(request("b", "1")));
	}
}
