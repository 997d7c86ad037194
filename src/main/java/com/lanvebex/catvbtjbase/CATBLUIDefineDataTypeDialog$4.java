/*
 * Calls the owning dialog's initDataTypeEditor on every selection; since the event is unused, the
 * same behaviour applies whichever widget it is registered on.
 */
package com.lanvebex.catvbtjbase;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class CATBLUIDefineDataTypeDialog$4 extends SelectionAdapter {

	private final CATBLUIDefineDataTypeDialog dialog;

	CATBLUIDefineDataTypeDialog$4(CATBLUIDefineDataTypeDialog dialog) {
		super();
		this.dialog = dialog;
	}

	public void widgetSelected(SelectionEvent selectionEvent) {
		dialog.initDataTypeEditor();
	}

}
