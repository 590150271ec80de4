/*
 * Builds an XmlDoc tree from XML text or a file using a SAX parser. Each parse call creates a new
 * handler, whose callbacks keep currentNode as the innermost open element. startElement makes the
 * first element the XmlDoc root and attaches later ones to currentNode before descending into
 * them. characters appends text to currentNode, and endElement climbs back to the parent. The
 * factory refuses external entities and external DTDs.
 */
package ru.talvalor.data.parsers;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import ru.talvalor.xml.XmlDoc;
import ru.talvalor.xml.XmlNode;

public class XmlParser extends DefaultHandler {

	/**
	 * rootNode stays null until the first element arrives; getXmlDoc returns null if the input has
	 * none.
	 */
	protected XmlDoc rootNode;
	protected XmlNode currentNode;

	public static XmlDoc parse(String s) throws SAXException, ParserConfigurationException, IOException {

		SAXParserFactory spf = createFactory();
		SAXParser saxParser = spf.newSAXParser();
		XmlParser parser = new XmlParser();
		saxParser.parse(new InputSource(new StringReader(s)), parser);
		return parser.getXmlDoc();
	}

	public static XmlDoc parse(File f) throws SAXException, ParserConfigurationException, IOException {

		SAXParserFactory spf = createFactory();
		SAXParser saxParser = spf.newSAXParser();
		XmlParser parser = new XmlParser();
		saxParser.parse(f, parser);
		return parser.getXmlDoc();
	}

	// Factory that does not resolve external entities or DTDs
	private static SAXParserFactory createFactory() throws SAXException, ParserConfigurationException {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return spf;
	}

	/**
	 * Instances come from the static parse methods, each parse using a new one so no tree state
	 * carries over.
	 */
	protected XmlParser() {
	}

	public XmlDoc getXmlDoc() {
		return rootNode;
	}

	@Override
	public void startElement(String namespaceURI, String localName, String rawName, Attributes attrs) {
		// The factory is not made namespace-aware, so rawName is the qualified name as written,
		// prefix included.
		XmlNode node = rootNode == null ? new XmlDoc(rawName) : new XmlNode(rawName);
		if (attrs != null) {
			int len = attrs.getLength();
			for (int i = 0; i < len; i++) {
				node.setAttribute(attrs.getQName(i), attrs.getValue(i));
			}
		}

		if (currentNode == null) {
			// On the first element, rootNode and currentNode are both null, so node was created as
			// an XmlDoc and the cast holds.
			rootNode = (XmlDoc) node;
			currentNode = rootNode;
		} else {
			currentNode.addChild(node);
			currentNode = node;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// The parser may split text into several calls, so each fragment is appended.
		String cdata = currentNode.getCdata();
		// For example, text "ab" delivered as "a" then "b" ends up as "ab"; whitespace between
		// child elements is appended too.
		currentNode.setCdata(cdata == null ? new String(ch, start, length) : cdata + new String(ch, start, length));
	}

	@Override
	public void endElement(String namespaceURI, String localName, String rawName) {
		// Moves back to the enclosing element, so the next sibling or text attaches there.
		currentNode = currentNode.parent;
	}

	@Override
	public void endDocument() {
	}
}
