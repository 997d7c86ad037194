package com.lanvebex.catvbteclipse;

import com.lanvebex.catvbtjbase.CATVBTPluginUtilities;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Display;

/******************************************************************************************
* Utility class which launches the CAA command manager process.
* Two threads are launched to control the execution (one for controlling the end of
* process, one for controlling the process output)
* Also can displays the corresponding Output Trace in the CAA view, if exists.
*******************************************************************************************/
public class CATCmdManager implements Runnable {

	Process _proc;
	InputStream CAA;
	
	private class ReadOutput implements Runnable {
	 
		private String OutMessage;
		private CAAView  View=null;
		
		public ReadOutput() {
		}

		private String readLine(BufferedInputStream buffStream) {
			StringBuffer line=new StringBuffer();
			int aByte;
			try {
				while (((aByte=buffStream.read())!=10) && (aByte!=13) && (aByte!=-1)){		
					line.append((char) aByte);
				
				}	
			} catch (IOException e) {
				System.out.println("Error while reading input stream");
				return null;
			}
		
			if ((aByte==-1) && (line.length()==0)) return null;
			return line.toString();		
		}
		
	 	public void run() {
	 		
	 		// Retrieve Active CAA View
	 		CAAProjectsPlugin plugin=CAAProjectsPlugin.getDefault();
	 		View = plugin.GetActiveCAAView();
	 		
	 		IApplicationProxy theAppProxy=plugin.getApplicationProxy();
	 		
	 		// Read the trace of the process while it runs
	 		BufferedInputStream buffStream=new BufferedInputStream(CAA);
	 		String line;
	 			
	 		try { 
	 			
	 			// Keeps draining output until run() clears the process after it ends.
	 			while (getProcess()!=null) {
	 				while ((line=readLine(buffStream))!=null) {	
					
	 					theAppProxy.AnalyseTrace(line);
					
	 					// Lines longer than one character get a newline restored for AnalyseTrace.
	 					if (line.length()>1) theAppProxy.AnalyseTrace("\n");
					
	 					if (line.indexOf("end   step")>0) theAppProxy.AnalyseTrace("\n");
	 				}	
	 			}
		
	 			// Leftover bytes after the process ends go straight to the CAA view on the UI
	 			// thread.
	 			if (CAA.available()>0) {
	 				byte[] myByte=new byte[CAA.available()];
	 				int last = CAA.read(myByte);
    				CAA.mark(last); // puts CAA stream on mark()
    				OutMessage= new String(myByte);
    				if (View != null) {
    					
    					Display.getDefault().syncExec(new Runnable() {
    						public void run() {
    							View.AddMessage(OutMessage);
    						}
    					});
    				}
	 			}
	 			CAA.close();
			
	 		} catch (IOException io) {
				System.out.println("Error while reading remaining output: "+io);
	 		}
	 	}

	}

	/**************************************************************************
	 * RunCmdManager : 													 				 
	 * launches the CAACmdMngrConsoleEclipse.exe 	  						  					  	 				 				
	 * the purpose is to monitor 										  		 				 		
	 * a socket communication between CAA and this one 	    					
	 *************************************************************************/
	public int RunCmdManager(int socketPort) {
		
		System.out.println("Will start command CAACmdMngr");
		String Command = null;
        
		String CAAInstallDir;
		try {
			CAAInstallDir = CATVBTPluginUtilities.getServerInstallationPath().getFile();
		} catch (CoreException ex) {
			return -1;
		}

		Command = CAAInstallDir+"code"+File.separator+"bin"+File.separator+"CAACmdMngrConsoleEclipse.exe";	
		try {

			// Port 0 means the manager starts without the -sock option. Its error output goes to
			// Eclipse's own, so that no unread pipe can block it.
			if (socketPort != 0) {
				setProcess(new ProcessBuilder(Command, "-sock", String.valueOf(socketPort)).redirectError(ProcessBuilder.Redirect.INHERIT).start());
			}
			else setProcess(new ProcessBuilder(Command).redirectError(ProcessBuilder.Redirect.INHERIT).start());
			CAA=getProcess().getInputStream();

			// Starts the waiter before the reader, which loops until the waiter sets the process
			// to null.
			new Thread(this).start();

            new Thread(new ReadOutput()).start();
			
		} catch (IOException e) {
			System.out.println("Exception while trying to start process");
			return -1;
		}
		return 0;

	}

	 public synchronized Process getProcess() {
	  return _proc;
	 }

	 /**
	  * Synchronised so the reader thread sees the null set when the process exits.
	  */
	 public synchronized void setProcess(Process proc) {
	  _proc = proc;
	 }
	 
	 public void run() {
		 try {
	  		Process p = getProcess();
	  		p.waitFor();
	  		p.getOutputStream().close();
		 }
		 catch (Exception e){}
	 
		 // Also runs if waitFor is interrupted, which ends the reader loop early.
		 setProcess(null);
	}  
}
