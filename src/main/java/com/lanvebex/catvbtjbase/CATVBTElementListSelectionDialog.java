package com.lanvebex.catvbtjbase;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * CATVBTElementListSelectionDialog
 * Select one or more element from a single- or multi-selection list.
 */
public class CATVBTElementListSelectionDialog extends     CATVBTAbstractElementListSelectionDialog {

	private Object[] fElements;

	/**
	 * Creates a list selection dialog.
	 * @param parent  the parent shell
	 * @param renderer the label renderer
	 * @param multipleSelection indicates whether multiple items can be selected
	 */
	public CATVBTElementListSelectionDialog(Shell parent, String title, ILabelProvider renderer, boolean multipleSelection, boolean allowDuplicates) {
		this(parent, title, null, renderer, multipleSelection, allowDuplicates);
	}

	/**
	 * Creates a list selection dialog.
	 * @param parent  the parent shell
	 * @param renderer the label renderer
	 * @param multipleSelection indicates whether multiple items can be selected
	 */
	public CATVBTElementListSelectionDialog(Shell parent, String title, Image image, ILabelProvider renderer, boolean multipleSelection, boolean allowDuplicates) {
		super(parent, title, image, renderer, multipleSelection, allowDuplicates);
	}

	protected void computeResult() {
		// The result is whatever is selected in the list widget when the dialog closes.
		setResult(getWidgetSelection());

	}
	protected Control createDialogArea(Composite parent) {
		Control control= super.createDialogArea(parent);
		// Elements set through setElements or open must be in place before the dialog area is
		// created; later changes do not reach the list.
		setSelectionListElements(fElements, false);

		String initial= null;
		// Only a String initial selection is used, as a filter text; other selection types fall
		// back to an unfiltered refresh.
		if (getPrimaryInitialSelection() instanceof String) {
			initial= (String)getPrimaryInitialSelection();
		}

		if (initial != null) {
			setFilter(initial, true);
		} else {
			refilter();
		}

		return control;
	}

	/**
	 * Returns the single selected element if this dialog is configured as single selection
	 * dialog, the first result if this dialog is configured as multi selection dialog, or <code>null</code> if
	 * no selection could be selected.
	 */
	public Object getSelectedElement() {
		// Null when nothing was selected or the dialog was cancelled.
		return getPrimaryResult();
	}
	
	public Object[] getSelectedElements() {
		return getResult();
	}
	protected void handleDoubleClick() {
		// Double-click closes the dialog as OK only when the current selection passes
		// verification.
		if (verifyCurrentSelection()) {
			buttonPressed(IDialogConstants.OK_ID);
		}
	}

	/**
	 * Opens the dialog with the given elements and returns its return code.
	 */
	public int open(Object[] elements) {

		setElements(elements);
		return open();
	}

	public int open(Object[] elements, String initialFilter) {
		setElements(elements);
		setInitialSelection(initialFilter);
		return open();
	}

	public void setElements(Object[] elements) {
		fElements= elements;
	}


}
