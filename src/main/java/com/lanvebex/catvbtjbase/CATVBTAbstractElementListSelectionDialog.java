package com.lanvebex.catvbtjbase;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.FilteredList;
import org.eclipse.ui.dialogs.SelectionStatusDialog;

/**
 * A dialog with a message, a filter text and a filtered list of elements. The filter matches the
 * start of the labels, ignoring case. OK is enabled only while an element is selected; a double
 * click is handed to the subclass.
 */
public abstract class CATVBTAbstractElementListSelectionDialog extends SelectionStatusDialog {

	private ILabelProvider fRenderer;
	private boolean fMultipleSelection;
	private boolean fAllowDuplicates;

	/**
	 * Kept apart from the text widget so a filter set before the dialog area exists is shown once
	 * it is built.
	 */
	private String fFilter = "";
	private Text fFilterText;
	private FilteredList fFilteredList;

	private static final int SIZING_LIST_WIDTH = 300;
	private static final int SIZING_LIST_HEIGHT = 200;

	/**
	 * The image, when not null, is the shell's image.
	 */
	protected CATVBTAbstractElementListSelectionDialog(Shell parent, String title, Image image, ILabelProvider renderer, boolean multipleSelection, boolean allowDuplicates) {
		super(parent);
		setTitle(title);
		setImage(image);
		fRenderer = renderer;
		fMultipleSelection = multipleSelection;
		fAllowDuplicates = allowDuplicates;
	}

	protected abstract void handleDoubleClick();

	/**
	 * Builds the message, the filter text and the list; the list stays empty until
	 * setSelectionListElements is called.
	 */
	protected Control createDialogArea(Composite parent) {
		Composite contents = (Composite) super.createDialogArea(parent);
		createMessageArea(contents);

		fFilterText = new Text(contents, SWT.BORDER);
		fFilterText.setText(fFilter);
		fFilterText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fFilterText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				fFilter = fFilterText.getText();
				refilter();
			}
		});

		int style = SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | (fMultipleSelection ? SWT.MULTI : SWT.SINGLE);
		// The two true flags make matching ignore case and let an empty filter match every
		// element.
		fFilteredList = new FilteredList(contents, style, fRenderer, true, fAllowDuplicates, true);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.widthHint = SIZING_LIST_WIDTH;
		data.heightHint = SIZING_LIST_HEIGHT;
		fFilteredList.setLayoutData(data);
		// The list selects its first match after each update and reports it here as well.
		fFilteredList.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				verifyCurrentSelection();
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				handleDoubleClick();
			}
		});
		return contents;
	}

	protected void setSelectionListElements(Object[] elements, boolean refilter) {
		// Call only after createDialogArea, since the list is created there.
		fFilteredList.setElements(elements);
		if (refilter)
			refilter();
	}

	/**
	 * The text shows in the filter field when the dialog area exists.
	 */
	protected void setFilter(String text, boolean refilter) {
		fFilter = (text == null) ? "" : text;
		// Setting the text fires the modify listener, which copies the text back and refilters
		// even when refilter is false. The equality check skips that when nothing changed.
		if (fFilterText != null && !fFilter.equals(fFilterText.getText()))
			fFilterText.setText(fFilter);
		if (refilter)
			refilter();
	}

	protected void refilter() {
		// Before the dialog area exists this does nothing, and the stored filter is applied only
		// by a later call.
		if (fFilteredList != null)
			fFilteredList.setFilter(fFilter);
	}

	/**
	 * The selected elements of the list, in list order.
	 */
	protected List getWidgetSelection() {
		return Arrays.asList(fFilteredList.getSelection());
	}

	/**
	 * OK is enabled only while at least one element is selected.
	 */
	protected boolean verifyCurrentSelection() {
		boolean valid = fFilteredList.getSelectionIndices().length > 0;
		updateStatus(new Status(valid ? IStatus.OK : IStatus.ERROR, "CAAV5Plugin", 0, "", null));
		return valid;
	}

	protected Object getPrimaryInitialSelection() {
		List initial = getInitialElementSelections();
		// Only the first initial selection counts, and the result is null when none were set.
		if (initial == null || initial.isEmpty())
			return null;
		return initial.get(0);
	}

	public void setInitialSelection(Object selection) {
		// Replaces any earlier initial selections with this single one.
		setInitialSelections(new Object[] { selection });
	}

	protected Object getPrimaryResult() {
		return getFirstResult();
	}
}
