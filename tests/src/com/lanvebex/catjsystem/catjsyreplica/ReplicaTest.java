/*
 * Checks how Replica reads XSD schemas into classes and attributes, and how it writes instances
 * back as XML. One test builds a replica from inline XSD text, sets values on an instance and
 * reads getXml's output back to compare types and values. The other writes XSD files to a temp
 * directory and resolves a bare file name through Replica.setSchemaLocation. ReplicaEditorTest
 * also uses the XS prefix and the write helper.
 */
package com.lanvebex.catjsystem.catjsyreplica;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ReplicaTest {

	/**
	 * Only the opening schema tag; each caller appends its own types and the closing tag.
	 */
	static final String XS = "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">";

	/** Classes read from XSD text, instances written by getXml and read back. */
	@Test
	public void xmlRoundTrip() {
		// Here readFromXmlFile is given XSD text, not a file name, and owner's non-built-in type
		// Person makes it a Relationship attribute.
		Replica r = Replica.readFromXmlFile(XS + "<xs:complexType name=\"Part\"><xs:sequence>"
				+ "<xs:element name=\"id\" type=\"xs:int\"/>"
				+ "<xs:element name=\"tags\" type=\"xs:string\" maxOccurs=\"unbounded\"/>"
				+ "<xs:element name=\"owner\" type=\"Person\"/></xs:sequence></xs:complexType></xs:schema>");
		ClassDef part = r.getClasses().getItem("Part");
		Instance i = part.createInstance();
		// getObjectFromString turns "7" into the object stored for the int attribute.
		i.setValue(part.getAttributes().getItem(0), AttributeType.Integer.getObjectFromString("7"));
		// The multi-valued attribute takes an Object array; the second string holds characters
		// that XML must escape, so the round trip tests escaping.
		i.setValue(part.getAttributes().getItem(1), new Object[] { "a", "<&\"" });

		// Reading getXml's output back gives both the class definitions and the instance, as the
		// assertions below require.
		ClassDef back = Replica.readFromXmlFile(r.getXml(true, false)).getClasses().getItem("Part");
		AttributeDefList atts = back.getAttributes();
		assertEquals(3, atts.getCount());
		assertSame(AttributeType.Integer, atts.getItem(0).getAttributeType());
		assertSame(AttributeType.String, atts.getItem(1).getAttributeType());
		assertTrue(atts.getItem(1).isMultiValuated());
		assertSame(AttributeType.Relationship, atts.getItem(2).getAttributeType());
		// The relationship's first property is Targets, and its first field holds a String array
		// of target type names.
		Property targets = atts.getItem(2).getProperties()[0];
		assertEquals("Targets", targets.getPropertyName());
		assertArrayEquals(new String[] { "Person" }, (String[]) targets.getPropertyFields()[0].getValue());
		Instance b = back.getInstances().getItem(0);
		assertEquals(Integer.valueOf(7), b.getValue(atts.getItem(0)));
		assertArrayEquals(new Object[] { "a", "<&\"" }, (Object[]) b.getValue(atts.getItem(1)));
	}

	/** A file named without path is found through the schema location, as is the schema it includes; a broken file fails. */
	@Test
	public void xsdFileThroughSchemaLocation() throws Exception {
		File xsd = Files.createTempDirectory("xsd").toFile();
		File modeler = new File(xsd, "ModelerObject");
		modeler.mkdir();
		write(new File(xsd, "Common.xsd"), XS + "<xs:simpleType name=\"Label\"><xs:restriction base=\"xs:token\"/></xs:simpleType>"
				+ "<xs:element name=\"weight\" type=\"xs:double\"/></xs:schema>");
		write(new File(modeler, "Part.xsd"), XS + "<xs:include schemaLocation=\"Common.xsd\"/>"
				+ "<xs:complexType name=\"Part\"><xs:sequence><xs:element name=\"label\" type=\"Label\"/>"
				+ "<xs:element ref=\"weight\"/></xs:sequence><xs:attribute name=\"done\" type=\"xs:boolean\"/></xs:complexType>"
				+ "<xs:element name=\"Person\"><xs:complexType><xs:all><xs:element name=\"age\" type=\"xs:int\"/></xs:all></xs:complexType></xs:element></xs:schema>");
		write(new File(modeler, "Bad.xsd"), XS + "<xs:complexType");
		// The location is a list of directories, each ending in a separator and followed by ";",
		// so both xsd and ModelerObject are searched.
		Replica.setSchemaLocation(xsd + File.separator + ";" + modeler + File.separator + ";");

		// Part.xsd is found in ModelerObject and its include in xsd; the count of 2 covers Part
		// and the Person element only.
		ClassDefSet classes = Replica.readFromXmlFile("Part.xsd").getClasses();
		assertEquals(2, classes.getCount());
		AttributeDefList part = classes.getItem("Part").getAttributes();
		assertEquals("weight", part.getItem(1).getName());
		// Label resolves through its xs:token restriction to String, the ref to weight gives a
		// Double attribute named weight, and the xs:attribute done comes after the elements as
		// Boolean.
		assertSame(AttributeType.String, part.getItem(0).getAttributeType());
		assertSame(AttributeType.Double, part.getItem(1).getAttributeType());
		assertSame(AttributeType.Boolean, part.getItem(2).getAttributeType());
		assertSame(AttributeType.Integer, classes.getItem("Person").getAttributes().getItem(0).getAttributeType());
		try {
			// Bad.xsd is not well-formed; any RuntimeException passes.
			Replica.readFromXmlFile("Bad.xsd");
			fail();
		} catch (RuntimeException expected) {
		}
	}

	/**
	 * Creates missing parent directories, then writes the text as UTF-8, replacing any existing
	 * content.
	 */
	static void write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
	}
}
