package com.lanvebex.catjsystem;

import java.io.Reader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * One XML element: its tag (with its namespace prefix, as written), its attributes in document
 * order, its child elements and its text.
 */
public class CATXMLNode {

	private String _tag;
	private Vector _attrNames = new Vector();
	/**
	 * Values are kept by name, while _attrNames keeps the order in which the names were first set.
	 */
	private Hashtable _attrs = new Hashtable();
	private Vector _children = new Vector();
	/**
	 * Holds all character data directly inside the element, text between children included, joined
	 * and then trimmed.
	 */
	private String _text = "";

	public CATXMLNode(String tag) {
		_tag = tag;
	}

	/**
	 * Parses a whole document and returns its root element, or null when the text is not
	 * well-formed XML or cannot be read. Attributes keep their document order.
	 */
	public static CATXMLNode createNode(Reader reader) {
		final Vector stack = new Vector();
		// An array, so the anonymous handler can hand the root back.
		final CATXMLNode[] root = new CATXMLNode[1];
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(reader), new DefaultHandler() {
				public void startElement(String uri, String localName, String qName, Attributes attrs) {
					// qName keeps the prefix as written; no namespace handling is applied.
					CATXMLNode node = new CATXMLNode(qName);
					for (int i = 0; i < attrs.getLength(); i++) {
						node.setAttr(attrs.getQName(i), attrs.getValue(i));
					}
					if (stack.isEmpty()) root[0] = node;
					else ((CATXMLNode) stack.lastElement())._children.addElement(node);
					stack.addElement(node);
				}

				// A text run may come in several chunks, so chunks are appended rather than
				// assigned.
				public void characters(char[] ch, int start, int length) {
					((CATXMLNode) stack.lastElement())._text += new String(ch, start, length);
				}

				public void endElement(String uri, String localName, String qName) {
					CATXMLNode node = (CATXMLNode) stack.remove(stack.size() - 1);
					// Layout whitespace between elements is not kept.
					node._text = node._text.trim();
				}
			});
			return root[0];
		} catch (Exception e) {
			return null;
		}
	}

	public String getTag() {
		return _tag;
	}

	public String getAttr(String name, String defaultValue) {
		String value = (String) _attrs.get(name);
		return value == null ? defaultValue : value;
	}

	public void setAttr(String name, String value) {
		// Setting an existing attribute again keeps its original position.
		if (!_attrs.containsKey(name)) _attrNames.addElement(name);
		_attrs.put(name, value);
	}

	public Enumeration getAttributeNames() {
		return _attrNames.elements();
	}

	/**
	 * Enumerates a copy of the child list, so a child can be removed while its parent's children
	 * are enumerated.
	 */
	public Enumeration getChildren() {
		// The copy is shallow; the children themselves are shared.
		return ((Vector) _children.clone()).elements();
	}

	public CATXMLNode getFirstChild() {
		return _children.isEmpty() ? null : (CATXMLNode) _children.firstElement();
	}

	/**
	 * There is no parent link or check, so the same node can sit under two parents.
	 */
	public void addNode(CATXMLNode child) {
		_children.addElement(child);
	}

	public void removeNode(CATXMLNode child) {
		_children.removeElement(child);
	}

	/**
	 * Serializes the element. Without children (or when withChildren is false) and without text
	 * it is written self-closing, "<tag a="v"/>". Each line starts with indent, and each level of
	 * children is indented by two more spaces. No line break follows the last line.
	 */
	public String toString(boolean withChildren, String indent) {
		StringBuffer buf = new StringBuffer(indent);
		buf.append('<').append(_tag);
		for (Enumeration e = _attrNames.elements(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			buf.append(' ').append(name).append("=\"").append(escape((String) _attrs.get(name), true)).append('"');
		}
		boolean children = withChildren && !_children.isEmpty();
		// When writing without children, the text is dropped as well.
		if (!children && (!withChildren || _text.length() == 0)) {
			return buf.append("/>").toString();
		}
		// Text is written right after the opening tag, before any children. Example: a with text
		// "t" and child b gives "<a>t", "  <b/>", "</a>" on three lines.
		buf.append('>').append(escape(_text, false));
		if (children) {
			for (Enumeration e = _children.elements(); e.hasMoreElements();) {
				buf.append('\n').append(((CATXMLNode) e.nextElement()).toString(true, indent + "  "));
			}
			buf.append('\n').append(indent);
		}
		return buf.append("</").append(_tag).append('>').toString();
	}

	/**
	 * Quotes are escaped only inside attributes, because attribute values are written in double
	 * quotes.
	 */
	private static String escape(String s, boolean inAttribute) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '&') buf.append("&amp;");
			else if (c == '<') buf.append("&lt;");
			else if (c == '>') buf.append("&gt;");
			else if (c == '"' && inAttribute) buf.append("&quot;");
			else buf.append(c);
		}
		return buf.toString();
	}
}
