/*
 * Exposes one Eclipse project over RPC. Invoke maps method numbers 1 to 5 to handlers, each writes
 * its result into the request, and Invoke then writes the int status, which is -1 for any other
 * number. Name and location come from the wrapped IProject; without one, both are answered with an
 * empty string and -1.
 */
package com.lanvebex.catvbteclipse;

import com.lanvebex.RPC.CATRPCLocalProxy;
import com.lanvebex.RPC.CATRPCRemoteConnection;
import com.lanvebex.RPC.CATString;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;

public class IGenericProjectProxy extends CATRPCLocalProxy {
	/**
	 * Null when built with the no-arg constructor; the RPC handlers check for that, but getName
	 * needs it to be non-null.
	 */
	protected IProject  eclipseproject	= null;

	public IGenericProjectProxy(IProject aproject) {
		eclipseproject = aproject;
	}
	public IGenericProjectProxy() {
		eclipseproject	= null;	
	}


	public void Invoke (int method,CATRPCRemoteConnection request)
	{
		int err = 0;
		switch(method) 
			{
				case 1: err=get_Name(request);break;
				case 2: err=get_FullName(request);break;
				case 3: err=get_Application(request);break;
				case 4: err=get_Parent(request);break;
				case 5: err=get_Type(request);break;
				default: err=-1;break;

			};
		request.Write(err);
	}

	public int get_Name(CATRPCRemoteConnection request) 
	{
		if (eclipseproject==null)
		{
			request.Write(new CATString(""));
			return(-1);
		}	
		else
		{
			String projname=eclipseproject.getName();
			CATString astr=new CATString(projname);
			request.Write(astr);
			return(0);
		}	
	}
	public int get_FullName(CATRPCRemoteConnection request )
	{
		if (eclipseproject==null)
		{
			request.Write(new CATString(""));
			return(-1);
		}
		else
		{
			try {
				IPath location =
					eclipseproject.getDescription().getLocation();
				// A project in the default location has no location in its description, so the
				// path is built as the workspace root plus the project name.
				if (location == null) {
					location=Platform.getLocation().append(eclipseproject.getName());
				}
				String fi=(location.toString());
				// Forward slashes become backslashes, so C:/ws/proj becomes C:\ws\proj.
				fi=fi.replace('/', '\\');
				request.Write(new CATString(fi));
			} catch (CoreException e) {
				// As without a project, an empty string and status -1.
				System.out.println(e.getMessage());
				request.Write(new CATString(""));
				return(-1);
			}
			return(0);
		}
	}

	public int get_Application(CATRPCRemoteConnection request)
	{
		return 0;
	}
	public int get_Parent(CATRPCRemoteConnection request)
	{
		return 0;
	}
	public int get_Type(CATRPCRemoteConnection request)
	{
		// Every project reports the same type string.
		request.Write(new CATString("Build"));
		return 0;
	}
	/**
	 * Used by IProjectsProxy.FindOpenProject to match projects by name.
	 */
	public String getName()
	{
		return eclipseproject.getName();
	}


}
