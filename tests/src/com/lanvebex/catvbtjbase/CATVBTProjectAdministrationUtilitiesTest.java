/*
 * Tests the administration utilities on a Java project. It covers prerequisites read from a
 * module's .mkdata.mk, the EclipseSetup file, and the dynamic class loader's index and jar lookup
 * before and after a classpath change. jar and write are shared file helpers that other tests also
 * call.
 */
package com.lanvebex.catvbtjbase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.junit.Test;

import com.lanvebex.tests.EclipseTest;

public class CATVBTProjectAdministrationUtilitiesTest {

	/**
	 * Makes the parent folders, then writes a jar with one entry holding a single byte; close
	 * finishes the archive.
	 */
	public static File jar(File file, String entry) throws Exception {
		file.getParentFile().mkdirs();
		JarOutputStream out = new JarOutputStream(new FileOutputStream(file));
		out.putNextEntry(new ZipEntry(entry));
		out.write(1);
		out.close();
		return file;
	}

	/**
	 * Makes the parent folders and overwrites the file with the text, encoded in the platform's
	 * default charset.
	 */
	public static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes());
	}

	/** Prerequisites from .mkdata.mk, then FindEclipseSetup, InstallJAVADynLoader and UpdateJAVADynLoaderClasspath. */
	@Test
	public void administrationCommands() throws Exception {
		IProject p = EclipseTest.project("AdmTest");
		IProjectDescription d = p.getDescription();
		d.setNatureIds(new String[] { JavaCore.NATURE_ID });
		p.setDescription(d, null);
		String path = p.getLocation().toOSString();
		File tmp = Files.createTempDirectory("adm").toFile();
		File pre = new File(tmp, "pre");
		// The prerequisite jar sits under docs/java and is named after the linked module Pre.
		File preJar = jar(new File(pre, "intel_a/docs/java/Pre.jar"), "q/D.class");
		new File(path, "intel_a").mkdirs();
		new File(path, "Fw/IdentityCard").mkdirs();
		// WS_Concat lists the project and the prerequisite folder with a trailing "/."; the
		// expected array has the project first, then pre as a plain path without the "/.".
		write(new File(path, "Fw/M.mj/Objects/intel_a/.mkdata.mk"), "LINK_WITH=Pre\nWS_Concat=\"" + path + "\" \"" + pre + "/.\"\n");
		assertArrayEquals(new String[] { path, pre.getPath() }, CATVBTPluginUtilities.getWspAndPrerequisites(p, "intel_a"));

		CATVBTProjectAdministrationUtilities.findEclipseSetup(p);
		assertTrue(new String(Files.readAllBytes(new File(path, "ToolsData/Eclipse/EclipseSetup").toPath())).startsWith("EclipseInstall=/"));

		IJavaProject jp = JavaCore.create(p);
		File lib = jar(new File(tmp, "lib.jar"), "p/C.class");
		// One external library, with bin as the output folder; installDynamicClassLoader must
		// write that library's path as the only index line.
		jp.setRawClasspath(new IClasspathEntry[] { JavaCore.newLibraryEntry(new Path(lib.getPath()), null, null) }, p.getFullPath().append("bin"), null);
		CATVBTProjectAdministrationUtilities.installDynamicClassLoader(p);
		assertEquals(lib.getPath() + "\n", new String(Files.readAllBytes(new File(path, "ToolsData/Eclipse/V5Loader.index").toPath())));
		CATVBTClassLoader loader = CATVBTClassLoader.getClassLoader(p);
		// p.C resolves to the classpath library, and q.D to the prerequisite's docs jar.
		assertEquals(lib.getPath(), loader.getOnlyRuntimeViewJarFromClassname("p.C"));
		assertEquals(preJar.getPath(), loader.getOnlyRuntimeViewJarFromClassname("q.D"));

		File lib2 = jar(new File(tmp, "lib2.jar"), "r/E.class");
		jp.setRawClasspath(new IClasspathEntry[] { JavaCore.newLibraryEntry(new Path(lib2.getPath()), null, null) }, p.getFullPath().append("bin"), null);
		// After the classpath changes, updateClasspathOfDynamicLoader must make the loader find
		// r.E in lib2.jar.
		CATVBTProjectAdministrationUtilities.updateClasspathOfDynamicLoader(p);
		assertEquals(lib2.getPath(), CATVBTClassLoader.getClassLoader(p).getOnlyRuntimeViewJarFromClassname("r.E"));
	}
}
