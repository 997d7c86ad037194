package com.lanvebex.catjsystem.catjsyreplica;

/**
 * A named value of a property. A multi-valued field holds an array.
 */
public class PropertyField {

	private String _name;

	private ValueType _type;

	private boolean _multiValued;

	/**
	 * Null until setValue. A multi-valued field, such as Tgts in Replica, gets an array.
	 */
	private Object _value = null;

	public PropertyField(String name, ValueType type, boolean multiValued) {
		_name = name;
		_type = type;
		_multiValued = multiValued;
	}

	public String getName() {
		return _name;
	}

	public Object getValue() {
		return _value;
	}

	public void setValue(Object value) {
		_value = value;
	}
}
