/*
 * Hands the button that fires a selection event to the owning dialog's buttonSelected; attach it
 * only to Button widgets, since the source is cast to Button.
 */
package com.lanvebex.catvbtjbase;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

final class CATBLUIDefineDataTypeDialog$11 extends SelectionAdapter {

	private final CATBLUIDefineDataTypeDialog dialog;

	CATBLUIDefineDataTypeDialog$11(CATBLUIDefineDataTypeDialog dialog) {
		super();
		this.dialog = dialog;
	}

	public void widgetSelected(SelectionEvent selectionEvent) {
		dialog.buttonSelected((Button) selectionEvent.getSource());
	}

}
