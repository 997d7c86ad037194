package com.lanvebex.catjsystem.catjsyreplica;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

import com.lanvebex.catvbteclipse.WorkspaceCommandsTest;
import com.lanvebex.catvbtjbase.CATBLUIDefineDataTypeDialog;
import com.lanvebex.catvbtjbase.CATVBTMsg;
import com.lanvebex.tests.EclipseTest;

public class DefineDataTypeDialogTest {

	/** Existing custom beans are listed; OK on a new type with attributes writes the bean class and records the bean. */
	@Test
	public void newTypeWritesBean() throws Exception {
		final IProject project = beanProject("DefineDataTypeDialogTest");
		boolean ok = pressOk(project, d -> {
			// type name, package, existing types, framework, module; then the row's name and type
			List<Text> texts = ReplicaEditorTest.all(d.getShell(), Text.class);
			List<Combo> combos = ReplicaEditorTest.all(d.getShell(), Combo.class);
			// Combo 1 lists the beans recorded in WACCustomBeans.xml.
			assertArrayEquals(new String[] { "com.b.Old" }, combos.get(1).getItems());
			// Fw is the only folder with an IdentityCard, so it and its module are preselected.
			assertEquals("Fw", combos.get(2).getText());
			assertEquals("Mod.mj", combos.get(3).getText());
			texts.get(0).setText("Point");
			combos.get(0).setText("com.a");
			texts.get(1).setText("x");
			// Combo 4 is the row's type. Index 0 yields "int x" in the bean.
			combos.get(4).select(0);
			d.performAddRow("label", AttributeType.String, "", true);
			// A Relationship row with target com.b.Old gives a getter returning that class.
			d.performAddRow("owner", AttributeType.Relationship, "com.b.Old", true);
		});
		assertTrue(ok);
		String bean = WorkspaceCommandsTest.Read(project, "Fw/Mod.mj/src/com/a/Point.java");
		// Accessor names are "get"/"set" plus the attribute name as typed, not capitalised
		// (getlabel, setx).
		assertTrue(bean, bean.contains("package com.a;") && bean.contains("int x") && bean.contains("getlabel")
				&& bean.contains("setx") && bean.contains("com.b.Old getowner()"));
		String beans = WorkspaceCommandsTest.Read(project, "ToolsData/Eclipse/WACCustomBeans.xml");
		assertTrue(beans, beans.contains("com.a.Point"));
		assertFalse(EclipseTest.dialogs().contains(CATVBTMsg.get("CreateDataType.Error.Title")));
	}

	/** An existing bean (chosen while a row is selected) selects its own framework (not the first) and module; OK with one more attribute
	 * writes it into the bean's class, leaving its property of an unlisted type (Date) as it is. */
	@Test
	public void existingTypeInOtherFramework() throws Exception {
		final IProject project = beanProject("DefineExistingTypeTest");
		final File dir = project.getLocation().toFile();
		// The IdentityCard folder makes Shop a framework next to Fw.
		ReplicaTest.write(new File(dir, "Shop/IdentityCard/IdentityCard.h"), "");
		ReplicaTest.write(new File(dir, "Shop/ShopMod.mj/src/org/shop/model/Address.java"), "package org.shop.model;\npublic class Address {\n"
				+ "\tprivate String street;\n\tpublic String getStreet() { return street; }\n\tpublic void setStreet(String s) { street = s; }\n"
				+ "\tpublic java.util.Date getSince() { return null; }\n\tpublic void setSince(java.util.Date d) { }\n}\n");
		ReplicaTest.write(new File(dir, "ToolsData/Eclipse/WACCustomBeans.xml"), "<beans><bean FullName=\"org.shop.model.Address\"/></beans>");
		new File(dir, "intel_a").mkdir();
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		IJavaProject javaProject = JavaCore.create(project);
		// Keeps entry 0 (Fw's source folder) and adds Shop's, so Address is compiled by the full
		// build below.
		javaProject.setRawClasspath(new IClasspathEntry[] { javaProject.getRawClasspath()[0],
				JavaCore.newSourceEntry(project.getFolder("Shop/ShopMod.mj/src").getFullPath()), JavaRuntime.getDefaultJREContainerEntry() }, null);
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);
		boolean ok = pressOk(project, d -> {
			// the new type's row is selected first (buttons: two radios, then the row's)
			ReplicaEditorTest.all(d.getShell(), Button.class).get(2).notifyListeners(SWT.Selection, new Event());
			existing(d);
			List<Text> texts = ReplicaEditorTest.all(d.getShell(), Text.class);
			List<Combo> combos = ReplicaEditorTest.all(d.getShell(), Combo.class);
			// The framework follows the chosen bean (Shop), not the first one listed (Fw).
			assertEquals("Shop", combos.get(2).getText());
			assertEquals("ShopMod.mj", combos.get(3).getText());
			// The last Text and Combo belong to the row added for the new attribute.
			texts.get(texts.size() - 1).setText("zip");
			combos.get(combos.size() - 1).select(0);
		});
		assertTrue(ok);
		String bean = WorkspaceCommandsTest.Read(project, "Shop/ShopMod.mj/src/org/shop/model/Address.java");
		// getStreet must survive the rewrite: existing members are kept, only zip is added.
		assertTrue(bean, bean.contains("int zip") && bean.contains("setzip") && bean.contains("getStreet"));
		assertFalse(EclipseTest.dialogs().contains(CATVBTMsg.get("CreateDataType.Error.Title")));
	}

	/** A new type in a new package of a .mjext module: the package folder is made and the class declares its package. */
	@Test
	public void newTypeInNewPackageOfExtModule() throws Exception {
		final IProject project = beanProject("DefineExtModuleTest");
		// Only src exists. The com/e package folder must be made by the dialog.
		new File(project.getLocation().toFile(), "Fw/Ext.mjext/src").mkdirs();
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		assertTrue(pressOk(project, d -> {
			List<Text> texts = ReplicaEditorTest.all(d.getShell(), Text.class);
			List<Combo> combos = ReplicaEditorTest.all(d.getShell(), Combo.class);
			// Selected by name, since the module's index depends on listing order.
			combos.get(3).select(combos.get(3).indexOf("Ext.mjext"));
			texts.get(0).setText("Point");
			combos.get(0).setText("com.e");
			texts.get(1).setText("x");
			combos.get(4).select(0);
		}));
		String bean = WorkspaceCommandsTest.Read(project, "Fw/Ext.mjext/src/com/e/Point.java");
		assertTrue(bean, bean.startsWith("package com.e;") && bean.contains("int x"));
	}

	/** OK with no type name is refused with the error dialog; so is the existing type choice where the project folder is missing (no repository, no beans). */
	@Test
	public void emptyNameRefused() throws Exception {
		final IProject project = beanProject("DefineDataTypeDialogTest");
		// Drains the recorded dialogs, so the checks below see only dialogs raised from here on.
		EclipseTest.dialogs();
		// Only the row name is set; the type name stays empty.
		boolean ok = pressOk(project, d -> ReplicaEditorTest.all(d.getShell(), Text.class).get(1).setText("x"));
		assertFalse(ok);
		List<String> dialogs = EclipseTest.dialogs();
		assertTrue(dialogs.toString(), dialogs.contains(CATVBTMsg.get("CreateDataType.Error.Title")));
		IProject gone = EclipseTest.project("DefineDataTypeGoneTest");
		// .project goes first because File.delete removes only an empty directory.
		new File(gone.getLocation().toFile(), ".project").delete();
		gone.getLocation().toFile().delete();
		assertFalse(pressOk(gone, d -> {
			existing(d);
			ReplicaEditorTest.all(d.getShell(), Text.class).get(1).setText("x");
		}));
		assertTrue(EclipseTest.dialogs().contains(CATVBTMsg.get("CreateDataType.Error.Title")));
	}

	/** Switches the dialog's radios to the existing type. */
	private static void existing(CATBLUIDefineDataTypeDialog d) {
		// Buttons are collected before the loop, so a listener fired for an earlier radio can
		// dispose one still in the list.
		for (Button b : ReplicaEditorTest.all(d.getShell(), Button.class))
			if (!b.isDisposed() && (b.getStyle() & SWT.RADIO) != 0) {
				// setSelection fires no event, so the radio turned on gets its Selection event by
				// hand.
				b.setSelection(!b.getSelection());
				if (b.getSelection())
					b.notifyListeners(SWT.Selection, new Event());
			}
	}

	/** Opens the dialog on project, lets fill set its fields, presses OK and closes it; what OK returned. */
	private static boolean pressOk(final IProject project, final Consumer<CATBLUIDefineDataTypeDialog> fill) {
		// The finally block turns this off again even when fill throws.
		EclipseTest.keepDialogs(true);
		// SWT widgets must be made and used on the display thread, hence every step runs through
		// EclipseTest.ui.
		final Shell parent = EclipseTest.ui(() -> new Shell());
		try {
			return EclipseTest.ui(() -> {
				CATBLUIDefineDataTypeDialog d = new CATBLUIDefineDataTypeDialog(parent, project);
				// Without this, open would block until the dialog is closed.
				d.setBlockOnOpen(false);
				d.open();
				d.getShell().setData("keep", Boolean.TRUE);
				fill.accept(d);
				EclipseTest.keepDialogs(false);
				// The result is read before close and returned after it.
				boolean done = d.performOkPressed();
				d.close();
				return done;
			});
		} finally {
			EclipseTest.keepDialogs(false);
			EclipseTest.ui(() -> parent.dispose());
		}
	}

	/** A Java project holding framework Fw with module Mod.mj (source folder src, package com.a) and a bean library. */
	private static IProject beanProject(String name) throws Exception {
		IProject project = EclipseTest.project(name);
		File dir = project.getLocation().toFile();
		ReplicaTest.write(new File(dir, "Fw/IdentityCard/IdentityCard.h"), "");
		new File(dir, "Fw/Mod.mj/src/com/a").mkdirs();
		ReplicaTest.write(new File(dir, "ToolsData/Eclipse/WACCustomBeans.xml"), "<beans><bean FullName=\"com.b.Old\"/></beans>");
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		IProjectDescription description = project.getDescription();
		// The Java nature is set before the classpath, which other tests extend from entry 0.
		description.setNatureIds(new String[] { JavaCore.NATURE_ID });
		project.setDescription(description, null);
		JavaCore.create(project).setRawClasspath(new IClasspathEntry[] {
				JavaCore.newSourceEntry(project.getFolder("Fw/Mod.mj/src").getFullPath()),
				JavaRuntime.getDefaultJREContainerEntry() }, null);
		return project;
	}
}
