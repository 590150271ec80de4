package ru.talvalor.xml;

/**
 * Root node of a parsed XML document.
 */
public class XmlDoc extends XmlNode {

	/**
	 * nodeName is the root element's name, e.g. "root".
	 */
	public XmlDoc(String nodeName) {
		super(nodeName);
	}
}
