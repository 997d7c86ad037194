package com.lanvebex.catjsystem.catjsyreplica;

import java.util.Vector;

/**
 * A named group of fields attached to an attribute definition, such as the "Targets" of a
 * relationship.
 */
public class Property {

	private String _name;

	private Vector _fields = new Vector();

	public Property(String name) {
		_name = name;
	}

	public String getPropertyName() {
		return _name;
	}

	public PropertyField[] getPropertyFields() {
		// The array is a copy, so changing its elements does not change the fields of the
		// property.
		PropertyField[] fields = new PropertyField[_fields.size()];
		_fields.copyInto(fields);
		return fields;
	}

	public void addField(PropertyField field) {
		_fields.addElement(field);
	}
}
