package com.lanvebex.catvbteclipse;

import static com.lanvebex.catvbteclipse.ToolkitTest.App;
import static com.lanvebex.catvbteclipse.ToolkitTest.Run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanvebex.catvbtjbase.CATVBTMsg;
import com.lanvebex.catvbtjbase.CATVBTProjectAdministrationUtilitiesTest;
import com.lanvebex.tests.EclipseTest;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.Test;

/**
 * Toolkit commands on the Eclipse workspace, each sent from the toolkit stand-in as the toolkit
 * sends it.
 */
public class WorkspaceCommandsTest {

	/**
	 * Creates parent folders as needed and overwrites any existing file, then returns the file so
	 * callers can use its path in later assertions.
	 */
	static File Write(File root, String path, String text) throws Exception {
		File file = new File(root, path);
		CATVBTProjectAdministrationUtilitiesTest.write(file, text);
		return file;
	}

	/** A toolkit workspace with framework FwA: module ModA.mj (src, PublicInterfaces) and ModC.mjext. */
	static File ToolkitWorkspace(String name) throws Exception {
		// The temp folder is resolved by the name, so the workspace folder's last segment equals
		// the name and Generate later finds the project under that same name.
		File ws = Files.createTempDirectory("tkws").resolve(name).toFile();
		Write(ws, "ToolsData/Eclipse/WSName", name + "\n");
		Write(ws, "FwA/IdentityCard/IdentityCard.h", "");
		Write(ws, "FwA/ModA.mj/Imakefile.mk", "");
		Write(ws, "FwA/ModA.mj/src/pa/A.java", "package pa;\nclass A {}\n");
		// This creates only a folder with no files, yet the generation test still expects a
		// classpath entry for it.
		new File(ws, "FwA/PublicInterfaces/ModA.mj").mkdirs();
		Write(ws, "FwA/ModC.mjext/Imakefile.mk", "");
		Write(ws, "FwA/ModC.mjext/src/pc/C.java", "package pc;\nclass C {}\n");
		return ws;
	}

	static IProject Generate(File ws) throws Exception {
		// The script ends with gen.5 and gen.2 > s, and the log records each step as its text, "
		// => ", any result, then " | " and a status.
		String log = Run("Mkmk", "51 " + ws.getPath() + " > o=gen; gen.3 [FwA]; gen.4 [FwA,ModA.mj]; gen.5; gen.2 > s");
		// Passing the log as the message shows the whole trace on failure; gen.5 must end with
		// status 0, and gen.2 must return the absolute workspace path with status 0.
		assertTrue(log, log.contains("gen.5 => | 0") && log.contains("gen.2 > s => " + ws.getAbsolutePath() + " | 0"));
		return ResourcesPlugin.getWorkspace().getRoot().getProject(ws.getName());
	}

	@Test
	public void generateProjectOfToolkitWorkspace() throws Exception {
		File ws = ToolkitWorkspace("GenJob");
		IProject p = Generate(ws);
		// The project lives at the toolkit workspace folder itself, not inside the Eclipse
		// workspace folder.
		assertEquals(ws.getAbsolutePath(), p.getLocation().toOSString());
		assertTrue(p.hasNature(JavaCore.NATURE_ID) && p.hasNature("com.lanvebex.InfraTools.CAAV5ProjectNature"));
		// The Java builder must come first in the build spec.
		assertEquals(JavaCore.BUILDER_ID, p.getDescription().getBuildSpec()[0].getBuilderName());
		IJavaProject jp = JavaCore.create(p);
		List<IPath> paths = new ArrayList<IPath>();
		for (IClasspathEntry e : jp.getRawClasspath())
			paths.add(e.getPath());
		// ModC.mjext's source folder is expected even though the script named only ModA.mj, and so
		// are ModA.mj's PublicInterfaces folder and the JRE container.
		assertTrue(paths.toString(), paths.contains(new Path("/GenJob/FwA/ModA.mj/src")) && paths.contains(new Path("/GenJob/FwA/PublicInterfaces/ModA.mj"))
				&& paths.contains(new Path("/GenJob/FwA/ModC.mjext/src")) && paths.contains(new Path("org.eclipse.jdt.launching.JRE_CONTAINER")));
		assertEquals(new Path("/GenJob/bin"), jp.getOutputLocation());
		assertEquals("GenJob", App().getActiveProject().getName());
		IProjectDescription d = p.getDescription();
		// Removing the toolkit nature and closing the project sets up the next check: generating
		// again over the existing, closed project must restore that nature.
		d.setNatureIds(new String[] { JavaCore.NATURE_ID });
		p.setDescription(d, null);
		p.close(null);
		assertTrue(Generate(ws).hasNature("com.lanvebex.InfraTools.CAAV5ProjectNature"));

		// Generating over the Eclipse workspace's own root location must fail with status -1 and
		// open at least one dialog.
		String root = ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString();
		String log = Run("Mkmk", "51 " + root + " > o=gen; gen.5");
		assertTrue(log, log.contains("gen.5 => | -1"));
		assertFalse(EclipseTest.dialogs().isEmpty());
	}

	@Test
	public void updateLibpathFromModulesOfProject() throws Exception {
		File ws = ToolkitWorkspace("LibJob");
		// This is the prerequisite concatenation folder: ModB.jar sits under docs/java, while
		// ModA.jar sits only under docs/javaserver.
		File concat = Files.createTempDirectory("concat").toFile();
		File modB = Write(concat, "intel_a/docs/java/ModB.jar", "");
		File modA = Write(concat, "intel_a/docs/javaserver/ModA.jar", "");
		// ModA.mj links with ModB and ModA and points a quoted WS_Concat at the concatenation
		// folder.
		Write(ws, "FwA/ModA.mj/Objects/intel_a/.mkdata.mk", "LINK_WITH=ModB ModA\nWS_Concat=\"" + concat.getPath() + "\"\n");
		Write(ws, "FwA/ModC.mjext/lib/JAVA/c.jar", "");
		Write(ws, "FwA/ModD.mj/Imakefile.mk", "");
		Write(ws, "FwA/ModD.mj/src/pd/D.java", "package pd;\nclass D {}\n");
		// ModD.mj has a double space in LINK_WITH and an empty WS_Concat, so its ModB link finds
		// no jar once ModA.mj is gone.
		Write(ws, "FwA/ModD.mj/Objects/intel_a/.mkdata.mk", "LINK_WITH=ModB  ModD\nWS_Concat=\n");
		IProject p = Generate(ws);
		Run("Mkmk", "exec UpdateLibpath");
		List<IPath> paths = new ArrayList<IPath>();
		for (IClasspathEntry e : JavaCore.create(p).getRawClasspath())
			paths.add(e.getPath());
		// External jars are expected by canonical path, and jars under a module's lib/JAVA by
		// workspace path.
		assertTrue(paths.toString(), paths.contains(new Path(modB.getCanonicalPath())) && paths.contains(new Path("/LibJob/FwA/ModC.mjext/lib/JAVA/c.jar")));
		// A jar found only under docs/javaserver is not added.
		assertFalse(paths.toString(), paths.contains(new Path(modA.getCanonicalPath())));
		// With ModA.mj deleted, the next update must drop ModB.jar, so entries are rebuilt from
		// the modules present rather than kept from the earlier run.
		p.getFolder("FwA/ModA.mj").delete(true, null);
		Run("Mkmk", "exec UpdateLibpath");
		paths.clear();
		for (IClasspathEntry e : JavaCore.create(p).getRawClasspath())
			paths.add(e.getPath());
		assertFalse(paths.toString(), paths.contains(new Path(modB.getCanonicalPath())));

		App().SetActiveProject(null);
		EclipseTest.dialogs();
		Run("Mkmk", "exec UpdateLibpath");
		// Without an active project the command must show the workspace error dialog, which is
		// found by its message catalog title.
		assertTrue(EclipseTest.dialogs().contains(CATVBTMsg.get("CAAWSADError.title")));
	}

	@Test
	public void refreshAndOpenCommands() throws Exception {
		IProject p = EclipseTest.project("OpenJob");
		App().SetActiveProject(new IGenericProjectProxy(p));
		// The file is created through java.io, so Eclipse does not know about it until
		// RefreshFromLocal runs.
		new File(p.getLocation().toFile(), "outside.txt").createNewFile();
		// Each open command runs twice to check that repeating it does no harm.
		String log = Run("Mkmk", "exec RefreshFromLocal; exec OpenProject; exec OpenProject; exec OpenWACProject; exec OpenWACProject");
		assertTrue(log, log.contains("Mkmk ExecuteCommand done 0"));
		assertTrue(p.getFile("outside.txt").exists());
		assertEquals(0, App().IsOpenWorkspace("OpenJob"));
		int wac = 0;
		for (String nature : p.getDescription().getNatureIds())
			if (nature.equals("com.lanvebex.InfraTools.CAAWACProjectNature"))
				wac++;
		// Counting the natures, instead of calling hasNature, proves the WAC nature was added once
		// and not once per OpenWACProject.
		assertEquals(1, wac);
	}

	@Test
	public void commandManagerTraceToViewAndMarkers() throws Exception {
		IProject p = EclipseTest.project("CmdJob");
		ToolkitTest.File(p, "src/B.java", "class B {\n}\n");
		CAAView view = ToolkitTest.ShowView();
		App().SetActiveProject(new IGenericProjectProxy(p));
		String log = Run("Mkmk", "cmdmngr make ## begin|src/B.java: note|src/B.java:2:no semicolon|all Command done");
		assertTrue(log, log.contains("app.37 CAACmdMngrNoConsole") && log.contains("Mkmk ExecuteCommand done 0"));
		IMarker[] markers = null;
		// Polls up to 100 times at 100 ms, 10 s in all, until the view reports the four lines.
		for (int i = 0; i < 100 && !ToolkitTest.ViewText(view).contains("4 lines from port"); i++)
			Thread.sleep(100);
		// Searches only TASK markers, without subtypes, on the file itself; the note carries no
		// line number, so exactly one marker is expected.
		markers = p.getFile("src/B.java").findMarkers(IMarker.TASK, false, 0);
		assertEquals(1, markers.length);
		assertEquals("no semicolon", markers[0].getAttribute(IMarker.MESSAGE));
		assertTrue(ToolkitTest.ViewText(view).contains("make ## begin"));

		// With no active project the output must still reach the view.
		App().SetActiveProject(null);
		Run("Mkmk", "cmdmngr ## begin|src/B.java:3:x|no project Command done");
		for (int i = 0; i < 100 && !ToolkitTest.ViewText(view).contains("no project Command done"); i++)
			Thread.sleep(100);
		assertTrue(ToolkitTest.ViewText(view).contains("no project Command done"));

		// Run with the argument 0, the command must report in the view that no socket was given.
		Run("Mkmk", "exec CAACmdMngrNoConsole 0");
		for (int i = 0; i < 100 && !ToolkitTest.ViewText(view).contains("no socket given"); i++)
			Thread.sleep(100);
		assertTrue(ToolkitTest.ViewText(view).contains("no socket given"));
	}

	/**
	 * Reads through the file system rather than the workspace, so files written by commands are
	 * seen without a refresh, and decodes them as UTF-8.
	 */
	public static String Read(IProject p, String path) throws Exception {
		return new String(Files.readAllBytes(p.getFile(path).getLocation().toFile().toPath()), "UTF-8");
	}

	@Test
	public void administrationCommandsOnActiveProject() throws Exception {
		IProject p = EclipseTest.project("AdmJob");
		IProjectDescription d = p.getDescription();
		d.setNatureIds(new String[] { JavaCore.NATURE_ID });
		p.setDescription(d, null);
		File lib = CATVBTProjectAdministrationUtilitiesTest.jar(new File(Files.createTempDirectory("adm").toFile(), "lib.jar"), "p/C.class");
		// One external library jar is the whole raw classpath, so the loader index must list
		// exactly its path followed by a newline.
		JavaCore.create(p).setRawClasspath(new IClasspathEntry[] { JavaCore.newLibraryEntry(new Path(lib.getPath()), null, null) }, null);
		new File(p.getLocation().toFile(), "intel_a").mkdir();
		App().SetActiveProject(new IGenericProjectProxy(p));
		String log = Run("Mkmk", "exec FindEclipseSetup; exec InstallJAVADynLoader; exec UpdateJAVADynLoaderClasspath");
		assertTrue(log, log.contains("Mkmk ExecuteCommand done 0"));
		assertTrue(Read(p, "ToolsData/Eclipse/EclipseSetup").startsWith("EclipseInstall="));
		assertEquals(lib.getPath() + "\n", Read(p, "ToolsData/Eclipse/V5Loader.index"));
	}

	@Test
	public void umlModelCommandsOnToolkitFiles() throws Exception {
		final IProject p = EclipseTest.project("UmlJob");
		App().SetActiveProject(new IGenericProjectProxy(p));
		// This is the project's ToolsData/Eclipse folder with a trailing separator, so file names
		// can be appended directly.
		String eclipse = p.getLocation().append("ToolsData/Eclipse").toOSString() + File.separator;
		String order = "<ROOT><Package name=\"com.a\"><Class name=\"Order\"><Attribute name=\"id\" type=\"String\"/></Class></Package></ROOT>";
		// FWName names the framework Fw, and Fw.xml holds one package with one class;
		// RefreshFromLocal runs before CreateENOVIACusto.
		Run("Mkmk", "write " + eclipse + "FWName Fw; write " + eclipse + "Fw.xml " + order + "; exec RefreshFromLocal; exec CreateENOVIACusto");
		// The model keeps only the package, and neither the class nor its attribute.
		assertEquals("<Model name=\"Fw\">\n  <Package name=\"com.a\"/>\n</Model>\n", Read(p, "Fw/PublicInterfaces/Fw.emx"));
		// CreateENOVIACusto must remove Fw.xml after using it.
		assertFalse(p.getFile("ToolsData/Eclipse/Fw.xml").exists());

		// The model is opened in a text editor on the UI thread, so the second script runs while
		// it is open.
		EclipseTest.ui(() -> IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
				p.getFile("Fw/PublicInterfaces/Fw.emx"), "org.eclipse.ui.DefaultTextEditor"));
		// Fw.xml is written again, and NewModeler.xml adds a class whose name starts with a digit.
		String log = Run("Mkmk", "write " + eclipse + "Fw.xml " + order + "; write " + eclipse + "NewModeler.xml <ROOT><Package name=\"com.a\"><Class name=\"1Bad\"/></Package></ROOT>; "
				+ "exec RefreshFromLocal; exec ImportFileAsUML; exec CreateClass; exec CheckXMLModel; exec BuildXMLModel");
		// CheckXMLModel returns 1 for that class, and the whole script ends with status 1.
		assertTrue(log, log.contains("app.37 CheckXMLModel => | 1") && log.contains("Mkmk ExecuteCommand done 1"));
		String built = Read(p, "ToolsData/Eclipse/Fw.xml");
		// Despite the failed check, BuildXMLModel still writes Fw.xml holding both the original
		// Order class and the new 1Bad class.
		assertTrue(built, built.startsWith("<ROOT>") && built.contains("<Class name=\"Order\">") && built.contains("<Class name=\"1Bad\"/>"));
	}
}
