/*
 * Passes the Combo whose selection changed to the owning dialog's comboSelected; adding this
 * listener to anything but a Combo would throw ClassCastException on the cast.
 */
package com.lanvebex.catvbtjbase;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;

final class CATBLUIDefineDataTypeDialog$14 extends SelectionAdapter {

	private final CATBLUIDefineDataTypeDialog dialog;

	CATBLUIDefineDataTypeDialog$14(CATBLUIDefineDataTypeDialog dialog) {
		super();
		this.dialog = dialog;
	}

	public void widgetSelected(SelectionEvent selectionEvent) {
		dialog.comboSelected((Combo) selectionEvent.getSource());
	}

}
