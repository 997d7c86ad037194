package com.lanvebex.catvbtjbase;

import com.lanvebex.catvbtjbase.exception.CATVBTInvalidPrerequisitesException;
import com.lanvebex.v5jsystem.v5jsyloader.V5JarClassLoader;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;

/**
 * The project administration commands the toolkit sends. They write into the project's
 * ToolsData/Eclipse folder, which the toolkit reads back.
 */
public class CATVBTProjectAdministrationUtilities {

	private CATVBTProjectAdministrationUtilities() {
	}

	/**
	 * Writes ToolsData/Eclipse/EclipseSetup, telling the toolkit where this Eclipse and its Java
	 * runtime are installed: the lines "EclipseInstall=<folder>" and "JavaHome=<folder>".
	 */
	public static void findEclipseSetup(IProject project) throws IOException, CoreException {
		// The install URL's path is used as a file path; File drops its trailing '/'.
		String install = new File(Platform.getInstallLocation().getURL().getFile()).getPath();
		// Lines end in "\n" on every platform.
		write(project, "EclipseSetup", "EclipseInstall=" + install + "\nJavaHome=" + System.getProperty("java.home") + "\n");
	}

	/**
	 * Writes the loader index from the project's class path, then builds (or rebuilds) the
	 * project's class loader over it.
	 */
	public static void installDynamicClassLoader(IProject project) throws IOException, CoreException, CATVBTInvalidPrerequisitesException {
		// The index and the shared jar loader are updated before the project's class loader is
		// fetched and reloaded.
		updateClasspathOfDynamicLoader(project);
		CATVBTClassLoader.getClassLoader(project).forceReloadOfURLClasses();
	}

	/**
	 * Rewrites ToolsData/Eclipse/V5Loader.index with the jars of the project's library and
	 * variable class path entries (one path per line) and hands them to the shared jar loader.
	 */
	public static void updateClasspathOfDynamicLoader(IProject project) throws IOException, CoreException {
		IClasspathEntry[] entries = JavaCore.create(project).getRawClasspath();
		StringBuffer index = new StringBuffer();
		for (int i = 0; i < entries.length; i++) {
			IClasspathEntry entry = entries[i];
			// A variable that cannot be resolved gives null and is skipped.
			if (entry.getEntryKind() == IClasspathEntry.CPE_VARIABLE) entry = JavaCore.getResolvedClasspathEntry(entry);
			// Source, project and container entries are never written to the index.
			if (entry == null || entry.getEntryKind() != IClasspathEntry.CPE_LIBRARY) continue;
			// A library inside the workspace is named by its workspace path.
			IResource res = project.getWorkspace().getRoot().findMember(entry.getPath());
			String jar = res != null && res.getLocation() != null ? res.getLocation().toOSString() : entry.getPath().toOSString();
			// Class folders and other archives are left out; with no jars the index is empty.
			if (jar.endsWith(".jar")) index.append(jar).append('\n');
		}
		write(project, "V5Loader.index", index.toString());
		// Jars are only ever added to the shared loader, so a jar dropped from the class path
		// stays in it.
		V5JarClassLoader.getInstance(null, CATVBTPluginUtilities.getToolsDataEclipsePath(project) + "/V5Loader.index");
	}

	private static void write(IProject project, String name, String text) throws IOException, CoreException {
		File dir = new File(CATVBTPluginUtilities.getToolsDataEclipsePath(project));
		dir.mkdirs();
		FileWriter writer = new FileWriter(new File(dir, name));
		try {
			writer.write(text);
		} finally {
			writer.close();
		}
		// Files written through java.io are seen by the workspace only after this refresh.
		project.getFolder("ToolsData").refreshLocal(IResource.DEPTH_INFINITE, null);
	}
}
