/*
 * Tests the container selection dialog over a project holding a framework, modules with and
 * without an Imakefile.mk, and a plain folder. The select helper drives the tree, and the test
 * then checks the validator's message, the OK button and the returned path.
 */
package com.lanvebex.catvbtjbase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.junit.Test;

import com.lanvebex.tests.EclipseTest;

public class CATVBTFilteredContainerSelectionDialogTest {

	/**
	 * The tree shows frameworks (folders holding IdentityCard) and their .mj modules holding an
	 * Imakefile.mk; the validator's message disables OK; OK returns the selected module's path.
	 */
	@Test
	public void selectModule() throws Exception {
		IProject p = EclipseTest.project("ContainersJob");
		// FwA counts as a framework because it holds an IdentityCard file.
		IFolder fw = p.getFolder("FwA");
		fw.create(true, true, null);
		fw.getFile("IdentityCard").create(new ByteArrayInputStream(new byte[0]), true, null);
		final IFolder mod = fw.getFolder("ModA.mj");
		mod.create(true, true, null);
		mod.getFile("Imakefile.mk").create(new ByteArrayInputStream(new byte[0]), true, null);
		// NoMake.mj has no Imakefile.mk and Other has no IdentityCard, so neither may appear in
		// the tree.
		fw.getFolder("NoMake.mj").create(true, true, null);
		p.getFolder("Other").create(true, true, null);

		EclipseTest.keepDialogs(true);
		final CATVBTFilteredContainerSelectionDialog d = EclipseTest.ui(() -> {
			CATVBTFilteredContainerSelectionDialog dlg = new CATVBTFilteredContainerSelectionDialog(
					null, p, new CATVBTModuleContentProvider(), false, "Module", "Pick a module");
			// A null result marks the path valid, while any string is shown as the error and
			// disables OK; so FwA fails and ModA.mj passes.
			dlg.setValidator(path -> ((IPath) path).lastSegment().endsWith(".mj") ? null : "Not a module");
			dlg.setBlockOnOpen(false);
			dlg.open();
			return dlg;
		});
		try {
			final CATVBTFilteredContainerSelectionGroup group = EclipseTest.ui(() -> Widgets.find(d.getShell(), CATVBTFilteredContainerSelectionGroup.class));
			final Tree tree = EclipseTest.ui(() -> Widgets.find(group, Tree.class));
			// FwA is the only top-level item, which shows that Other was filtered out.
			assertEquals("FwA", EclipseTest.ui(() -> tree.getItemCount() == 1 ? tree.getItem(0).getText() : null));

			select(group, tree, fw);
			assertNotNull(EclipseTest.ui(() -> Widgets.label(d.getShell(), "Not a module")));
			assertFalse(EclipseTest.ui(() -> d.getOkButton().isEnabled()));

			select(group, tree, mod);
			assertEquals("ModA.mj", EclipseTest.ui(() -> tree.getSelection()[0].getText()));
			// FwA has one child, which shows that NoMake.mj was filtered out.
			assertEquals(1, (int) EclipseTest.ui(() -> tree.getItem(0).getItemCount()));
			assertTrue(EclipseTest.ui(() -> d.getOkButton().isEnabled()));

			EclipseTest.ui(() -> d.getOkButton().notifyListeners(SWT.Selection, new Event()));
			// The result holds the module's workspace full path as an IPath.
			assertArrayEquals(new Object[] { mod.getFullPath() }, d.getResult());
		} finally {
			EclipseTest.ui(() -> d.close());
			EclipseTest.keepDialogs(false);
		}
	}

	/** Shows the container in the tree and clicks its item. */
	private static void select(final CATVBTFilteredContainerSelectionGroup group, final Tree tree, final IContainer c) throws Exception {
		// setSelectedContainer selects the item, and the Selection event then carries that item as
		// a click would, which makes the validator's message appear or clear.
		EclipseTest.ui(() -> {
			group.setSelectedContainer(c);
			Event e = new Event();
			e.item = tree.getSelection()[0];
			tree.notifyListeners(SWT.Selection, e);
		});
	}
}
