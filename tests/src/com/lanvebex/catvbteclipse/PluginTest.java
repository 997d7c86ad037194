/*
 * Checks what the plugin contributes to a running workbench: the CAA output view and its Clear
 * action, two project natures, and the CAA > New Web Project menu action with the projects and EAR
 * descriptor it creates. Menu and toolbar items are found by text or id and run inside
 * EclipseTest.ui, and the view helpers come from ToolkitTest. The web project test runs the menu
 * action three times and depends on the state each run leaves in the workspace.
 */
package com.lanvebex.catvbteclipse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lanvebex.tests.EclipseTest;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/** The view, the natures and the action set that plugin.xml declares. */
public class PluginTest {

	/** Window > Show View opens the view with its welcome text; its Clear action empties it. */
	@Test
	public void outputViewOpensAndClears() throws Exception {
		final CAAView view = ToolkitTest.ShowView();
		assertTrue(ToolkitTest.ViewText(view).startsWith("Welcome in CAA Output View"));
		// FindView with null must return the very view instance that showView opened.
		assertSame(view, CAAViews.getDefault().FindView(null));
		EclipseTest.ui(() -> {
			// The Clear action is found on the view's toolbar by its id and run directly; if no
			// item matches, the text stays and the next assertion fails.
			for (IContributionItem item : view.getViewSite().getActionBars().getToolBarManager().getItems())
				if ("com.lanvebex.catvbteclipse.CAAClearActionDelegate".equals(item.getId()))
					((ActionContributionItem) item).getAction().run();
		});
		assertEquals("", ToolkitTest.ViewText(view));
	}

	/** Each nature stays on its project and is made of its class. */
	@Test
	public void naturesKeepTheirClass() throws Exception {
		IProject p = EclipseTest.project("NatureJob");
		IProjectDescription d = p.getDescription();
		d.setNatureIds(new String[] { "com.lanvebex.InfraTools.CAAV5ProjectNature", "com.lanvebex.InfraTools.CAAWACProjectNature" });
		// Saving the description with both nature ids makes the workspace attach them, so
		// getNature can return their objects below.
		p.setDescription(d, null);
		assertTrue(p.getNature("com.lanvebex.InfraTools.CAAV5ProjectNature") instanceof CAAV5Project);
		assertTrue(p.getNature("com.lanvebex.InfraTools.CAAWACProjectNature") instanceof CAAWACProject);
		// The nature is bound back to the project it was added to.
		assertSame(p, p.getNature("com.lanvebex.InfraTools.CAAV5ProjectNature").getProject());
	}

	/** Chooses CAA > New Web Project in the window's menu bar. */
	static void RunNewWebProject() {
		assertTrue(EclipseTest.ui(() -> {
			for (MenuItem top : PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getMenuBar().getItems())
				if (top.getText().replace("&", "").equals("CAA")) {
					// A Show event is sent first, so a menu that builds its items when shown has
					// them before they are read.
					top.getMenu().notifyListeners(SWT.Show, new Event());
					for (MenuItem item : top.getMenu().getItems())
						if (item.getText().replace("&", "").equals("New Web Project")) {
							item.notifyListeners(SWT.Selection, new Event());
							return true;
						}
				}
			// false makes the outer assertTrue fail when no CAA menu or New Web Project item
			// exists.
			return false;
		}));
	}

	/**
	 * The action makes testnewproj (its source folder on the classpath) and DefaultEAR; with a DefaultEAR
	 * that lists another module, it adds testnewproj's module once, keeping the DOCTYPE and the workspace in sync.
	 */
	@Test
	public void newWebProjectAndDefaultEar() throws Exception {
		RunNewWebProject();
		IProject web = ResourcesPlugin.getWorkspace().getRoot().getProject("testnewproj");
		IJavaProject java = JavaCore.create(web);
		// The project lives under java.io.tmpdir, not in the workspace directory.
		assertEquals(new File(System.getProperty("java.io.tmpdir"), "testnewproj").getPath(), web.getLocation().toOSString());
		// The raw classpath must hold exactly six entries, one of them the source folder.
		assertEquals(6, java.getRawClasspath().length);
		assertTrue(Arrays.asList(java.getRawClasspath()).contains(JavaCore.newSourceEntry(new Path("/testnewproj/source"))));
		assertEquals(new Path("/testnewproj/webApplication/WEB-INF/classes"), java.getOutputLocation());
		assertTrue(web.getFile("webApplication/WEB-INF/web.xml").exists() && web.getFile(".websettings").exists());
		IProject ear = ResourcesPlugin.getWorkspace().getRoot().getProject("DefaultEAR");
		// Parsing only checks that ibm-application-ext.xmi is well-formed XML; a parse error
		// throws and fails the test.
		DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(ear.getFile("META-INF/ibm-application-ext.xmi").getLocation().toFile());
		IFile applicationFile = ear.getFile("META-INF/application.xml");
		File application = applicationFile.getLocation().toFile();
		String made = new String(Files.readAllBytes(application.toPath()), "UTF-8");
		assertTrue(made.contains("<web-uri>testnewproj.war</web-uri>"));

		// Renaming testnewproj to other makes the EAR list a different module, and setContents
		// writes through the workspace.
		applicationFile.setContents(new ByteArrayInputStream(made.replace("testnewproj", "other").getBytes("UTF-8")), true, false, null);
		RunNewWebProject();
		// After the second run, the file on disk must match what the workspace holds for it.
		assertTrue(applicationFile.isSynchronized(IResource.DEPTH_ZERO));
		// A third run checks that the module is not added a second time.
		RunNewWebProject();
		String updated = new String(Files.readAllBytes(application.toPath()), "UTF-8");
		// split with limit -1 gives 2 parts only when testnewproj.war occurs exactly once; the
		// added module takes the id WebModule_2.
		assertTrue(updated, updated.contains("<!DOCTYPE application PUBLIC") && updated.contains("<web-uri>other.war</web-uri>")
				&& updated.contains("<module id=\"WebModule_2\"><web><web-uri>testnewproj.war</web-uri><context-root>testnewproj</context-root></web></module>")
				&& updated.split("testnewproj.war", -1).length == 2);
	}
}
