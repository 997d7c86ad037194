package com.lanvebex.catvbtjbase;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Widget;

/**
 * TreeViewer that lets its owner expand an element and get back the widget that shows it.
 */
public class CATVBTTreeViewer extends TreeViewer {

	public CATVBTTreeViewer(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * Creates the items down to the element, expanding it when asked, and returns its TreeItem,
	 * or null when the element is not in the tree.
	 */
	public Widget publicExpand(Object element, boolean expand) {
		// internalExpand is protected in the JFace tree viewer; this wrapper only makes it
		// callable from outside.
		return internalExpand(element, expand);
	}
}
