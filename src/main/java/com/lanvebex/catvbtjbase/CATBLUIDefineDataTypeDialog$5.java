/*
 * Calls the owning dialog's fillModulesFromFw whenever the watched widget is selected; the event
 * is not read, so its source may be any widget.
 */
package com.lanvebex.catvbtjbase;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class CATBLUIDefineDataTypeDialog$5 extends SelectionAdapter {

	private final CATBLUIDefineDataTypeDialog dialog;

	CATBLUIDefineDataTypeDialog$5(CATBLUIDefineDataTypeDialog dialog) {
		super();
		this.dialog = dialog;
	}

	public void widgetSelected(SelectionEvent selectionEvent) {
		dialog.fillModulesFromFw();
	}

}
