package com.lanvebex.catvbtjbase;

import com.lanvebex.catvbteclipse.CAAV5ProjectUpdate;
import com.lanvebex.catvbteclipse.CATVBTFileTreeStructure;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Locations of the toolkit installation and of a toolkit workspace opened as a project.
 */
public class CATVBTPluginUtilities {

	private CATVBTPluginUtilities() {
	}

	/**
	 * The toolkit installation folder, from the system property caa.server.install or else the
	 * environment variable CAA_SERVER_INSTALL, as an unencoded file: URL ending in '/', so that
	 * getFile() gives the folder path.
	 */
	public static URL getServerInstallationPath() throws CoreException {
		String dir = System.getProperty("caa.server.install");
		if (dir == null || dir.length() == 0) dir = System.getenv("CAA_SERVER_INSTALL");
		if (dir == null || dir.length() == 0)
			throw new CoreException(new Status(IStatus.ERROR, "CAAV5Plugin", "The toolkit installation folder is not set (caa.server.install or CAA_SERVER_INSTALL)"));
		// A relative setting is taken from the working directory. For example "C:\tk" becomes
		// "/C:/tk/", giving the URL file:/C:/tk/.
		String path = new File(dir).getAbsolutePath().replace(File.separatorChar, '/');
		if (!path.startsWith("/")) path = "/" + path;
		if (!path.endsWith("/")) path += "/";
		try {
			return new URL("file", null, path);
		} catch (MalformedURLException e) {
			throw new CoreException(new Status(IStatus.ERROR, "CAAV5Plugin", e.getMessage(), e));
		}
	}

	/**
	 * The project's folder on the file system, or null when it has none.
	 */
	public static String getProjectPath(IProject project) {
		IPath location = project.getLocation();
		return location == null ? null : location.toOSString();
	}

	public static String getToolsDataEclipsePath(IProject project) {
		return getProjectPath(project) + File.separator + "ToolsData" + File.separator + "Eclipse";
	}

	/**
	 * The project's folder, then the roots of its prerequisite workspaces: the WS_Concat roots of
	 * the modules' Objects/<subDir>/.mkdata.mk files, in order of first appearance, each once.
	 */
	public static String[] getWspAndPrerequisites(IProject project, String subDir) {
		Vector roots = new Vector();
		String projectPath = getProjectPath(project);
		// A project with no location gives an empty array, without even the project itself.
		if (projectPath == null) return new String[0];
		roots.addElement(projectPath);
		try {
			CATVBTFileTreeStructure tree = new CATVBTFileTreeStructure(new File(projectPath));
			for (Enumeration f = tree.GetFrameworks().elements(); f.hasMoreElements();) {
				String fw = (String) f.nextElement();
				for (Enumeration m = tree.GetJavaModules(fw).elements(); m.hasMoreElements();) {
					// For example <project>/FW/Mod/Objects/<subDir>/.mkdata.mk; a module without
					// this file adds no roots.
					File mkdata = new File(projectPath + File.separator + fw + File.separator + m.nextElement() + File.separator
							+ "Objects" + File.separator + subDir + File.separator + ".mkdata.mk");
					for (Enumeration r = readConcatRoots(mkdata).elements(); r.hasMoreElements();) {
						addRoot(roots, (String) r.nextElement());
					}
				}
			}
		} catch (FileNotFoundException e) {
			// No folder on disk: only the project itself.
		}
		String[] result = new String[roots.size()];
		roots.copyInto(result);
		return result;
	}

	private static Vector readConcatRoots(File mkdata) {
		Vector roots = new Vector();
		if (!mkdata.isFile()) return roots;
		try {
			BufferedReader reader = new BufferedReader(new FileReader(mkdata));
			try {
				String line;
				// The last WS_Concat line wins.
				while ((line = reader.readLine()) != null) {
					// "WS_Concat=" is 10 characters long, so a line with an empty value is skipped
					// and the roots of an earlier line are kept.
					if (line.startsWith("WS_Concat=") && line.length() > 10)
						roots = CAAV5ProjectUpdate.getTokens(line.substring(10), 0);
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
		}
		// After a read error, the roots of the last WS_Concat line read before it are returned.
		return roots;
	}

	private static void addRoot(Vector roots, String root) {
		// A trailing "\." or "/." is dropped, as for the libraries (CAAV5ProjectUpdate).
		if (root.endsWith("\\.") || root.endsWith("/.")) root = root.substring(0, root.length() - 2);
		File file = new File(root);
		// Roots are compared as File paths, so the first spelling seen is kept and a root equal to
		// the project folder is not added again. Case matters only where the platform's file names
		// are case-sensitive.
		for (Enumeration e = roots.elements(); e.hasMoreElements();) {
			if (file.equals(new File((String) e.nextElement()))) return;
		}
		roots.addElement(root);
	}
}
