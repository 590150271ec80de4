/*
 * Checks that XmlParser builds the same node tree from a string and from a file. It also checks
 * that text and attribute values survive entity escaping when written out and parsed back.
 */
package ru.talvalor.data.parsers;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.talvalor.io.FileUtils;
import ru.talvalor.xml.XmlDoc;
import ru.talvalor.xml.XmlNode;

class XmlParserTest {

	static final String XML = "<root><user id=\"1\"><name>Tom</name></user><user id=\"2\"/></root>";

	@Test
	void parsesStringAndFileIntoTree(@TempDir Path dir) throws Exception {
		File f = dir.resolve("doc.xml").toFile();
		FileUtils.filePutContents(f, XML);
		// Both documents go through the same assertions, so string and file parsing must agree.
		for (XmlDoc doc : new XmlDoc[] {XmlParser.parse(XML), XmlParser.parse(f)}) {
			assertEquals("root", doc.getNodeName());
			XmlNode user = doc.getChildByAttrValue("id", "1");
			assertSame(doc, user.parent);
			assertEquals("Tom", user.getChildByTagName("name").getCdata());
			assertEquals("<user id=\"2\"/>", doc.getChildByAttrValue("id", "2").toString());
			// toString writes text back wrapped in CDATA, and writes an element with no children
			// in self-closing form.
			assertEquals("<user id=\"1\"><name><![CDATA[Tom]]></name></user>", user.toString());
			assertNull(doc.getChildByTagName("map"));
		}
	}

	@Test
	void keepsWholeTextWithEntities() throws Exception {
		assertEquals("Tom & Jerry <3", XmlParser.parse("<name>Tom &amp; Jerry &lt;3</name>").getCdata());
		XmlNode node = new XmlNode("name").setAttribute("v", "\"Tom\" & <Jerry>");
		// The node's serialised attribute must escape quotes, ampersand and angle brackets, so
		// that parsing it returns the original value.
		assertEquals("\"Tom\" & <Jerry>", XmlParser.parse(node.toString()).getAttribute("v"));
	}
}
