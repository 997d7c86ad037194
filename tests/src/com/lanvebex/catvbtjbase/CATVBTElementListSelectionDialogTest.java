/*
 * Tests the element list dialog, opened without blocking on the UI thread. Typing in the filter
 * narrows the table, and OK is enabled only when something matches. A double click or OK fills in
 * the selected elements.
 */
package com.lanvebex.catvbtjbase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

import com.lanvebex.tests.EclipseTest;

public class CATVBTElementListSelectionDialogTest {

	/**
	 * With the filter "b", beta and Bravo match; with "CH", only charlie matches.
	 */
	private static final Object[] ELEMENTS = { "alpha", "beta", "Bravo", "charlie" };

	/** The initial filter, typing a filter (no match disables OK) and double click returning the match. */
	@Test
	public void filterAndDoubleClick() throws Exception {
		EclipseTest.keepDialogs(true);
		final CATVBTElementListSelectionDialog d = EclipseTest.ui(() -> {
			CATVBTElementListSelectionDialog dlg = new CATVBTElementListSelectionDialog(null, "Pick", new LabelProvider(), false, false);
			// Not blocking lets open return, so the test can drive the dialog by polling its
			// widgets.
			dlg.setBlockOnOpen(false);
			dlg.open(ELEMENTS, "b");
			return dlg;
		});
		try {
			final Table table = EclipseTest.ui(() -> Widgets.find(d.getShell(), Table.class));
			final Text filter = EclipseTest.ui(() -> Widgets.find(d.getShell(), Text.class));
			// Prefix match ignoring case; the first match is selected.
			Widgets.waitFor(() -> table.getItemCount() == 2 && table.getSelectionCount() == 1 && d.getOkButton().isEnabled());
			EclipseTest.ui(() -> filter.setText("x"));
			// No element starts with x, so the table is empty and OK is disabled.
			Widgets.waitFor(() -> table.getItemCount() == 0 && !d.getOkButton().isEnabled());
			EclipseTest.ui(() -> filter.setText("CH"));
			Widgets.waitFor(() -> table.getItemCount() == 1 && d.getOkButton().isEnabled());
			// A DefaultSelection event acts as a double click and closes the dialog with the OK
			// code.
			EclipseTest.ui(() -> table.notifyListeners(SWT.DefaultSelection, new Event()));
			assertEquals(Window.OK, d.getReturnCode());
			assertEquals("charlie", d.getSelectedElement());
		} finally {
			// The dialog is closed in finally, so a failed check does not leave it open for later
			// tests.
			EclipseTest.ui(() -> d.close());
			EclipseTest.keepDialogs(false);
		}
	}

	/** A multiple selection dialog returns every selected element on OK. */
	@Test
	public void multipleSelection() throws Exception {
		EclipseTest.keepDialogs(true);
		final CATVBTElementListSelectionDialog d = EclipseTest.ui(() -> {
			CATVBTElementListSelectionDialog dlg = new CATVBTElementListSelectionDialog(null, "Pick", new LabelProvider(), true, false);
			dlg.setBlockOnOpen(false);
			dlg.open(ELEMENTS);
			return dlg;
		});
		try {
			final Table table = EclipseTest.ui(() -> Widgets.find(d.getShell(), Table.class));
			// All four elements are listed, with one selected at first.
			Widgets.waitFor(() -> table.getItemCount() == 4 && table.getSelectionCount() == 1);
			EclipseTest.ui(() -> {
				// Indices 0 and 3 select alpha and charlie before OK is pressed.
				table.setSelection(new int[] { 0, 3 });
				d.getOkButton().notifyListeners(SWT.Selection, new Event());
			});
			assertArrayEquals(new Object[] { "alpha", "charlie" }, d.getSelectedElements());
		} finally {
			EclipseTest.ui(() -> d.close());
			EclipseTest.keepDialogs(false);
		}
	}
}
