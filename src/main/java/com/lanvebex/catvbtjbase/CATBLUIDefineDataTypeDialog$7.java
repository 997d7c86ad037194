/*
 * On selection, asks the owning dialog's performAddRow to add a row, passing empty strings for
 * both text arguments, AttributeType.String as type, and true.
 */
package com.lanvebex.catvbtjbase;

import com.lanvebex.catjsystem.catjsyreplica.AttributeType;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class CATBLUIDefineDataTypeDialog$7 extends SelectionAdapter {

	private final CATBLUIDefineDataTypeDialog dialog;

	CATBLUIDefineDataTypeDialog$7(CATBLUIDefineDataTypeDialog dialog) {
		super();
		this.dialog = dialog;
	}

	public void widgetSelected(SelectionEvent selectionEvent) {
		dialog.performAddRow("", AttributeType.String, "", true);
	}

}
