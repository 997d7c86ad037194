package com.lanvebex.catjsystem.catjsyreplica;

import java.io.File;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A set of class definitions with their instances.
 * 
 * The classes are read from an XML schema: each named complexType, and each top-level element
 * with an inline complexType, is a class whose attributes are its elements and attributes.
 * 
 * The replica itself is written as:
 * 
 * <pre>
 * &lt;Replica name="..."&gt;
 * 	&lt;xs:schema ...&gt;the class definitions, as getXsd writes them&lt;/xs:schema&gt;
 * 	&lt;Instance class="..."&gt;
 * 		&lt;Value name="attribute"&gt;text&lt;/Value&gt;   one per value of the attribute
 * 	&lt;/Instance&gt;
 * &lt;/Replica&gt;
 * </pre>
 */
public class Replica {

	private static final String XSD_NS = "http://www.w3.org/2001/XMLSchema";

	/*
	 * Directories where schema files named without a path are searched, in order
	 */
	private static Vector _schemaLocation = new Vector();

	private String _name;

	private ClassDefSet _classes = new ClassDefSet();

	// While a schema is read: named simple types and top-level elements, by local name, of the
	// schema and of the schemas it includes or imports
	private Hashtable _simpleTypes;

	/**
	 * Both are null outside readSchema. typeOf and readAttribute read them, so they run only
	 * during a schema read.
	 */
	private Hashtable _elements;

	public Replica(String name) {
		_name = name;
	}

	public ClassDefSet getClasses() {
		return _classes;
	}

	/**
	 * Creates an empty class of the given name and adds it to the replica.
	 */
	public ClassDef createClassDef(String name) {
		ClassDef classDef = new ClassDef(name);
		_classes.add(classDef);
		return classDef;
	}

	/**
	 * Sets the directories, separated by ';', where schema files named without a path are
	 * searched: the file read by readFromXmlFile and the schemas it includes or imports.
	 */
	public static void setSchemaLocation(String path) {
		// The old list is replaced, not cleared. Empty segments are dropped: "a;;b" gives the two
		// directories a and b.
		_schemaLocation = new Vector();
		StringTokenizer tokens = new StringTokenizer(path, ";");
		while (tokens.hasMoreTokens()) {
			String dir = tokens.nextToken().trim();
			if (dir.length() > 0)
				_schemaLocation.addElement(dir);
		}
	}

	/**
	 * Reads a replica from an XML schema or from the XML that getXml writes. The argument is
	 * either that XML text itself or the name of the file that holds it; a file name without a
	 * path is searched in the schema location. A file read is named after its file name.
	 * 
	 * @throws IllegalArgumentException
	 *             when the file cannot be found or read
	 */
	public static Replica readFromXmlFile(String xmlFile) {
		try {
			// XML given as text has no base directory, so its includes are found only as given or
			// in the schema location.
			if (xmlFile.trim().startsWith("<"))
				return read(parse(new InputSource(new StringReader(xmlFile))), "Replica", null);

			File file = findFile(xmlFile, null);
			if (file == null)
				throw new IllegalArgumentException("File not found: " + xmlFile);
			String name = file.getName();
			// Only the last extension is dropped, and only when the dot is not first: "a.b.xsd"
			// gives "a.b", ".xsd" stays ".xsd".
			if (name.lastIndexOf('.') > 0)
				name = name.substring(0, name.lastIndexOf('.'));
			return read(parse(new InputSource(file.toURI().toString())), name, file.getParentFile());
		} catch (IllegalArgumentException e) {
			// Rethrown as it is, so the not-found message is not wrapped a second time.
			throw e;
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot read the replica " + xmlFile + ": " + e, e);
		}
	}

	/**
	 * Returns the XML schema that defines the classes of the replica: one complexType per class,
	 * one element per attribute. A relationship is typed by its target class.
	 */
	public String getXsd() {
		StringBuffer sb = new StringBuffer();
		writeSchema(sb, "");
		return sb.toString();
	}

	/**
	 * Returns the replica as XML: its instances, preceded by the schema of its classes when
	 * withSchema is true, and by the XML declaration when withHeader is true.
	 */
	public String getXml(boolean withSchema, boolean withHeader) {
		StringBuffer sb = new StringBuffer();
		if (withHeader)
			sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		sb.append("<Replica name=\"").append(escape(_name)).append("\">\n");
		if (withSchema)
			writeSchema(sb, "\t");
		for (int i = 0; i < _classes.getCount(); i++) {
			ClassDef classDef = _classes.getItem(i);
			AttributeDefList attributes = classDef.getAttributes();
			for (int j = 0; j < classDef.getInstances().getCount(); j++) {
				Instance instance = classDef.getInstances().getItem(j);
				sb.append("\t<Instance class=\"").append(escape(classDef.getName())).append("\">\n");
				for (int k = 0; k < attributes.getCount(); k++) {
					AttributeDef attribute = attributes.getItem(k);
					Object value = instance.getValue(attribute);
					// An attribute without a value writes no Value element, so it reads back as
					// null.
					if (value == null)
						continue;
					String[] texts;
					// A multi-valued attribute writes one Value element per string, all with the
					// same name. readInstance gathers them back into one array.
					if (attribute.isMultiValuated())
						texts = attribute.getAttributeType().getStringsFromObject(value);
					else
						texts = new String[] { attribute.getAttributeType().getStringFromObject(value) };
					for (int t = 0; t < texts.length; t++) {
						sb.append("\t\t<Value name=\"").append(escape(attribute.getName())).append("\">");
						sb.append(escape(texts[t])).append("</Value>\n");
					}
				}
				sb.append("\t</Instance>\n");
			}
		}
		sb.append("</Replica>\n");
		return sb.toString();
	}

	private void writeSchema(StringBuffer sb, String indent) {
		sb.append(indent).append("<xs:schema xmlns:xs=\"").append(XSD_NS).append("\">\n");
		for (int i = 0; i < _classes.getCount(); i++) {
			ClassDef classDef = _classes.getItem(i);
			sb.append(indent).append("\t<xs:complexType name=\"").append(escape(classDef.getName())).append("\">\n");
			sb.append(indent).append("\t\t<xs:sequence>\n");
			AttributeDefList attributes = classDef.getAttributes();
			for (int j = 0; j < attributes.getCount(); j++) {
				AttributeDef attribute = attributes.getItem(j);
				String type = attribute.getAttributeType().getXsdType();
				// The target class name is unprefixed, so typeOf reads it back as a relationship
				// to that class, not as an XSD type.
				if (attribute.getAttributeType() == AttributeType.Relationship && attribute.getTarget() != null)
					type = attribute.getTarget();
				sb.append(indent).append("\t\t\t<xs:element name=\"").append(escape(attribute.getName()));
				sb.append("\" type=\"").append(escape(type)).append("\"");
				if (attribute.isMultiValuated())
					sb.append(" maxOccurs=\"unbounded\"");
				sb.append("/>\n");
			}
			sb.append(indent).append("\t\t</xs:sequence>\n");
			sb.append(indent).append("\t</xs:complexType>\n");
		}
		sb.append(indent).append("</xs:schema>\n");
	}

	/**
	 * Apostrophes are kept, since every attribute here is written in double quotes.
	 */
	private static String escape(String text) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '&')
				sb.append("&amp;");
			else if (c == '<')
				sb.append("&lt;");
			else if (c == '>')
				sb.append("&gt;");
			else if (c == '"')
				sb.append("&quot;");
			else
				sb.append(c);
		}
		return sb.toString();
	}

	private static Element parse(InputSource source) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Without namespace awareness, getNamespaceURI and getLocalName return null, and isXsd
		// would match nothing.
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(source).getDocumentElement();
	}

	/**
	 * Finds a schema file: as given when it exists, else in dir, else in the schema location.
	 */
	private static File findFile(String name, File dir) {
		File file = new File(name);
		// An existing path is taken first, relative to the working directory. An absolute path
		// that is not a file is not searched further.
		if (file.isFile())
			return file;
		if (file.isAbsolute())
			return null;
		if (dir != null && new File(dir, name).isFile())
			return new File(dir, name);
		for (int i = 0; i < _schemaLocation.size(); i++) {
			file = new File((String) _schemaLocation.elementAt(i), name);
			if (file.isFile())
				return file;
		}
		return null;
	}

	private static Replica read(Element root, String name, File dir) throws Exception {
		Replica replica = new Replica(name);
		if (isXsd(root, "schema")) {
			replica.readSchema(root, dir);
			return replica;
		}
		// An empty or missing name attribute keeps the name given by the caller.
		if (root.getAttribute("name").length() > 0)
			replica._name = root.getAttribute("name");
		for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling()) {
			// Children are read in document order, so a schema must come before the instances of
			// its classes.
			if (isXsd(child, "schema"))
				replica.readSchema((Element) child, dir);
			else if (child instanceof Element && child.getLocalName().equals("Instance"))
				replica.readInstance((Element) child);
		}
		return replica;
	}

	private void readInstance(Element element) {
		// An instance of an unknown class is dropped, as is a Value element whose attribute is
		// unknown.
		ClassDef classDef = _classes.getItem(element.getAttribute("class"));
		if (classDef == null)
			return;
		Instance instance = classDef.createInstance();
		Hashtable multiValues = new Hashtable();
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (!(child instanceof Element) || !child.getLocalName().equals("Value"))
				continue;
			AttributeDef attribute = classDef.getAttributes().getItem(((Element) child).getAttribute("name"));
			if (attribute == null)
				continue;
			Object value = attribute.getAttributeType().getObjectFromString(child.getTextContent());
			if (!attribute.isMultiValuated()) {
				// When a single-valued attribute appears more than once, the last Value wins.
				instance.setValue(attribute, value);
				continue;
			}
			Vector values = (Vector) multiValues.get(attribute);
			if (values == null) {
				values = new Vector();
				multiValues.put(attribute, values);
			}
			values.addElement(value);
		}
		// Set after the loop as arrays in document order: three Value elements for one attribute
		// give a three-element array.
		Enumeration attributes = multiValues.keys();
		while (attributes.hasMoreElements()) {
			AttributeDef attribute = (AttributeDef) attributes.nextElement();
			instance.setValue(attribute, ((Vector) multiValues.get(attribute)).toArray());
		}
	}

	private void readSchema(Element schema, File dir) throws Exception {
		_simpleTypes = new Hashtable();
		_elements = new Hashtable();
		// Each schema read starts with an empty seen list. Classes from several schemas accumulate
		// in one replica.
		collectTypes(schema, dir, new Vector());
		for (Node child = schema.getFirstChild(); child != null; child = child.getNextSibling()) {
			Element element = child instanceof Element ? (Element) child : null;
			// A top-level complexType without a name is skipped.
			if (isXsd(child, "complexType") && element.getAttribute("name").length() > 0) {
				readClass(element.getAttribute("name"), element);
			} else if (isXsd(child, "element")) {
				// Only an inline complexType makes a class. A top-level element with a type
				// attribute does not.
				Element type = firstXsdChild(element, "complexType");
				if (type != null)
					readClass(element.getAttribute("name"), type);
			}
		}
		_simpleTypes = null;
		_elements = null;
	}

	/**
	 * Records the simple types and top-level elements of a schema and of the schemas it includes
	 * or imports; seen holds the files already read.
	 */
	private void collectTypes(Element schema, File dir, Vector seen) throws Exception {
		for (Node child = schema.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (isXsd(child, "simpleType")) {
				// A later declaration of the same name replaces an earlier one, including one from
				// an included file.
				_simpleTypes.put(((Element) child).getAttribute("name"), child);
			} else if (isXsd(child, "element")) {
				_elements.put(((Element) child).getAttribute("name"), child);
			} else if (isXsd(child, "include") || isXsd(child, "import")) {
				String location = ((Element) child).getAttribute("schemaLocation");
				// An include or import without schemaLocation, or whose file is not found, is
				// skipped.
				File file = location.length() > 0 ? findFile(location, dir) : null;
				// Files are keyed by absolute path, so a file included twice, or in a cycle, is
				// read only once.
				if (file != null && !seen.contains(file.getAbsolutePath())) {
					seen.addElement(file.getAbsolutePath());
					collectTypes(parse(new InputSource(file.toURI().toString())), file.getParentFile(), seen);
				}
			}
		}
	}

	private void readClass(String name, Element complexType) {
		ClassDef classDef = createClassDef(name);
		readAttributes(classDef, complexType);
	}

	/**
	 * Adds an attribute for each element and attribute declared in the content of a complexType
	 * (sequence, choice, all, extension ...), without going into the declarations themselves.
	 */
	private void readAttributes(ClassDef classDef, Element parent) {
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			// The base type of an extension is not followed, so inherited elements are not added
			// as attributes.
			if (isXsd(child, "element") || isXsd(child, "attribute"))
				readAttribute(classDef, (Element) child);
			else if (child instanceof Element)
				readAttributes(classDef, (Element) child);
		}
	}

	private void readAttribute(ClassDef classDef, Element declaration) {
		String name = declaration.getAttribute("name");
		Element typed = declaration;
		if (name.length() == 0) {
			// A reference to a top-level element takes its name and type
			String ref = declaration.getAttribute("ref");
			// ref="p:item" gives the name "item"; a ref without a colon is used whole. A ref to an
			// unknown element types the reference itself, which becomes a relationship without a
			// target.
			name = ref.substring(ref.indexOf(':') + 1);
			if (_elements.get(name) != null)
				typed = (Element) _elements.get(name);
		}
		String[] target = new String[1];
		AttributeDef attribute = new AttributeDef(name, typeOf(typed, target));
		String maxOccurs = declaration.getAttribute("maxOccurs");
		// "unbounded", or a number above 1, makes the attribute multi-valued; "1" or an absent
		// value does not. Any other text throws NumberFormatException, which readFromXmlFile
		// reports as IllegalArgumentException.
		attribute.setMultiValuated(maxOccurs.equals("unbounded")
				|| (maxOccurs.length() > 0 && Integer.parseInt(maxOccurs) > 1));
		// The target class name goes into a Targets property with one Tgts field, an array that
		// holds that single name.
		if (target[0] != null) {
			Property targets = new Property("Targets");
			PropertyField field = new PropertyField("Tgts", ValueType.String, true);
			field.setValue(new String[] { target[0] });
			targets.addField(field);
			attribute.addProperty(targets);
		}
		classDef.getAttributes().add(attribute);
	}

	/**
	 * The attribute type of a declaration: from its type, or from the base of its inline simple
	 * type. Complex content is a relationship; target[0] gets the name of a target class.
	 */
	private AttributeType typeOf(Element declaration, String[] target) {
		String type = declaration.getAttribute("type");
		Element context = declaration;
		if (type.length() == 0) {
			// Searches all descendants. A complexType anywhere inside makes a relationship with no
			// target, even when a restriction is present.
			NodeList restrictions = declaration.getElementsByTagNameNS(XSD_NS, "restriction");
			if (restrictions.getLength() == 0
					|| declaration.getElementsByTagNameNS(XSD_NS, "complexType").getLength() > 0)
				return AttributeType.Relationship;
			context = (Element) restrictions.item(0);
			type = context.getAttribute("base");
		}
		int colon = type.indexOf(':');
		String local = type.substring(colon + 1);
		// The prefix is resolved where the type is written, so any prefix bound to the XSD
		// namespace works. An unprefixed name uses the default namespace.
		if (XSD_NS.equals(context.lookupNamespaceURI(colon < 0 ? null : type.substring(0, colon))))
			return AttributeType.fromXsdType(local);
		if (_simpleTypes.get(local) != null)
			return typeOf((Element) _simpleTypes.get(local), target);
		// Any other name, such as a complexType, is the target class, without its prefix.
		target[0] = local;
		return AttributeType.Relationship;
	}

	private static boolean isXsd(Node node, String localName) {
		return node instanceof Element && XSD_NS.equals(node.getNamespaceURI())
				&& localName.equals(node.getLocalName());
	}

	private static Element firstXsdChild(Element parent, String localName) {
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (isXsd(child, localName))
				return (Element) child;
		}
		return null;
	}
}
