package com.lanvebex.catjsystem.catjsyreplica;

import java.util.Hashtable;

/**
 * An instance of a replica class: one value per attribute definition. A multi-valued attribute
 * holds an array.
 */
public class Instance {

	private ClassDef _classDef;

	private Hashtable _values = new Hashtable();

	Instance(ClassDef classDef) {
		_classDef = classDef;
	}

	public ClassDef getClassDef() {
		return _classDef;
	}

	/**
	 * Sets the value of an attribute; null removes it.
	 */
	public void setValue(AttributeDef attribute, Object value) {
		// A Hashtable holds no null values, so null is stored as absence. getValue returns null
		// both for a removed value and for one never set.
		if (value == null)
			_values.remove(attribute);
		else
			_values.put(attribute, value);
	}

	/**
	 * The value of an attribute, or null when it has none.
	 */
	public Object getValue(AttributeDef attribute) {
		return _values.get(attribute);
	}
}
