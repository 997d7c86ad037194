/*
 * Tests editing IdentityCard.h and Imakefile.mk through their model classes, and tests the jar
 * utilities and the project class loader. The first test runs all edits on the UI thread and
 * compares the saved files as text. The second builds a project whose classpath holds a copy of a
 * real bundle jar, plus a prerequisite folder with another copy. It then checks when the loader is
 * rebuilt and what it resolves.
 */
package com.lanvebex.catvbtjbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.junit.Test;

import com.lanvebex.catvbteclipse.ToolkitTest;
import com.lanvebex.catvbteclipse.WorkspaceCommandsTest;
import com.lanvebex.tests.EclipseTest;

public class WorkspaceFilesTest {

	/** Prerequisites merged by mode into IdentityCard.h, those in a comment left as they are; new link modules added in the wizard zone of Imakefile.mk. */
	@Test
	public void identityCardAndImakefile() throws Exception {
		final IProject p = EclipseTest.project("CardJob");
		ToolkitTest.File(p, "Fw/IdentityCard/IdentityCard.h",
				"// prerequisites\n/* old\nAddPrereqComponent(\"Gone\",Public);\n*/\nAddPrereqComponent(\"System\",Public);\nAddPrereqComponent(\"Other\",Protected);\n");
		ToolkitTest.File(p, "Fw/Mod.mj/Imakefile.mk", "WIZARD_LINK_MODULES = \\\nJS0GROUP ModA\n# END WIZARD EDITION ZONE\nOS = intel_a\n");
		EclipseTest.ui(() -> {
			CATVBTIdentityCard card = new CATVBTIdentityCard();
			card.loadIdentityCard(p, "Fw");
			// First pass: System becomes Private, Other becomes Public and New becomes Protected.
			card.setFrameworks(new Vector(Arrays.asList("System", "Other", "New")), new Vector(Arrays.asList("Private", "Public", "Protected")));
			// names and modes read at run time: compared by text
			card.setFrameworks(runTime("New", "Visualization", "Visualization", "Fw"), runTime("Public", "Public", "Public", "Public"));
			card.saveModifiedIdentityCard(null);
			CATVBTImakefile makefile = new CATVBTImakefile();
			makefile.loadMakefile(p, "Fw", "Mod.mj");
			// ModA is already listed and Mod.mj is the module itself, so only ModB is new.
			makefile.setModules(new Vector(Arrays.asList("ModA", "ModB", "Mod.mj")));
			makefile.saveModifiedMakefile(null);
			return null;
		});
		// Expected result: Gone is untouched, Other stays Protected and New keeps Protected
		// because Public did not replace them, System becomes Private, Visualization appears once
		// and Fw does not appear.
		assertEquals("// prerequisites\n/* old\nAddPrereqComponent(\"Gone\",Public);\n*/\nAddPrereqComponent(\"Other\",Protected);\nAddPrereqComponent(\"System\",Private);\nAddPrereqComponent(\"Visualization\",Public);\nAddPrereqComponent(\"New\",Protected);\n",
				WorkspaceCommandsTest.Read(p, "Fw/IdentityCard/IdentityCard.h"));
		// ModB is appended after ModA with a line continuation, inside the zone, and the lines
		// after the zone end are unchanged.
		assertEquals("WIZARD_LINK_MODULES = \\\nJS0GROUP ModA \\\nModB \n# END WIZARD EDITION ZONE\nOS = intel_a\n", WorkspaceCommandsTest.Read(p, "Fw/Mod.mj/Imakefile.mk"));
	}

	/** Copies of the given strings, not the same objects as the literals. */
	private static Vector runTime(String... values) {
		Vector copies = new Vector();
		for (String value : values)
			copies.addElement(new String(value));
		return copies;
	}

	/** Class names of a jar; the project's loader, rebuilt when prerequisites change (not for a trailing separator), loads from a prerequisite's docs jar
	 *  and from a library inside the workspace; module and framework names, none for a prerequisite missing on disk. */
	@Test
	public void jarsLoadersAndEntityNames() throws Exception {
		// The xz bundle's own jar serves as a real jar with known classes.
		File xz = FileLocator.getBundleFile(Platform.getBundle("org.tukaani.xz"));
		Vector names = new CATVBTJarUtilities(xz.getPath()).getContainedClassNames();
		// Class names use dots, and the manifest entry is not counted as a class.
		assertTrue(names.contains("org.tukaani.xz.XZ") && !names.contains("META-INF.MANIFEST"));

		IProject p = EclipseTest.project("LoaderJob");
		IProjectDescription d = p.getDescription();
		d.setNatureIds(new String[] { JavaCore.NATURE_ID });
		p.setDescription(d, null);
		File root = p.getLocation().toFile();
		new File(root, "intel_a").mkdir();
		new File(root, "Fw/IdentityCard").mkdirs();
		File pre = Files.createTempDirectory("pre").toFile();
		File jar = new File(pre, "intel_a/docs/java/XZMod.jar");
		jar.getParentFile().mkdirs();
		Files.copy(xz.toPath(), jar.toPath());
		new File(root, "lib").mkdir();
		// A second copy goes inside the project, and refreshLocal lets the workspace see it before
		// it becomes a library entry.
		Files.copy(xz.toPath(), new File(root, "lib/In.jar").toPath());
		p.refreshLocal(IResource.DEPTH_INFINITE, null);
		JavaCore.create(p).setRawClasspath(new IClasspathEntry[] { JavaCore.newLibraryEntry(p.getFile("lib/In.jar").getFullPath(), null, null) }, null);
		CATVBTClassLoader first = CATVBTClassLoader.getClassLoader(p);
		// Nothing has changed, so the cached loader is returned.
		assertSame(first, CATVBTClassLoader.getClassLoader(p));

		File mkdata = new File(root, "Fw/Mod.mj/Objects/intel_a/.mkdata.mk");
		// Adding a prerequisite through .mkdata.mk makes getClassLoader build a new loader.
		CATVBTProjectAdministrationUtilitiesTest.write(mkdata, "WS_Concat=\"" + pre + "\"\n");
		CATVBTClassLoader loader = CATVBTClassLoader.getClassLoader(p);
		assertNotSame(first, loader);
		// The same folder with a trailing separator counts as unchanged, so the loader is reused.
		CATVBTProjectAdministrationUtilitiesTest.write(mkdata, "WS_Concat=\"" + pre + File.separator + "\"\n");
		assertSame(loader, CATVBTClassLoader.getClassLoader(p));
		// The workspace library In.jar provides the class rather than the prerequisite copy, and
		// the name has the form file:<jar path>!/<entry>.
		assertEquals("file:" + new File(root, "lib/In.jar") + "!/org/tukaani/xz/XZ.class", loader.getJarNameFromClassname("org/tukaani/xz/XZ.class"));
		assertEquals("org.tukaani.xz.XZ", loader.loadClass("org.tukaani.xz.XZ").getName());
		// The runtime-view jar for XZ is XZMod.jar, and the module name is that file name without
		// .jar.
		assertEquals("XZMod", loader.getModuleNameforJarName(p, loader.getOnlyRuntimeViewJarFromClassname("org.tukaani.xz.XZ"), "/"));
		// Mod.mj lies in Fw, so Mod maps to Fw.
		assertEquals("Fw", loader.getFrameWorkNameForModuleName(p, "Mod"));
		CATVBTProjectAdministrationUtilitiesTest.write(mkdata, "WS_Concat=\"" + new File(pre, "missing") + "\"\n");
		// With the prerequisite pointing at a folder that does not exist, the unknown module Other
		// gets an empty string.
		assertEquals("", loader.getFrameWorkNameForModuleName(p, "Other"));
	}
}
