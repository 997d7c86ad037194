/*
 * Searches the prerequisites of a named workspace project, in the order CATVBTPluginUtilities
 * returns them, for a file under each one's intel_a directory, and returns either an open reader
 * or the full path of the first match.
 */
package com.lanvebex.catvbtjbase;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * This class handles the loading of files
 */
public class CATVBTFileLoader {


     /**
      * The first path that opens wins. The caller owns the returned reader and must close it; null
      * means no prerequisite had the file.
      */
     public static FileReader readFileFromRTV(String projName, String fileName) {

        FileReader buf;

        IWorkspaceRoot wsp = ResourcesPlugin.getWorkspace().getRoot();
        IProject     proj = wsp.getProject(projName);

        String[] prereqs    = CATVBTPluginUtilities.getWspAndPrerequisites(proj, "intel_a");

        for ( int i = 0; i < prereqs.length; i ++)
        {
           buf = loadFile(prereqs[i]+File.separator+"intel_a"+File.separator+fileName);
           if (buf != null)
              return(buf);
        }

        return(null);
     }




   public static String getFullFileNameFromRTV(String projName, String fileName) {

      IWorkspaceRoot wsp = ResourcesPlugin.getWorkspace().getRoot();
      IProject     proj = wsp.getProject(projName);

      String[] prereqs    = CATVBTPluginUtilities.getWspAndPrerequisites(proj, "intel_a");

      for ( int i = 0; i < prereqs.length; i ++)
      {
         if (exists(prereqs[i]+File.separator+"intel_a"+File.separator+fileName) ) {
            return prereqs[i]+File.separator+"intel_a"+File.separator+fileName;
         }
      }

      return(null);
   }


  /**
   * A file counts as present only if it can be opened for reading, so a directory or an unreadable
   * file is treated as absent; the probe reader is closed at once.
   */
  private static boolean exists(String file) {
    try {
       FileReader buf  = new FileReader(file);
       buf.close();
       return true;
    } catch (IOException eObj) {
       return false;
    }

  }

   /**
    * Turns any IOException, including a missing file, into null so the search moves on to the next
    * prerequisite.
    */
   private static FileReader loadFile(String file) {
     try {
        return (new FileReader(file));
     } catch (IOException eObj) {
        return null;
     }

   }

}
