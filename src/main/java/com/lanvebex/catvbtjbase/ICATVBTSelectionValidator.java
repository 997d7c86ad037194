/*
 * Declares one check over a selection Vector, paired with an Eclipse IStatus; it returns nothing.
 */
package com.lanvebex.catvbtjbase;

import java.util.Vector;

import org.eclipse.core.runtime.IStatus;

public interface ICATVBTSelectionValidator {

	public void isValid(Vector selection, IStatus status);
}
