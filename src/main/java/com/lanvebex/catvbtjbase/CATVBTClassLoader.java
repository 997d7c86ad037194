package com.lanvebex.catvbtjbase;

import com.lanvebex.catvbtjbase.exception.CATVBTInvalidPrerequisitesException;
import com.lanvebex.v5jsystem.v5jsyloader.V5JarClassLoader;

import java.io.File;
import java.io.FilenameFilter;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;

/**
 * Loads classes from a project's output location, its libraries
 *  and the runtime view of its prerequisites.
 */
public class CATVBTClassLoader {


     /* Internals attributes */
     private static Hashtable _loaders = new Hashtable();

     /**
      * Prerequisite paths captured at construction; checkPrereqModified compares a fresh list
      * against this one to decide whether the cached loader is stale.
      */
     private String[]               _prereqs;
     private V5JarClassLoader       _parent;
     private URLClassLoader         _loader;
     private String[]               _classPath;
     private IProject         _proj;
     private CATVBTEntityNameResolver _entityResolver;


     /**
      * Gets the ClassLoader suitable to a given project.
      * @param the project handle
      * @return the ClassLoader suitable
      * @exception CATVBTInvalidPrerequisitesException
      */
     public static CATVBTClassLoader getClassLoader(IProject proj) throws CATVBTInvalidPrerequisitesException {

       // Loaders are cached per project name, so two projects with the same name share one entry
       // and one loader.
       if (_loaders.containsKey(proj.getName()) ) { //Verify if the V5JarClassLoader already exists

           CATVBTClassLoader cl =(CATVBTClassLoader)_loaders.get(proj.getName());

           //Verify if prerequisites have changed
           if (cl != null && cl.checkPrereqModified()) {

                 try {
                   CATVBTClassLoader newLoader= new CATVBTClassLoader(proj);
                   // Replacing the map entry drops the stale loader, so at most one loader per
                   // project name is held in the cache.
                   _loaders.put(proj.getName(), newLoader);         //Do not allow several Loader at the same time
                   return newLoader;
                }
                catch (CATVBTInvalidPrerequisitesException e) {

                    throw e;
                }
           }
           return cl;
      } else {
          // First request for this project name: a constructor failure propagates and nothing is
          // cached.
          CATVBTClassLoader cl =  new CATVBTClassLoader(proj);
          _loaders.put(proj.getName(), cl);
          return cl;
      }
     }

   /** constructor
    *  Recopy the prerequisites Arraystring
    *  Build a classpath from the docs directories of the prerequisites
    *  Give this classpath to the V5JarClassLoader
    */
    private CATVBTClassLoader(IProject proj) throws CATVBTInvalidPrerequisitesException {
     _proj  = proj;
     _classPath = null;
     Vector paths = new Vector();

     _entityResolver = new CATVBTEntityNameResolver(_proj);

     // A null result is allowed here; the classpath then stays null and only the output location
     // and libraries are searched through the parent.
     _prereqs = CATVBTPluginUtilities.getWspAndPrerequisites(_proj,"intel_a");

     if (_prereqs != null) {
               _classPath = null;
               int ct = 0;

               for (int i = 0; i < _prereqs.length; i ++) {

                  String s = "";

                  // Verification for the user
                  File fClassPath = new File(_prereqs[i] + File.separatorChar + "intel_a");

                  // Every prerequisite must have an intel_a directory, otherwise construction
                  // fails before any loader is built.
                  if (!fClassPath.exists()) {
                     throw new CATVBTInvalidPrerequisitesException(_prereqs[i]+" doesn't exists");
                  }

                  // For each prerequisite, up to three docs directories are added in the order
                  // javaserver, javacommon, java, so earlier prerequisites and earlier directories
                  // come first on the classpath.
                  s = _prereqs[i] + File.separatorChar + "intel_a" + File.separatorChar + "docs" + File.separatorChar + "javaserver";
                  if (new File(s).exists()) {
                     ct ++ ;
                     paths.addElement(s);
                  }

                  s = _prereqs[i] + File.separatorChar + "intel_a" + File.separatorChar + "docs" + File.separatorChar + "javacommon";
                  if (new File(s).exists()) {
                     ct ++ ;
                     paths.addElement(s);
                  }

                  s = _prereqs[i] + File.separatorChar + "intel_a" + File.separatorChar + "docs" + File.separatorChar + "java";
                  if (new File(s).exists()) {
                     ct ++ ;
                     paths.addElement(s);
                  }
            }

            // With no existing docs directory, the classpath stays null rather than an empty
            // array.
            if (ct > 0) {
               _classPath = new String[ct];
               paths.copyInto( _classPath);
            }
         }

      String eclipsePlgData = CATVBTPluginUtilities.getToolsDataEclipsePath(_proj);

      String latestIndexFile = eclipsePlgData + "/V5Loader.index";

      // The shared jar loader is used as parent, so classes it can see are found before the
      // project's own URLs under normal parent-first delegation.
      _parent = V5JarClassLoader.getInstance(_classPath, latestIndexFile);
      buildURLClassLoader(proj,_parent);
   }

   private void buildURLClassLoader(IProject proj,ClassLoader parent){
      URL urls[] = null;
      try {
         IJavaProject myJavaProject = JavaCore.create(proj);
         IPath outputLocation = myJavaProject.getOutputLocation();
         // The output location is workspace-relative and starts with the project segment, so it is
         // appended to the parent of the project's location; for example a project at /ws/P with
         // output /P/bin gives /ws/P/bin.
         IPath wholeouputLocation = _proj.getLocation().removeLastSegments(1).append(outputLocation);

         // Raw entries are used, so variable and container entries are not expanded and are
         // skipped below; only binary library entries contribute URLs.
         IClasspathEntry[] classPathEntries = myJavaProject.getRawClasspath();
         int  count = 0;
         for(int k=0;k<classPathEntries.length;k++){
            int contentKine = classPathEntries[k].getContentKind();
            int entryKind = classPathEntries[k].getEntryKind();
            
            switch (contentKine) {
               case IPackageFragmentRoot.K_SOURCE:
                  switch (entryKind) {
                  case IClasspathEntry.CPE_SOURCE:
                     break;
                  case IClasspathEntry.CPE_LIBRARY:
                     break;
                  case IClasspathEntry.CPE_PROJECT:
                     break;
                  case IClasspathEntry.CPE_VARIABLE:
                     break;
                  case IClasspathEntry.CPE_CONTAINER:
                     break;
                  }
                  break;
               case IPackageFragmentRoot.K_BINARY:
                  switch (entryKind) {
                  case IClasspathEntry.CPE_SOURCE:
                     break;
                  case IClasspathEntry.CPE_LIBRARY:
                     count++;
                     break; 
                  case IClasspathEntry.CPE_PROJECT:
                     break;
                  case IClasspathEntry.CPE_VARIABLE:
                     break;
                  case IClasspathEntry.CPE_CONTAINER:
                     break;
                  }
                  break;
            }
         }
         // Slot 0 holds the output folder, so the array is one longer than the number of binary
         // libraries counted in the first pass.
         urls = new URL[count+1];
         // The trailing slash makes URLClassLoader treat the output location as a directory rather
         // than a jar.
         urls[0] = new URL("file",null,wholeouputLocation.toString()+"/");
         int index= 0;
         // This second pass must accept exactly the same entries as the counting pass, otherwise
         // the array is too short or left with null slots.
         for(int k=0;k<classPathEntries.length;k++){
            int contentKine = classPathEntries[k].getContentKind();
            int entryKind = classPathEntries[k].getEntryKind();
            
            switch (contentKine) {
               case IPackageFragmentRoot.K_SOURCE:
                  switch (entryKind) {
                  case IClasspathEntry.CPE_SOURCE:
                     break;
                  case IClasspathEntry.CPE_LIBRARY:
                     break;
                  case IClasspathEntry.CPE_PROJECT:
                     break;
                  case IClasspathEntry.CPE_VARIABLE:
                     break;
                  case IClasspathEntry.CPE_CONTAINER:
                     break;
                  }
                  break;
               case IPackageFragmentRoot.K_BINARY:
                  switch (entryKind) {
                  case IClasspathEntry.CPE_SOURCE:
                     break;
                  case IClasspathEntry.CPE_LIBRARY:
                     // Incremented before the store, so libraries fill slots 1..count and slot 0
                     // stays the output folder.
                     index++;
                     // A library inside the workspace is named by its workspace path.
                     IResource lib = _proj.getWorkspace().getRoot().findMember(classPathEntries[k].getPath());
                     urls[index] = new URL("file",null,(lib != null ? lib.getLocation() : classPathEntries[k].getPath()).toString());
                     break;
                  case IClasspathEntry.CPE_PROJECT:
                     break;
                  case IClasspathEntry.CPE_VARIABLE:
                     break;
                  case IClasspathEntry.CPE_CONTAINER:
                     break;
                  }
                  break;
            }
         }
      }
      catch(Exception exception) {
         // On any failure urls may be null or partly filled, and the loader is still created below
         // with that array.
         exception.printStackTrace();
      }
      _loader = URLClassLoader.newInstance(urls,parent);
   }
   
   /**
    * Rebuilds only the project-level loader; the parent jar loader and its classpath stay
    * unchanged.
    */
   public void forceReloadOfURLClasses() {
      buildURLClassLoader(_proj,_parent);
   }
   
    private boolean checkPrereqModified() {

       // Recomputed on every cache lookup and compared entry by entry in order,
       // case-insensitively.
       String[] prereqs = CATVBTPluginUtilities.getWspAndPrerequisites(_proj,"intel_a");

       int prereqCount = prereqs.length;

       // A loader built without prerequisites is always treated as stale, so it is rebuilt on each
       // request.
       if (_prereqs == null)
         return true; // Force classloader reloading

       // Any change in count counts as modified, even when only the order differs.
       if (prereqCount != _prereqs.length) //Numbers are different
           return true;

       for (int i =0; i < prereqCount; i ++) {
          if (prereqs[i].endsWith(File.separatorChar+"")
              && _prereqs[i].endsWith(File.separatorChar+"")
              || !prereqs[i].endsWith(File.separatorChar+"")
              && !_prereqs[i].endsWith(File.separatorChar+"")) {

              if (!prereqs[i].equalsIgnoreCase(_prereqs[i]))
                 return true;

          } else if (!prereqs[i].endsWith(File.separatorChar+"")
              && _prereqs[i].endsWith(File.separatorChar+"")) {

              if (!(prereqs[i]+File.separatorChar).equalsIgnoreCase(_prereqs[i]))
                 return true;

          } else if (prereqs[i].endsWith(File.separatorChar+"")
              && !_prereqs[i].endsWith(File.separatorChar+"")
              && !prereqs[i].equalsIgnoreCase(_prereqs[i]+File.separatorChar)) {

                return true;
          }
       }
       return false;
   }


   /**
    * returns the Class associated with a given classname
    * @param the specified classname (ex:com.lanvebex.JSystem.....)
    * @return the resolved Class
    *
    */
   public Class loadClass(String classname) throws ClassNotFoundException{

      return _loader.loadClass(classname);

   }

   /**
    * returns the name of the jar where are located the class or resource
    * @param the specified classname (ex:com.lanvebex.JSystem.....)
    * @return the jar name
    *
    */
   public String getJarNameFromClassname(String classname) throws ClassNotFoundException {
      // First tries the name as a resource path; only when nothing matches is it treated as a
      // dotted class name.
      URL url = _loader.findResource(classname);
      if (url != null) {
         return url.getFile();
      }
      else { 
         String slashName = classname.replace('.', '/');

         String classFileName = slashName + ".class";
         url = _loader.findResource(classFileName);
         if (url != null) {

             String javaName = classname.replace('.', File.separatorChar) + ".java";
             String projectPath = CATVBTPluginUtilities.getProjectPath(_proj);
            // Look for the source file in the modules of the project's frameworks
            File file = new File(projectPath);
            // Searches framework directories, those containing a file whose name ends with
            // IdentityCard, under the project path for a module containing the source file.
            String[] frameWorkDirs = file.list(new FrameWorkFilter());
            for (int i=0;i<frameWorkDirs.length;i++) {
               File model=new File(file.getPath()+File.separator+frameWorkDirs[i]);
               String[] models = model.list(new JavaModuleFilter());
               for (int k=0;k<models.length;k++) {
                  File src_File = new File(model,models[k]+File.separator+"src"+File.separator+javaName);
                  if (src_File.exists()) {
                     // The jar name is the module directory name up to its first dot plus .jar;
                     // for example MyMod.mj gives MyMod.jar.
                     return models[k].substring(0,models[k].indexOf('.'))+".jar";
                  }
               }
            }
             // Class found but no matching source in the project modules, so the location of the
             // class file itself is returned.
             return url.getFile();
         }
         else
           return getOnlyRuntimeViewJarFromClassname(classname);

       }
   }

   /**
    * returns the name of the jar where are located the class or resource
    * inspecting ONLY THE RUNTIME VIEW
    * @param the specified classname (ex:com.lanvebex.JSystem.....)
    * @return the jar name
    *
    */
   public String getOnlyRuntimeViewJarFromClassname(String classname) throws ClassNotFoundException {

      // Delegates to the parent jar loader, so the project output and library URLs are not
      // consulted.
      return _parent.getJarNameFromClassname(classname);
    }

   /**
    * returns the module name for a jar name
    * @param the jar name and the separator of its path
    * @return the module name
    *
    */
   public String getModuleNameforJarName(IProject currentProject, String jarName, String separator){

     return getModuleNameforJarName( currentProject,  jarName,  separator, null);
   }

   /**
    * returns the module name for a jar name
    * @param the jar name and the separator of its path
    * @return the module name
    *
    */
   private String getModuleNameforJarName(IProject currentProject, String jarName, String separator, IProgressMonitor pm){

    return _entityResolver.getModuleNameforJarName( currentProject,  jarName,  separator,  pm);

   }

   /**
    * returns the name of framework for the module name
    * @param the module name (ex:JSystem...) without the mj or mjext extension
    * @return the framework name
    *
    */
   public String getFrameWorkNameForModuleName(IProject currentProject, String moduleName){

     return getFrameWorkNameForModuleName(currentProject, moduleName, null);

   }

   /**
    * returns the name of framework for the module name
    * @param the module name (ex:JSystem...) without the mj or mjext extension
    * @return the framework name
    *
    */
   private String getFrameWorkNameForModuleName(IProject currentProject, String moduleName, IProgressMonitor pm){

     return _entityResolver.getFrameWorkNameForModuleName(currentProject, moduleName, pm);

   }

   /**
    * Accepts only subdirectories that hold at least one entry whose name ends with IdentityCard.
    */
   static final class FrameWorkFilter implements FilenameFilter{

      public boolean accept(File dir, String name) {
         File file = new File(dir.getPath()+File.separator+name);
         if (file.isDirectory()) {
            String[] identityCards; 
            identityCards = file.list();
            if (identityCards != null) {
            for (int j = 0; j < identityCards.length; j++) {
               if (identityCards[j].endsWith("IdentityCard")) {      
                  return true;
               }
            }
            }
         }
         return false;
      }
   }

      /**
       * Accepts names ending with .mj or .mjext, which are treated as module directories.
       */
      static final class JavaModuleFilter implements FilenameFilter{

      public boolean accept(File dir, String name) {
        if (!name.endsWith(".mj") && !name.endsWith(".mjext")) return false;

        return true;
      }
   }
}
