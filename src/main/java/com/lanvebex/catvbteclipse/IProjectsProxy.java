/*
 * Presents the workspace's projects as an RPC collection. get_Count and Item query the workspace
 * root on every call, so an index refers to the current getProjects order, and Item answers with a
 * new IGenericProjectProxy. A separate growable array of project proxies is filled by
 * AddOpenProject and searched by name with FindOpenProject; the RPC handlers do not touch it.
 */
package com.lanvebex.catvbteclipse;

import com.lanvebex.RPC.CATRPCLocalProxy;
import com.lanvebex.RPC.CATRPCRemoteConnection;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.IWorkbench;

public class IProjectsProxy extends CATRPCLocalProxy {
	private IWorkbench workbench  = null;
	private IApplicationProxy application=null;
	/**
	 * Only the first count entries are used; AddOpenProject resizes the array to exactly count.
	 */
	private IGenericProjectProxy[] OpenProject=null;
	private int count=0;
	
	public IProjectsProxy(IWorkbench awb)
	{
		workbench=awb;
		count=0;
	}
	public IProjectsProxy()
	{
		workbench=null;
		count=0;
	}
	public IProjectsProxy(IWorkbench awb ,IApplicationProxy aref)
	{
		workbench=awb;
		count=0;
		application=aref;	
		OpenProject=new IGenericProjectProxy[5];
      }


public void Invoke (int method, CATRPCRemoteConnection request)
{
	int err = 0;
	switch (method)
	{
		case 1: err=get_Count(request);break;
		case 2: err=get_Application(request);break;
		case 3: err=get_Parent(request);break;
		case 4: err=get_NewEnum(request);break;
        case 5: err=Item(request);break;
		default: err=-1;break;

	}
	request.Write(err);
	
}


	public int get_Count(CATRPCRemoteConnection request) 
	{
		// The number of workspace projects, which Item indexes.
		request.Write(ResourcesPlugin.getWorkspace().getRoot().getProjects().length);
		return 0;
	}

	public int get_Application(CATRPCRemoteConnection request) 
	{
		// Writes the reference given to the two-argument constructor, or null with the other
		// constructors.
		request.Write(application);
		return 0;
	}
	public int get_Parent(CATRPCRemoteConnection request) 
	{
		request.Write(application);
		return 0;
	}

	public int get_NewEnum(CATRPCRemoteConnection request) 
	{
		request.Write(0);
		return -1;
	}

	public int Item(CATRPCRemoteConnection request) 
	{
		// index is 1-based
		int index =request.ReadInt();
		
		IGenericProjectProxy proxy= null;

        IProject[] projects=ResourcesPlugin.getWorkspace().getRoot().getProjects();
        // With three projects, index 1 selects projects[0] and index 3 selects projects[2]. An
        // index of 0 or 4 sends a null proxy and status -1.
        if (index<1 || index>projects.length)
        {
        	request.Write((IGenericProjectProxy)null);
        	return(-1);
        }
        IProject prj= projects[index-1];
        
        proxy=new IGenericProjectProxy(prj);

		request.Write(proxy);
		return 0;
	}
	
	public void AddOpenProject(IGenericProjectProxy aopen)
	{
		// Example: with count 2, a new array of 3 is made, the two old entries are copied, and
		// aopen is stored at slot 2. Duplicates are not checked.
		int newcount=count+1;
		
		IGenericProjectProxy[] newproj=new IGenericProjectProxy[newcount];
		for (int i=0;i<count;i++)
		{
			newproj[i]=OpenProject[i];
		}
		
		OpenProject=newproj;
		OpenProject[count]=aopen;
		count=newcount;
	}
	
	public int FindOpenProject(String projectname)
	{
		for (int i=0;i<count;i++)
		{
			// Returns 0 when some entry's name matches exactly and case-sensitively, and 1 when
			// none does, so 0 means found.
			if (OpenProject[i].getName().compareTo(projectname)==0) return(0);			
		}
		return(1);
	}
	
	

}
