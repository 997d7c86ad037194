/*
 * Forwards RPC calls to a CATEclipseProjectGenerator. Framework and module name lists sent by the
 * caller go to AddFrameworks and AddModules. Generate and Update run the generator, and
 * get_WorkspaceFile sends back its workspace file path. Invoke maps method numbers 1 to 6, writes
 * any handler output first and the int status last, and answers -1 for other numbers.
 */
package com.lanvebex.catvbteclipse;

import com.lanvebex.RPC.CATListOfCATString;
import com.lanvebex.RPC.CATRPCLocalProxy;
import com.lanvebex.RPC.CATRPCRemoteConnection;
import com.lanvebex.RPC.CATString;

import java.io.File;
import java.util.Vector;

import org.eclipse.core.resources.IProject;

public class IProjectGeneratorProxy extends CATRPCLocalProxy {
	/**
	 * Only get_WorkspaceFile tests this for null; the list, Generate and Update handlers call it
	 * directly.
	 */
	private CATEclipseProjectGenerator generator=null;
	
	public IProjectGeneratorProxy(CATEclipseProjectGenerator agenerator)
	{
		generator=agenerator;
	}

	public void Invoke (int method,CATRPCRemoteConnection request)
	{
		int err = 0;
		switch(method) 
			{
				case 1: err=get_WorkspaceObject(request);break;
				case 2: err=get_WorkspaceFile(request);break;
				case 3: err=put_FrameworkList(request);break;
				case 4: err=put_ModuleList(request);break;
				case 5: err=Generate(request);break;
				case 6: err=Update(request);break;
				default: err=-1;break;

			};
		request.Write(err);
	}

	public int get_WorkspaceObject(CATRPCRemoteConnection request)
	{
		// Reads one int argument and replies with status 0 only.
		int id=request.ReadInt();
		return 0;
	};

	public int get_WorkspaceFile(CATRPCRemoteConnection request) 
	{
		// Without a generator an empty CATString is still written, so the reply keeps the same
		// shape, with status -1.
		if (generator!=null)
		{
			File ws=generator.GetWorkspaceFile();
			
			CATString acatstring=new CATString(ws.getAbsolutePath());
			request.Write(acatstring);
		}
		else
		{
			CATString acatstring=new CATString();
			request.Write(acatstring);
			return(-1);
		}	
		return(0);
	}

	public int put_FrameworkList(CATRPCRemoteConnection request) 
	{
		CATListOfCATString list=new CATListOfCATString();
		request.Read(list);
		String fw;
		Vector<String> vec=new Vector<String>();
		// Copies each received string in order; an empty list passes an empty vector on.
		for (int i=0;i<list.list.length;i++)
		{
			fw = list.list[i].string;
			System.out.println("Adding Fw:"+fw);
			vec.addElement(fw);
		}
		generator.AddFrameworks(vec);
		return 0;
	};
	public int put_ModuleList(CATRPCRemoteConnection request) 
	{
		CATListOfCATString list=new CATListOfCATString();
		request.Read(list);
		String module;
		Vector<String> vec=new Vector<String>();
		for (int i=0;i<list.list.length;i++)
		{
			module = list.list[i].string;
			System.out.println("Adding Module:"+module);
			vec.addElement(module);
		}
		generator.AddModules(vec);
		return 0;
	};

	public int Generate(CATRPCRemoteConnection request) 
	{

		// The created project is not sent back; the caller only sees null as status -1 and
		// non-null as status 0.
		IProject project=generator.Generate();
		if (project==null)
		{
			return(-1);
		}

		return 0;
	};

	public int Update(CATRPCRemoteConnection request) 
	{
		generator.Update();
		return 0;
	};


}
