package com.lanvebex.catjsystem.catjsyreplica;

/**
 * Type of the value of a property field. The constants are unique and compared with ==.
 */
public class ValueType {

	public static final ValueType String = new ValueType();

	public static final ValueType Boolean = new ValueType();

	/**
	 * Private, so only these two constants exist and == comparison holds.
	 */
	private ValueType() {
	}
}
