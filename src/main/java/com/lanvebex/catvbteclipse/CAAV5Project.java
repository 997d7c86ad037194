/*
 * Project nature marker: configure does nothing and deconfigure only logs, so adding or removing
 * it changes no project settings.
 */
package com.lanvebex.catvbteclipse;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

public class CAAV5Project implements IProjectNature
{
   /**
    * Null until setProject is called.
    */
   private IProject fProject;

   public void configure() throws CoreException
   {
   	
   }
		
   public void deconfigure() throws CoreException
   {
	  System.out.println("Deconfigure of a CAAV5 Project Nature");  
   }
   
   public IProject getProject()
   {
   	  return(this.fProject);
   }
	
   public void setProject(IProject project)
   {
   	   this.fProject=project;
   }
}
