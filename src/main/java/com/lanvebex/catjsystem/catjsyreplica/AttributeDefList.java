package com.lanvebex.catjsystem.catjsyreplica;

import java.util.Vector;

/**
 * The attribute definitions of a class, in their order.
 */
public class AttributeDefList {

	private Vector _items = new Vector();

	public int getCount() {
		return _items.size();
	}

	public AttributeDef getItem(int index) {
		// Throws ArrayIndexOutOfBoundsException for an index outside 0 to getCount() - 1.
		return (AttributeDef) _items.elementAt(index);
	}

	/**
	 * The attribute of the given name, or null
	 */
	AttributeDef getItem(String name) {
		// If names repeat, the first one wins.
		for (int i = 0; i < _items.size(); i++) {
			if (getItem(i).getName().equals(name))
				return getItem(i);
		}
		return null;
	}

	/**
	 * Duplicate names are not rejected.
	 */
	public void add(AttributeDef attribute) {
		_items.addElement(attribute);
	}
}
