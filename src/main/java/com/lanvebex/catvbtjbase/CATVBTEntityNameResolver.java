/*
 * Turns jar paths into module names by string slicing, and finds a module's framework by scanning
 * each prerequisite directory for framework folders and their .mj or .mjext entries. Framework
 * lookups fill _frameworkTable as they scan, so a later call for a module already seen skips the
 * disk.
 */
package com.lanvebex.catvbtjbase;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Hashtable;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Resolves module names from jar names and framework names from module names.
 */
public class CATVBTEntityNameResolver {

     private Hashtable _jarTable = new Hashtable();
     /**
      * Maps a module entry name, with its .mj or .mjext suffix, to the name of the framework
      * directory it was found in.
      */
     private Hashtable _frameworkTable = new Hashtable();


     public CATVBTEntityNameResolver(IProject proj) {

     }

     /**
      * Takes the text after the last separator and before the last ".jar": with separator "/",
      * "lib/JSystem.jar" gives "JSystem". With no separator in the name, lastIndexOf gives -1, so
      * slicing starts at index 0.
      */
     public String getModuleNameforJarName(IProject currentProject, String jarName, String separator, IProgressMonitor pm){

      String sep = separator;
      if (sep == null || sep.equals(""))
         sep = File.separator;

      //get jar name
      return jarName.substring(jarName.lastIndexOf(""+sep)+1,jarName.lastIndexOf(".jar"));
   }



   /**
    * Only the first hit is returned. Frameworks scanned before it stay cached, but a miss returns
    * "" and is not cached, so each miss rescans every prerequisite.
    */
   public String getFrameWorkNameForModuleName(IProject currentProject, String moduleName, IProgressMonitor pm){

      //Research optimization
      if (_frameworkTable.containsKey(moduleName+".mj"))
         return (String)_frameworkTable.get(moduleName+".mj");
      if (_frameworkTable.containsKey(moduleName+".mjext"))
         return (String)_frameworkTable.get(moduleName+".mjext");


      String[] prereqs = CATVBTPluginUtilities.getWspAndPrerequisites(currentProject , "intel_a");

      for (int j = 0; j < prereqs.length; j++)
      {
       if (pm != null) {
          String taskname = CATVBTMsg.get("Progress.Framework")+" "+prereqs[j];
          pm.beginTask(taskname, 1000);
          pm.subTask(" ");
        }
         File file = new File(prereqs[j]);

         String[] frameWorkDirs = file.list(new FrameWorkFilter());

         // File.list returns null when the prerequisite is not a readable directory, so that
         // prerequisite is skipped.
         for (int i=0;frameWorkDirs != null && i<frameWorkDirs.length;i++) {
               File model=new File(file.getPath()+File.separator+frameWorkDirs[i]);
               String[] models = model.list(new JavaModuleFilter());
               for (int k=0;k<models.length;k++) {
                  _frameworkTable.put(models[k], model.getName());
                  if (models[k].equals(moduleName+".mj") || models[k].equals(moduleName+".mjext")) {
                     return model.getName();
                  }
               }
            // Progress advances one unit for each framework that held no match, within a task of
            // 1000 that is restarted for each prerequisite.
            if (pm != null) {
                String taskname = CATVBTMsg.get("Progress.Framework.current")+" "+frameWorkDirs[i];
                pm.subTask(taskname);
                pm.worked(1);
            }
        }
     }

     return "";
   }

   /**
    * Accepts a subdirectory holding at least one entry whose name ends with IdentityCard; plain
    * files and unreadable directories are rejected.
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

      static final class JavaModuleFilter implements FilenameFilter{

      public boolean accept(File dir, String name) {
        if (!name.endsWith(".mj") && !name.endsWith(".mjext")) return false;

        return true;
      }
   }
}
