package com.lanvebex.catjsystem.catjsyreplica;

/**
 * A class of a replica: its attribute definitions and its instances.
 */
public class ClassDef {

	/**
	 * Set once by the constructor, so a class keeps its name; ClassDefSet.getItem(String) finds
	 * classes by it.
	 */
	private String _name;

	private AttributeDefList _attributes = new AttributeDefList();

	private InstanceSet _instances = new InstanceSet();

	ClassDef(String name) {
		_name = name;
	}

	public String getName() {
		return _name;
	}

	public AttributeDefList getAttributes() {
		return _attributes;
	}

	public InstanceSet getInstances() {
		return _instances;
	}

	/**
	 * Creates a new instance of this class, with no value set, and adds it to the instances.
	 */
	public Instance createInstance() {
		// The instance is added before it is returned, so getInstances already counts it.
		Instance instance = new Instance(this);
		_instances.add(instance);
		return instance;
	}
}
