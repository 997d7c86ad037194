package com.lanvebex.catvbteclipse;

import com.lanvebex.RPC.CATRPCTrace;
import com.lanvebex.RPC.CATString;
import com.lanvebex.ServerBridge.CATIAAddin;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

public class CAACommandRunnable implements Runnable 
{
	protected CATIAAddin Addin;  // The addin linked to the Command Runnable.
    private String CmdToExecute; //Command to execute.

	// ---------------------------------------------------------------------
   	// Constructor of the class.
	// Is used to create a CAACommandRunnable.
	// iCmdToExecute : Command to execute.
	// iAddin : Addin associated to the command Runnable
	// ---------------------------------------------------------------------					
	public CAACommandRunnable(String iCmdToExecute, CATIAAddin iAddin)
	{
        CmdToExecute=iCmdToExecute;
        Addin=iAddin;	            
	}
	// ---------------------------------------------------------------------	
   	// Calls the ExecuteCommand method on the associated addin.	
	// ---------------------------------------------------------------------
    public void run()
    {
    	CATString localCmd=new CATString(CmdToExecute);
    	Addin.ExecuteCommand(localCmd,Addin.GetApplication(),new Integer(Addin.GetEclipseWindow()));
    	RefreshWorkspace();
    }
    
    
   	// ---------------------------------------------------------------------	
   	// Refresh the eclipse workspace when the command is ended 	
	// ---------------------------------------------------------------------
    private void RefreshWorkspace()
    {
        new CATRPCTrace(new String("Command ended: refresh the workspace"));
        try
        {
        	// Refreshes the whole workspace tree to unlimited depth. Failures are only printed,
        	// not rethrown.
        	ResourcesPlugin.getWorkspace().getRoot().refreshLocal(IResource.DEPTH_INFINITE,new NullProgressMonitor());
        }
        catch(CoreException ce)
        {
        	System.out.println(ce.toString());
        }

	}    
    
    
	
}
