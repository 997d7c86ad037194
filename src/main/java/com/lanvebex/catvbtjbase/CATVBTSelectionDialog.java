package com.lanvebex.catvbtjbase;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.SelectionDialog;

/**
 * Base of the selection dialogs: title, message, OK/Cancel buttons and the result list come from
 * the workbench SelectionDialog; subclasses build the dialog area and set the result in okPressed.
 */
public abstract class CATVBTSelectionDialog extends SelectionDialog {

	/**
	 * It declares no abstract method; it only passes the parent shell on.
	 */
	protected CATVBTSelectionDialog(Shell parentShell) {
		super(parentShell);
	}
}
