package com.lanvebex.catjsystem.catjsyreplica;

import java.util.Vector;

/**
 * Definition of one attribute of a replica class: its name, its type, whether it holds several
 * values, and its properties.
 */
public class AttributeDef {

	private String _name;

	private AttributeType _type;

	private boolean _multiValuated = false;

	// true when the target of a relationship is owned by the instance, false for a reference
	private boolean _compositionMode = true;

	private Vector _properties = new Vector();

	public AttributeDef(String name, AttributeType type) {
		_name = name;
		_type = type;
	}

	public String getName() {
		return _name;
	}

	public AttributeType getAttributeType() {
		return _type;
	}

	public Property[] getProperties() {
		// Returns a copy; changing the array does not change the definition.
		Property[] properties = new Property[_properties.size()];
		_properties.copyInto(properties);
		return properties;
	}

	public void setCompositionMode(boolean composition) {
		_compositionMode = composition;
	}

	public void addProperty(Property property) {
		_properties.addElement(property);
	}

	public boolean isMultiValuated() {
		return _multiValuated;
	}

	void setMultiValuated(boolean multiValuated) {
		_multiValuated = multiValuated;
	}

	/**
	 * The target class of a relationship: the first value of the "Tgts" field of the "Targets"
	 * property, or null.
	 */
	String getTarget() {
		// The first Targets property holding a non-empty String[] Tgts wins; fields with values of
		// other types are skipped.
		for (int i = 0; i < _properties.size(); i++) {
			Property property = (Property) _properties.elementAt(i);
			if (!property.getPropertyName().equals("Targets"))
				continue;
			PropertyField[] fields = property.getPropertyFields();
			for (int j = 0; j < fields.length; j++) {
				// Example: Tgts {"Order", "Item"} gives "Order".
				if (fields[j].getName().equals("Tgts") && fields[j].getValue() instanceof String[]
						&& ((String[]) fields[j].getValue()).length > 0)
					return ((String[]) fields[j].getValue())[0];
			}
		}
		return null;
	}
}
