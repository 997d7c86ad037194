/*
 * Sends any Control that gets keyboard focus to the owning dialog's forceVisibility; the source
 * cast fails with ClassCastException if registered on a non-Control.
 */
package com.lanvebex.catvbtjbase;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Control;

final class CATBLUIDefineDataTypeDialog$12 extends FocusAdapter {

	private final CATBLUIDefineDataTypeDialog dialog;

	CATBLUIDefineDataTypeDialog$12(CATBLUIDefineDataTypeDialog dialog) {
		super();
		this.dialog = dialog;
	}

	public void focusGained(FocusEvent focusEvent) {
		dialog.forceVisibility((Control) focusEvent.getSource());
	}

}
