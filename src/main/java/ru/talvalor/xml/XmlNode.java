package ru.talvalor.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * XML node.
 * </p>
 * <p>
 * Holds a node name, attributes, child nodes and optional character data.
 * </p>
 */
public class XmlNode {

	static final String DEFAULT_TAG_NAME = "node";
	static final String LINE_BREAK = "\n";

	public XmlNode parent;

	protected HashMap<String, String> attributes = new HashMap<String, String>();
	protected String cdata = null;
	public String nodeName = DEFAULT_TAG_NAME;
	public ArrayList<XmlNode> children = new ArrayList<XmlNode>();

	/**
	 * A null name keeps DEFAULT_TAG_NAME, so nodeName is never null after construction.
	 */
	public XmlNode(String nodeName) {
		if (nodeName != null) {
			this.nodeName = nodeName;
		}
	}

	/**
	 * Returns child nodes.
	 * 
	 * @return {@code ArrayList<XmlNode>} child nodes.
	 */
	public ArrayList<XmlNode> getChildren() {
		// Returns the live list, so changes made through it affect this node and its output.
		return children;
	}

	/**
	 * Returns node name.
	 * 
	 * @return {@code String} node name.
	 */
	public String getNodeName() {
		return nodeName;
	}
	
	/**
	 * Returns node attributes.
	 * 
	 * @return {@code Map<String, String>} node attributes.
	 */
	public Map<String, String> getAttributes() {
		// Returns the live map, so changes made through it affect this node and its output.
		return attributes;
	}

	/**
	 * Returns a {@code String} value of the named attribute.
	 * 
	 * @param name
	 *            Attribute name.
	 * 
	 * @return {@code String} attribute value or {@code null}.
	 */
	public String getAttribute(String name) {
		return attributes.get(name);
	}

	/**
	 * Sets attribute name and value.
	 * 
	 * @param name
	 *            Attribute name.
	 * @param value
	 *            Attribute value.
	 * @return
	 * 		A {@link XmlNode} object.
	 */
	public XmlNode setAttribute(String name, Boolean value) {
		// A null value throws NullPointerException when toString is called on it.
		attributes.put(name, value.toString());
		return this;
	}

	/**
	 * Sets attribute name and value.
	 * 
	 * @param name
	 *            Attribute name.
	 * @param value
	 *            Attribute value.
	 * @return
	 * 		A {@link XmlNode} object.
	 */
	public XmlNode setAttribute(String name, String value) {
		attributes.put(name, value);
		return this;
	}

	/**
	 * Sets attribute name and value.
	 * 
	 * @param name
	 *            Attribute name.
	 * @param value
	 *            Attribute value.
	 * @return
	 * 		A {@link XmlNode} object.
	 */
	public XmlNode setAttribute(String name, Number value) {
		attributes.put(name, value.toString());
		return this;
	}

	/**
	 * Sets attribute name and value.
	 * 
	 * @param name
	 *            Attribute name.
	 * @param value
	 *            Attribute value.
	 * @return
	 * 		A {@link XmlNode} object.
	 */
	public XmlNode setAttribute(String name, Double value) {
		attributes.put(name, value.toString());
		return this;
	}

	/**
	 * Sets attribute name and value.
	 * 
	 * @param name
	 *            Attribute name.
	 * @param value
	 *            Attribute value.
	 * @return
	 * 		A {@link XmlNode} object.
	 */
	public XmlNode setAttribute(String name, int value) {
		// Stored as decimal text, e.g. 42 becomes "42".
		attributes.put(name, String.valueOf(value));
		return this;
	}

	/**
	 * Sets attribute name and value.
	 * 
	 * @param name
	 *            Attribute name.
	 * @param value
	 *            Attribute value.
	 * @return
	 * 		A {@link XmlNode} object.
	 */
	public XmlNode setAttribute(String name, long value) {
		attributes.put(name, String.valueOf(value));
		return this;
	}

	/**
	 * Adds a child node.
	 * 
	 * @param child
	 *            A {@link XmlNode} object.
	 * @return 
	 * 		A {@link XmlNode} object.
	 */
	public XmlNode addChild(XmlNode child) {
		if (child == null) {
			return this;
		}
		// The parent back-reference is set before adding. A null child is ignored, so this method
		// never puts null into the list.
		child.parent = this;
		children.add(child);
		return this;
	}

	/**
	 * Adds a list of children nodes.
	 * 
	 * @param list
	 * 		A {@code List<XmlNode>}.
	 */
	public void addChildren(List<XmlNode> list) {
		for (XmlNode node : list) {
			addChild(node);
		}
	}

	/**
	 * Returns a child by index.
	 * 
	 * @param index
	 *            Node index.
	 * @return {@link XmlNode} object.
	 * 
	 * @see {@link #numChildren()}
	 */
	public XmlNode child(int index) {
		// Valid indexes are 0 to numChildren() - 1. Others throw IndexOutOfBoundsException.
		return children.get(index);
	}

	/**
	 * Number of node children.
	 * 
	 * @return {@code int} number of children.
	 * 
	 * @see {@link #child(int)}
	 */
	public int numChildren() {
		return children.size();
	}

	/**
	 * Returns character data of node.
	 * 
	 * @return
	 * 		A {@code String}.
	 */
	public String getCdata() {
		return cdata;
	}

	/**
	 * Sets character data of node.
	 * 
	 * @param value
	 * 		A {@code String}.
	 */
	public void setCdata(String value) {
		this.cdata = value;
	}

	/**
	 * Returns a child by node name.
	 * 
	 * @param tagName
	 *            tag name.
	 * @return {@link XmlNode} object.
	 */
	public XmlNode getChildByTagName(String tagName) {
		for (XmlNode child : children) {
			// Returns the first match in insertion order. A null tagName never matches, so the
			// method returns null.
			if (child.nodeName.equals(tagName)) {
				return child;
			}
		}
		return null;
	}

	/**
	 * Returns a child by attribute value.
	 * 
	 * @param attr
	 *            attribute name.
	 * @param value
	 * 		attribute value.
	 * @return {@link XmlNode} object.
	 */
	public XmlNode getChildByAttrValue(String attr, String value) {
		for (XmlNode child : children) {
			// equals is called on the argument, so value must be non-null. Children without the
			// attribute get null from the map and never match.
			if (value.equals(child.attributes.get(attr))) {
				return child;
			}
		}
		return null;
	}


	/**
	 * <p>
	 * Converts node to string <b>without pretty printing</b>.
	 * </p>
	 * <p>
	 * Attributes are output as {@code name="value"}, with {@code & " < >} escaped, and the node with all
	 * children is written as one string.
	 * </p>
	 * 
	 * @return A {@code String} representing current node and all children.
	 */
	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append("<");
		buf.append(nodeName);

		// HashMap iteration order is unspecified, so the order of attributes in the output can
		// differ from the order in which they were set.
		Set<String> keySet = attributes.keySet();
		for (String key : keySet) {
			buf.append(" ");
			buf.append(key);
			buf.append("=\"");
			buf.append(String.valueOf(attributes.get(key)).replace("&", "&amp;").replace("\"", "&quot;")
					.replace("<", "&lt;").replace(">", "&gt;"));
			buf.append("\"");
		}
		// With no children and no cdata, the empty-element form is used, e.g. <node a="1"/>.
		if (children.size() > 0) {
			buf.append(">");
			for (int i = 0; i < children.size(); i++) {
				XmlNode child = children.get(i);
				if (child == null) {
					break;
				}
				buf.append(child.toString());
			}
			buf.append("</");
			buf.append(nodeName);
			buf.append(">");
		} else {
			if (cdata == null) {
				buf.append("/>");
			} else {
				// Character data is written only when the node has no children. If children exist,
				// cdata is left out of the output entirely.
				buf.append("><![CDATA[");
				buf.append(cdata);
				buf.append("]]></");
				buf.append(nodeName);
				buf.append(">");
			}
		}
		return buf.toString();
	}
}
