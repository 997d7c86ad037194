package com.lanvebex.catjsystem.catjsyreplica;

import java.util.Vector;

/**
 * The classes of a replica, in their order.
 */
public class ClassDefSet {

	private Vector _items = new Vector();

	public int getCount() {
		return _items.size();
	}

	public ClassDef getItem(int index) {
		return (ClassDef) _items.elementAt(index);
	}

	/**
	 * The class of the given name, or null when there is none.
	 */
	public ClassDef getItem(String name) {
		// Searched in insertion order. When names repeat, the first class added wins, and a null
		// name matches none.
		for (int i = 0; i < _items.size(); i++) {
			if (getItem(i).getName().equals(name))
				return getItem(i);
		}
		return null;
	}

	void add(ClassDef classDef) {
		_items.addElement(classDef);
	}
}
