/*
 * Keeps Javadoc locations for libraries in its own static map, shared by every caller, while
 * project settings and element lookups are passed straight to the JDT JavaDocLocations helper.
 */
package com.lanvebex.catvbteclipse;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.corext.javadoc.JavaDocLocations;

public class CATVBTJavaDocLocations {

  /**
   * Raw map from library IPath to Javadoc URL; entries are only added or replaced here, never
   * removed.
   */
  private static Map javadocLocations;
  static {
    javadocLocations = new HashMap();
  }

  private JavaDocLocations _jdl;
  {
    _jdl = new JavaDocLocations();
  }

  public static void setLibraryJavadocLocation(IPath libraryPath,
      URL javaDocurl) {
    // A second call with an equal path replaces the earlier URL.
    javadocLocations.put(libraryPath, javaDocurl);
  }

  public static void setProjectJavadocLocation(IJavaProject project, URL url) {
    JavaDocLocations.setProjectJavadocLocation(project, url);
  }

  public static URL getProjectJavadocLocation(IJavaProject project) {
    return JavaDocLocations.getProjectJavadocLocation(project);
  }

  public static URL getLibraryJavadocLocation(IPath path) {
    // Returns null when no URL was set for this path; the cast is needed because the map is raw.
    return (URL)javadocLocations.get(path);
  }

  public static URL getJavadocBaseLocation(IJavaElement element)
      throws JavaModelException {
    return JavaDocLocations.getJavadocBaseLocation(element);

  }

  public static URL getJavadocLocation(IJavaElement element, boolean throwException)
      throws JavaModelException {
    return JavaDocLocations.getJavadocLocation(element, throwException);
  }

}
