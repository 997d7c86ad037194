package com.lanvebex.catjsystem.catjsyreplica;

import java.util.Vector;

/**
 * The instances of a class, in their order of creation.
 */
public class InstanceSet {

	private Vector _items = new Vector();

	public int getCount() {
		return _items.size();
	}

	public Instance getItem(int index) {
		return (Instance) _items.elementAt(index);
	}

	/**
	 * Package-private, so code outside the package adds instances through ClassDef.createInstance.
	 */
	void add(Instance instance) {
		_items.addElement(instance);
	}
}
