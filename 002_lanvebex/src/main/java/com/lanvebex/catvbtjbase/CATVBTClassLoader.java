package com.lanvebex.catvbtjbase;

import com.lanvebex.catvbtjbase.exception.CATVBTInvalidPrerequisitesException;
import com.lanvebex.v5jsystem.v5jsyloader.V5UrlClassLoader;

import java.io.File;
import java.io.FilenameFilter;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;

/**
 * Keeps one loader per project, keyed by project name, that sees the project output folder and its
 * binary libraries, with a parent loader built from the prerequisites.
 */
public class CATVBTClassLoader {

	/**
	 * Shared by all projects; two projects with the same name share one entry.
	 */
	private static Hashtable _loaders = new Hashtable();

	private String[] _prereqs;

	private ClassLoader _parent;

	private URLClassLoader _loader;

	private String[] _classPath = null;

	private IProject _proj = null;

	private CATVBTEntityNameResolver _entityResolver = null;

	/**
	 * Gives back the cached loader for the project, or builds and caches a new one when there is
	 * none or the prerequisite list has changed since it was built.
	 */
	public static CATVBTClassLoader getClassLoader(IProject project) throws CATVBTInvalidPrerequisitesException {

		if (_loaders.containsKey(project.getName()) ) {
			CATVBTClassLoader tempLoader = (CATVBTClassLoader) _loaders.get(project.getName());

			// A null entry is returned as it is; only a non-null one is checked for changed
			// prerequisites.
			if (((CATVBTClassLoader)tempLoader) != null)
			{

				if (((CATVBTClassLoader)tempLoader).checkPrereqModified()) {
					try {
						CATVBTClassLoader cl = new CATVBTClassLoader(project);
						_loaders.put(project.getName(), cl);
						return cl;
					} catch (CATVBTInvalidPrerequisitesException cVIPEx) {
						throw ( cVIPEx );
					}
				}
				else
				{
					return (CATVBTClassLoader) _loaders.get(project.getName());
				}
			}
			else
			{
				return tempLoader;
			}
		} else {
			CATVBTClassLoader cl = new CATVBTClassLoader(project);
			_loaders.put(project.getName(), cl);
			return cl;
		}
	}

	/**
	 * Needs every prerequisite to hold an intel_a folder, otherwise it throws; it also sets system
	 * properties that the parent loader reads.
	 */
	private CATVBTClassLoader(IProject proj) throws CATVBTInvalidPrerequisitesException {

		_proj = proj;
		_classPath = null;
		Vector sDoc = new Vector();
		_entityResolver = new CATVBTEntityNameResolver(_proj);

		_prereqs = CATVBTPluginUtilities.getWspAndPrerequisites(_proj,"intel_a");
		if (_prereqs != null)
		{
			_classPath = null;
			int classPathCount = 0;
			for (int i = 0; i < _prereqs.length; i++) {

				String basePath = "";
				File av6Path = new File(_prereqs[i] + java.io.File.separatorChar + "intel_a");
				// Only the docs folders that exist are kept, so _classPath can hold from zero up
				// to three entries per prerequisite.
				if (av6Path.exists()) {

					String headers = _prereqs[i]
							+ java.io.File.separatorChar
							+ "intel_a"
							+ java.io.File.separatorChar
							+ "docs"
							+ java.io.File.separatorChar
							+ "javaserver";
					if ((new File(headers)).exists()) {
						classPathCount++;
						sDoc.addElement(headers)   ;
					}
					headers = _prereqs[i]
							+ java.io.File.separatorChar
							+ "intel_a"
							+ java.io.File.separatorChar
							+ "docs"
							+ java.io.File.separatorChar
							+ "javacommon";
					if ((new File(headers)).exists()) {
						classPathCount++;
						sDoc.addElement(headers)    ;
					}
					headers = _prereqs[i]
							+ java.io.File.separatorChar
							+ "intel_a"
							+ java.io.File.separatorChar
							+ "docs"
							+ java.io.File.separatorChar
							+ "java";
					if ((new File(headers)).exists()) {
						classPathCount++;
						sDoc.addElement(headers)   ;
					}

				}  else {
					throw new CATVBTInvalidPrerequisitesException( _prereqs[i] + " doesn't exists");
				}
			}

			// When no docs folder was found, _classPath stays null rather than an empty array.
			if (classPathCount > 0)
			{
				_classPath = new String[classPathCount];
				sDoc.copyInto((Object[])_classPath);
			}
		}

		// Both properties are JVM-wide and are set before the parent loader is created, so the
		// newest loader overwrites the value used by other projects.
		System.setProperty("debugLoader", "true");
		String path = "";
		StringBuffer buffer = new StringBuffer();

		if (_prereqs != null)
		{
			// Joins every prerequisite's intel_a folder with the path separator; for two
			// prerequisites a and b on Windows this gives a\intel_a;b\intel_a.
			for (int j = 0; j < _prereqs.length; j++) {
				if (j > 0)
					buffer.append(java.io.File.pathSeparatorChar);
				buffer
						.append(_prereqs[j])
						.append(java.io.File.separatorChar).append("intel_a");
			}
		}
		path = buffer.toString();
		System.setProperty("CATInstallPath", path);
		// Any failure here, even an Error, is turned into an invalid prerequisites exception.
		try {
			_parent = new V5UrlClassLoader().createClassLoader();
		} catch (Throwable e) {
			e.printStackTrace();
			throw new CATVBTInvalidPrerequisitesException("cannot initialize classloader");
		}

		buildURLClassLoader (proj, _parent);
	}

	/**
	 * Puts the output folder first, then each binary library entry of the raw classpath in its
	 * listed order.
	 */
	private void buildURLClassLoader(	IProject proj,
										ClassLoader parentLoader)
	{
		URL[] urls = null;

		try
		{
			IJavaProject jProj = JavaCore.create(proj);
			IPath outLocation = jProj.getOutputLocation();


			// The project location is dropped one segment because getOutputLocation is
			// workspace-relative and begins with the project name.
			IPath fPath = _proj.getLocation().removeLastSegments(1).append(outLocation);

			IClasspathEntry[] jLibs = jProj.getRawClasspath();
			// First pass counts the libraries so the array can hold them plus the output folder in
			// slot 0.
			int libCount = 0;
			for (int i=0;i<jLibs.length;i++)
			{

				int contentKind = jLibs[i].getContentKind();
				int entryKind = jLibs[i].getEntryKind();

				if ((contentKind == IPackageFragmentRoot.K_BINARY) &&
					(entryKind == IClasspathEntry.CPE_LIBRARY))
				{
					libCount++;
				}
			}

			urls = new URL[libCount+1];

			// The trailing slash makes URLClassLoader treat the output location as a directory,
			// not a jar.
			urls[0] = new URL("file",
					null,
					fPath.toString() + "/");

			int libCounter = 0;
			for (int i=0;i<jLibs.length;i++)
			{

				int contentKind = jLibs[i].getContentKind();
				int entryKind = jLibs[i].getEntryKind();

				if ((contentKind == IPackageFragmentRoot.K_BINARY) &&
					(entryKind == IClasspathEntry.CPE_LIBRARY))
				{
					// Pre-incremented, so the libraries fill slots 1 to libCount.
					libCounter++;
					urls[libCounter]  = new URL("file", null, jLibs[i].getPath().toString());
				}

			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// When an exception was caught above, urls may be null or only partly filled.
		_loader = URLClassLoader.newInstance(urls, parentLoader);
	}

	/**
	 * Builds a new URL loader over the same parent, so classes rebuilt in the output folder are
	 * loaded afresh.
	 */
	public void forceReloadOfURLClasses() {
		buildURLClassLoader (_proj,_parent);
	}

	/**
	 * True when the prerequisite list differs from the one saved at build time; entries are
	 * compared by position, case-insensitively, and a trailing separator on only one side does not
	 * count as a difference.
	 */
	private boolean checkPrereqModified() {

		String[] prereqs = CATVBTPluginUtilities.getWspAndPrerequisites(_proj,"intel_a");

		int newLength = prereqs.length;

		// A loader built without prerequisites is always treated as out of date.
		if (_prereqs == null) {
			return true;
		}

		if (newLength != _prereqs.length) {
			return true;
		}

		for (int i = 0; i < newLength; i++) {

			// This branch is taken unless exactly one side ends with a separator, so here a plain
			// comparison is enough.
			if (((prereqs[i]
					.endsWith("" + java.io.File.separatorChar + ""))
					&& (_prereqs[i]
							.endsWith("" + java.io.File.separatorChar + "")))
					|| !(prereqs[i]
							.endsWith("" + java.io.File.separatorChar + ""))
					|| !(_prereqs[i]
											.endsWith("" + java.io.File.separatorChar + "")) ) {

				if (!(prereqs[i].equalsIgnoreCase( _prereqs[i] ))) {

					return true;
				}
			}  else if ( !(prereqs[i]
							.endsWith("" + java.io.File.separatorChar + "")) &&
						(_prereqs[i]
							.endsWith("" + java.io.File.separatorChar + ""))) {

				if (!((prereqs[i]
						+ java.io.File.separatorChar).equalsIgnoreCase(_prereqs[i]))) {
					return true;
				}

			} else if ((prereqs[i]
						.endsWith("" + java.io.File.separatorChar + ""))
						&& !(_prereqs[i]
						.endsWith("" + java.io.File.separatorChar + ""))) {

			 if (!(prereqs[i]
					.equalsIgnoreCase(_prereqs[i]
					+ java.io.File.separatorChar))) {

						return true;
				 }
			 }
		}

		return false;
	}

	/**
	 * Goes through the URL loader, so the project output and libraries are tried after the parent,
	 * per the usual delegation.
	 */
	public Class loadClass(String className) throws ClassNotFoundException {

		Class cl = null;

		cl = _loader.loadClass(className);

		return cl;
	}

	/**
	 * First looks up the name as a resource; when that fails, it tries it as a .class path, for
	 * example a.b.C becomes a/b/C.class.
	 */
	public String getJarNameFromClassname(String className) throws ClassNotFoundException {
		// Returns the location the class was found in, or the jar name of the
		// java module holding its source file.

		URL cUrl = _loader.findResource(className);

		if (cUrl != null) {

			return cUrl.getFile();
		}

		// look for the compiled class file
		String classFile = className.replace('.', '/');
		classFile += ".class";

		cUrl = _loader.findResource(classFile);

		if ((cUrl != null)) {

			// this is a class file that was found
			// Need to find now if there is a java file as well

			String javaFile = className.replace('.', java.io.File.separatorChar);
			javaFile += ".java";

			String projPath = CATVBTPluginUtilities.getProjectPath(_proj);
			File fProjPath = new File(projPath);
			// Scans the frameworks in the project folder for a Java module whose src holds the
			// source of the class.
			String[] prereqs = fProjPath.list(new FrameWorkFilter());
			for (int p = 0; p < prereqs.length; p++) {

				File curFrameWork = new File(fProjPath.getPath() + File.separator + prereqs[p]);

				String[] javaModules = curFrameWork.list(new JavaModuleFilter());

				for (int m = 0; m < javaModules.length; m++) {
					File curModule = new File(curFrameWork, javaModules[m] + File.separator + "src" + File.separator + javaFile);
					if (curModule.exists()) {
						// The module name before its first dot becomes the jar name; for example
						// Foo.mj gives Foo.jar.
						return javaModules[m].substring(0, javaModules[m].indexOf('.')) + ".jar";
					}
				}
			}

			// The class file exists but no source was found, so the location of the class file is
			// returned.
			return cUrl.getFile();
		}

		// this class was not found in any of the URLs. So it might be
		// contained in a jar file not included in the path
		return getOnlyRuntimeViewJarFromClassname(className);

	}

	/**
	 * Always returns null.
	 */
	public String getOnlyRuntimeViewJarFromClassname(String className) throws ClassNotFoundException {

		String retValue = null;

		return retValue;
	}

	public String getModuleNameforJarName(IProject proj, String jarName, String frameworkName) {
		return getModuleNameforJarName(proj, jarName, frameworkName, null);
	}

	private String getModuleNameforJarName(IProject proj, String jarName, String frameworkName, IProgressMonitor monitor) {
		return _entityResolver.getModuleNameforJarName(proj, jarName, frameworkName, monitor);
	}

	public String getFrameWorkNameForModuleName(IProject proj, String moduleName) {
		return getFrameWorkNameForModuleName(proj, moduleName, null);
	}

	private String getFrameWorkNameForModuleName(IProject proj, String moduleName, IProgressMonitor monitor) {
		return _entityResolver.getFrameWorkNameForModuleName(proj, moduleName, monitor);
	}

	/**
	 * Takes directories that hold an entry whose name ends with IdentityCard.
	 */
	static final class FrameWorkFilter implements java.io.FilenameFilter {

		public boolean accept(java.io.File dir, java.lang.String name) {

			File testFile;
			boolean isFw = false;

			testFile = new File(dir.getPath() + File.separator + name);

			if (testFile.isDirectory())
			{
				// Test each directory to check if it is a framework
				/**
				 * A framework is a directory
				 * that contains an entry ending with IdentityCard
				 */

				String[] dirContents = testFile.list();

				if (dirContents != null)
				{
					for (int i = 0; i < dirContents.length; i++) {
						if (dirContents[i].endsWith("IdentityCard")) {
							isFw = true;
							break;
						}
					}
				}
			}

			return isFw;
		}
	}

	/**
	 * Takes names ending in .mj or .mjext, the Java module folders.
	 */
	static final class JavaModuleFilter implements java.io.FilenameFilter {

		public boolean accept(java.io.File dir, java.lang.String name) {

			if (name.endsWith(".mj") || name.endsWith(".mjext")) {
				return true;
			} else {
				return false;
			}
		}
	}
}
