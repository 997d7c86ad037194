/*
 * Project nature for CAAV5 projects: configure adds nothing to the project, deconfigure only logs
 * a line, and the platform's setProject call supplies the project that getProject returns.
 */
package com.lanvebex.catvbteclipse;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

public class CAAWACProject implements IProjectNature {

	private IProject fProject;

	public CAAWACProject() {
		super();
	}

	public void configure() throws CoreException {
    }

    /**
	 * Unset the project nature.
	 * 
	 * @see IProjectNature#deconfigure
	 */
	public void deconfigure() throws CoreException {
		 System.out.println("Deconfigure of a CAAV5 Project Nature");
	}

	/**
	 * @see IProjectNature#getProject
	 */
	public IProject getProject() {
		return fProject;
	}

	/**
	 * @see IProjectNature#setProject
	 */
	public void setProject(IProject project) {
		fProject = project;
	}
}
