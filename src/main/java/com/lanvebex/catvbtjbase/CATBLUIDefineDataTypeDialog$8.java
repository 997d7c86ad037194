/*
 * Each selection calls the owning dialog's performDeleteRow, which takes no arguments, so the
 * dialog alone decides which row is removed.
 */
package com.lanvebex.catvbtjbase;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class CATBLUIDefineDataTypeDialog$8 extends SelectionAdapter {

	private final CATBLUIDefineDataTypeDialog dialog;

	CATBLUIDefineDataTypeDialog$8(CATBLUIDefineDataTypeDialog dialog) {
		super();
		this.dialog = dialog;
	}

	public void widgetSelected(SelectionEvent selectionEvent) {
		dialog.performDeleteRow();
	}

}
