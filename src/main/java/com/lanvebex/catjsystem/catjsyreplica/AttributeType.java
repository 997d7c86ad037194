package com.lanvebex.catjsystem.catjsyreplica;

import java.text.SimpleDateFormat;
import java.util.Base64;

/**
 * Type of a replica attribute. The constants are unique, so types are compared with ==.
 * The constant names hide the java.lang classes of the same name inside this class.
 */
public class AttributeType {

	/**
	 * These names hide java.lang.String and the others, so the code below names the java.lang
	 * classes in full.
	 */
	public static final AttributeType String = new AttributeType("String", "xs:string");
	public static final AttributeType Integer = new AttributeType("Integer", "xs:int");
	public static final AttributeType Double = new AttributeType("Double", "xs:double");
	public static final AttributeType Float = new AttributeType("Float", "xs:float");
	public static final AttributeType Short = new AttributeType("Short", "xs:short");
	public static final AttributeType Boolean = new AttributeType("Boolean", "xs:boolean");
	public static final AttributeType Date = new AttributeType("Date", "xs:dateTime");
	public static final AttributeType Binary = new AttributeType("Binary", "xs:base64Binary");
	// A relationship is written with the name of its target class as XSD type
	public static final AttributeType Relationship = new AttributeType("Relationship", "xs:anyType");

	// Text form of Date values, the one of xs:dateTime
	private static final java.lang.String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

	private java.lang.String _name;

	private java.lang.String _xsdType;

	/**
	 * Private, so only these constants exist and == comparison holds.
	 */
	private AttributeType(java.lang.String name, java.lang.String xsdType) {
		_name = name;
		_xsdType = xsdType;
	}

	public java.lang.String getName() {
		return _name;
	}

	/**
	 * The XML schema type written for this attribute type
	 */
	java.lang.String getXsdType() {
		return _xsdType;
	}

	/**
	 * Returns the attribute type of a built-in XML schema type, given by its local name.
	 * Schema types with no matching attribute type are text.
	 */
	static AttributeType fromXsdType(java.lang.String localName) {
		// long maps to Integer, so a value outside the int range fails to parse and gives null.
		// Example: "3000000000".
		if (localName.equals("int") || localName.equals("integer") || localName.equals("long"))
			return Integer;
		if (localName.equals("short") || localName.equals("byte"))
			return Short;
		if (localName.equals("float"))
			return Float;
		if (localName.equals("double") || localName.equals("decimal"))
			return Double;
		if (localName.equals("boolean"))
			return Boolean;
		if (localName.equals("dateTime") || localName.equals("date"))
			return Date;
		if (localName.equals("base64Binary") || localName.equals("hexBinary"))
			return Binary;
		// anyType marks a relationship; any other unknown type falls back to String.
		if (localName.equals("anyType"))
			return Relationship;
		return String;
	}

	/**
	 * Turns a text into a value of this type. An empty text, or one that is not a value of this
	 * type, gives null.
	 */
	public Object getObjectFromString(java.lang.String text) {
		// These types return the text unchanged: null, empty and untrimmed text included.
		if (this == String || this == Relationship)
			return text;
		if (text == null || text.trim().length() == 0)
			return null;
		text = text.trim();
		try {
			if (this == Integer)
				return java.lang.Integer.valueOf(text);
			if (this == Double)
				return java.lang.Double.valueOf(text);
			if (this == Float)
				return java.lang.Float.valueOf(text);
			if (this == Short)
				return java.lang.Short.valueOf(text);
			// Never fails: anything other than "true", in any case, gives false. Example: "yes"
			// gives false.
			if (this == Boolean)
				return java.lang.Boolean.valueOf(text);
			// A new format each time, because SimpleDateFormat is not thread-safe. Dates are
			// parsed and written in the JVM's default time zone, and trailing text after the
			// seconds is ignored on parse.
			if (this == Date)
				return new SimpleDateFormat(DATE_FORMAT).parse(text);
			// Only Binary remains here. Invalid Base64 throws IllegalArgumentException and gives
			// null.
			return Base64.getDecoder().decode(text);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Text of a single value; null gives an empty text.
	 */
	public java.lang.String getStringFromObject(Object value) {
		if (value == null)
			return "";
		// Dates are written in DATE_FORMAT, without zone or fraction, so the milliseconds are
		// lost.
		if (value instanceof java.util.Date)
			return new SimpleDateFormat(DATE_FORMAT).format((java.util.Date) value);
		if (value instanceof byte[])
			return Base64.getEncoder().encodeToString((byte[]) value);
		// Other values use toString. Example: Double 1.0 gives "1.0".
		return value.toString();
	}

	/**
	 * Texts of a multi-valued value, held as an array; null gives no text.
	 */
	public java.lang.String[] getStringsFromObject(Object value) {
		if (value == null)
			return new java.lang.String[0];
		// A primitive array such as byte[] is not an Object[], so it gives a single text, one
		// Base64 string for Binary.
		if (!(value instanceof Object[]))
			return new java.lang.String[] { getStringFromObject(value) };
		Object[] values = (Object[]) value;
		java.lang.String[] texts = new java.lang.String[values.length];
		for (int i = 0; i < values.length; i++)
			texts[i] = getStringFromObject(values[i]);
		return texts;
	}
}
