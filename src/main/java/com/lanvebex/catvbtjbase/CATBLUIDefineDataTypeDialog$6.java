/*
 * Each selection runs the owning dialog's fillPackagesFromFwAndModule with no arguments, so the
 * dialog works out what to fill from its own state.
 */
package com.lanvebex.catvbtjbase;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class CATBLUIDefineDataTypeDialog$6 extends SelectionAdapter {

	private final CATBLUIDefineDataTypeDialog dialog;

	CATBLUIDefineDataTypeDialog$6(CATBLUIDefineDataTypeDialog dialog) {
		super();
		this.dialog = dialog;
	}

	public void widgetSelected(SelectionEvent selectionEvent) {
		dialog.fillPackagesFromFwAndModule();
	}

}
