/*
 * Checks that parsing, editing and serialising nodes keep prefixed tags, attribute order and
 * entity escapes, and that bad input gives null.
 */
package com.lanvebex.catjsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;
import java.util.Enumeration;

import org.junit.Test;

public class CATXMLNodeTest {

	/** Parse, remove a child while enumerating, serialise, parse again: tags keep their prefix, attributes their order. */
	@Test
	public void roundTrip() {
		CATXMLNode schema = CATXMLNode.createNode(new StringReader("<xs:schema xmlns:xs=\"urn:x\" b=\"1\" a=\"&lt;&quot;&amp;\">"
				+ "<xs:element name=\"A\"/>\n<xs:element name=\"AMeta\"/><xs:documentation>t &lt; u</xs:documentation></xs:schema>"));
		// Without children, the root prints self-closed with its attributes escaped again.
		assertEquals("<xs:schema xmlns:xs=\"urn:x\" b=\"1\" a=\"&lt;&quot;&amp;\"/>", schema.toString(false, ""));
		for (Enumeration e = schema.getChildren(); e.hasMoreElements();) {
			CATXMLNode child = (CATXMLNode) e.nextElement();
			if (child.getAttr("name", "").endsWith("Meta")) schema.removeNode(child);
		}
		String text = schema.toString(true, " ");
		// The given indent prefixes the root and each level adds two spaces; the whitespace text
		// between elements is not kept.
		assertEquals(" <xs:schema xmlns:xs=\"urn:x\" b=\"1\" a=\"&lt;&quot;&amp;\">\n   <xs:element name=\"A\"/>\n"
				+ "   <xs:documentation>t &lt; u</xs:documentation>\n </xs:schema>", text);
		CATXMLNode back = CATXMLNode.createNode(new StringReader(text));
		assertEquals(text, back.toString(true, " "));
		// Entities in attribute values come back decoded.
		assertEquals("<\"&", back.getAttr("a", null));
		assertEquals("xs:element", back.getFirstChild().getTag());
		// Text content is not a child node.
		assertNull(back.getFirstChild().getFirstChild());
	}

	@Test
	public void malformedGivesNull() {
		// A mismatched closing tag and empty input both give null.
		assertNull(CATXMLNode.createNode(new StringReader("<a><b></a>")));
		assertNull(CATXMLNode.createNode(new StringReader("")));
	}
}
