/*
 * Serves remote RPC calls for an application object inside Eclipse. Invoke receives a numeric
 * method id and a connection, runs the matching handler on the SWT UI thread, and then writes the
 * handler's integer response code to the connection. Handlers read their arguments from, and write
 * their result values to, that same connection in a fixed order, so each one must consume exactly
 * what the client sends. Many handlers answer with fixed values or only drain their arguments; the
 * rest expose the active document, project list and project generator, run named workspace and UML
 * commands, and turn build trace lines into task markers. The active project, set through
 * SetActiveProject, and the trace-parsing flag are state shared across calls.
 */
package com.lanvebex.catvbteclipse;

import com.lanvebex.CATVBTUMLPlugin.CATVBTUMLNewModel;
import com.lanvebex.RPC.CATRPCLocalProxy;
import com.lanvebex.RPC.CATRPCRemoteConnection;
import com.lanvebex.RPC.CATRPCTrace;
import com.lanvebex.RPC.CATString;
import com.lanvebex.catjsystem.CATXMLNode;
import com.lanvebex.catjsystem.catjsymonitor.CATIMonitor;
import com.lanvebex.catjsystem.catjsymonitor.CATMonitorManager;
import com.lanvebex.catvbtjbase.CATVBTMsg;
import com.lanvebex.catvbtjbase.CATVBTProjectAdministrationUtilities;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Random;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.DocumentProviderRegistry;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.MarkerAnnotation;

/**
 * Application Proxy class
 *<br><b>Role:</b>
 * <br>Application Proxy have the IDocument list
 * <br>Application Proxy have the active IDocument
 */

public class IApplicationProxy extends CATRPCLocalProxy {

	/**
	 * Filled lazily by GetPseudoProcessId with a random value; both constructors leave it null.
	 */
	private Integer      ProcessId         = null;
	/**
	 * Source of the active window for the document, project and generator handlers. The
	 * no-argument constructor leaves it null, so those handlers need an instance built with a
	 * workbench.
	 */
	private IWorkbench    workbench        = null;

	/**
	 * Active project proxy set through SetActiveProject. Its name locates the workspace project
	 * for framework names, markers and most ExecuteCommand commands, and get_ActiveProject sends
	 * it as is.
	 */
	private IGenericProjectProxy   ActivePrj        = null;
	
	/**
	 * Created on the first OpenProject command and then reused; IsOpenWorkspace treats null as not
	 * open.
	 */
	private IProjectsProxy  OpenProjects    = null;
	
	private CAAView        View             = null;	//CAA View is used to display the traces
	/**
	 * Message being processed by PrintToOutputWindow or AnalyseTrace. It is kept in a field,
	 * together with View, because the Runnable handed to syncExec reads both when it runs.
	 */
	private String         OutMessage       = null;
	/**
	 * True while inside a build trace: a line containing "##" sets it and a line containing
	 * "Command done" clears it. Only lines seen while it is true can become task markers. Both
	 * parsers share it, so the state carries from one call to the next.
	 */
	private boolean        PrintMkmkTrace   = false;

	/**
	 * Method id and connection copied from Invoke's arguments so that the UI-thread Runnable can
	 * read them.
	 */
	private int MethodId	   = 0;
	private CATRPCRemoteConnection connection = null;

	private OutputStream CAAOutput = null;

	/**
	 * One monitor shared by every instance; level 1 gates the entry and exit traces and level 10
	 * gates the detail text.
	 */
	static CATIMonitor mon = CATMonitorManager.get("CATVBTEclipsePluginBase");

	/**
	 * Creates an Application proxy object
	 */

   public IApplicationProxy (IWorkbench Wb) {
      	if (mon.isTracing(1)) {
      		Object _oArray[] = {Wb};
      		mon.traceEntry("IApplicationProxy", _oArray);
      	}
		workbench = Wb;
		ProcessId = null;
   }
    
   /**
    * Creates an Application proxy object
    */
   

   public IApplicationProxy () {
	   	if (mon.isTracing(1)) {
	   		mon.traceEntry("IApplicationProxy", null);
	   	}
	   
		workbench = null;
		ProcessId = null;
   }

   public Integer GetPseudoProcessId() {
   	   
	   // The value is drawn once per instance and then reused, so repeated calls give the same
	   // number; it can be any int, negative ones included.
	   if (ProcessId == null) {
		   Random random = new Random();
	       ProcessId = new Integer (random.nextInt());
	   }
	      
  	   return (ProcessId);	
   }
     

	/**
	 * Maps method ids 1 to 51 onto the handlers below. An id outside that range runs no handler
	 * and still sends response code 0.
	 */
	public void Invoke(int Method,final CATRPCRemoteConnection Conn)
    {
     	if (mon.isTracing(1)) {
     		Object _oArray[] = {new Integer(Method), connection};
     		mon.traceEntry("Invoke", _oArray);	
     	}
         
		// The arguments go into fields because the anonymous Runnable reads MethodId and
		// connection when it runs. syncExec blocks until the Runnable has finished, so Invoke
		// returns only after the reply has been written.
		MethodId  = Method;
		connection = Conn;
		
		Runnable runnable = new Runnable()
	    { 
	      public void run()
	      {	         			
	 		int RespCode = 0;
	 		
			switch (MethodId) {
	    	   case 1  : RespCode = get_Height   (connection);
	    	       										break;

	    	   case 2  : RespCode = put_Height   (connection);
	    	                                            break;

	    	   case 3   : RespCode = get_Width    (connection);
	    	                                            break;
					    	
	    	   case 4   : RespCode = put_Width    (connection);
	    	                                            break;

	    	   case 5     : RespCode = get_Top      (connection);
	    	                                            break;
			
	    	   case 6     : RespCode = put_Top      (connection);
	    	                                            break;
	    	                             
			   case 7    : RespCode = get_Left     (connection);
	    	                                			break;
			
	    	   case 8    : RespCode = put_Left     (connection);
	    	                                            break;

	    	   case 9    : RespCode = get_Name     (connection);
	    	       										break;

		 	   case 10    : RespCode = get_TextEditor(connection);
	    	       											   break;

			   case 11 : RespCode = get_Version  (connection);
	    	       										break;

		 	   case 12    : RespCode = get_Path     (connection);
	    	       										break;

			   case 13	: RespCode = get_CurrentDirectory(connection);
    	   	       													break;

		 	   case 14	: RespCode = put_CurrentDirectory(connection);
    	   	       													break;

			   case 15: RespCode = get_FullName (connection);
	    	       										break;

		 	   case 16	: RespCode = get_Application(connection);
    	   	       												break;

			   case 17         : RespCode = get_Parent(connection);
	    	       											    break;

		 	   case 18    : RespCode = get_ActiveDocument(connection);
	    	       												   break;

			   case 19        : RespCode = get_Windows(connection);
	    	       												break;

		 	   case 20      : RespCode = get_Documents(connection);
	    	       												break;

			   case 21   : RespCode = get_ActiveWindow(connection);
	    	       												break;

		 	   case 22    : RespCode = get_WindowState(connection);
	    	       												break;

			   case 23    : RespCode = put_WindowState(connection);
	    	       												 break;

		 	   case 24       : RespCode = get_Debugger(connection);
	    	       												break;

			   case 25       : RespCode = get_Projects(connection);
	    	       												break;

		 	   case 26	: RespCode = get_ActiveConfiguration(connection);
    	   	       														  break;

			   case 27	: RespCode = put_ActiveConfiguration(connection);
	    	       														 break;

	    	   case 28	: RespCode = get_Visible(connection);
	    	       										 break;

			   case 29	: RespCode = put_Visible(connection);
	    	       										 break;

		 	   case 30	: RespCode = get_ActiveProject(connection);
	    	       													  break;

			   case 31	: RespCode = put_ActiveProject(connection);
																  break;

			   case 32   		: RespCode = put_Active   (connection);
	    	       												   break;

		 	   case 33  		: RespCode = get_Active   (connection);
																break;

			   case 34 : RespCode = GetPackageExtension(connection);
																 break;

		 	   case 35       		   : RespCode = Quit           (connection);
    	   	      												 break;

			   case 36: RespCode = PrintToOutputWindow(connection);
    	   	       											break;

			   case 37	: RespCode = ExecuteCommand(connection);
	    	       										 break;

			   case 38	: RespCode = AddCommandBarButton(connection);
	    	       											 break;

		 	   case 39	: RespCode = AddKeyBinding(connection);
    	   	       									 	 break;

		 	   case 40	: RespCode = Build(connection);
 	       									 		break;

		 	   case 41	: RespCode = RebuildAll(connection);
 	       											 break;

			   case 42	: RespCode = ExecuteConfiguration(connection);
	    	       												  break;

		 	   case 43	: RespCode = SetAddInInfo(connection);
 	       												  break;

		 	   case 44	: RespCode = AddCommand(connection);
 	       										 		  break;

		 	   case 45	: RespCode = EnableModeless(connection);
 	       											 		 break;

		 	   case 46	: RespCode = get_Errors(connection);
 	       												 		break;

		 	   case 47	: RespCode = get_Warnings(connection);
 	       												 break;
 	       												 
		 	   case 48		: RespCode = Clean(connection);
 	       												 break;
 	       												 
		 	   case 49		: RespCode = AddProject(connection);
 	           											 break;

		 	   case 50: RespCode = CreateProjectGeneratorFromDoc(connection);
	    	               										 		break;

		 	   case 51: RespCode = CreateProjectGeneratorFromPath(connection);
	    	               										 		break;

	    	}
			// The response code goes out after whatever the handler has already written, so the
			// client reads a handler's result values first and the code last.
			connection.Write(RespCode);
	    }
	};
	// syncExec runs the dispatch on the SWT UI thread, which the workbench, dialog and view calls
	// in the handlers need; the handlers' uses of Display.getCurrent rely on this.
	Display.getDefault().syncExec(runnable);

	if (mon.isTracing(1)) {
		mon.traceExit("Invoke", null);
	}

    } // IApplicationProxy:Invoke ()		   


    
    // -- METHODS CALLED FROM DISTANT CLIENT SIDE --------------------------------------------------
    public int get_Height (CATRPCRemoteConnection Conn) {
    	// Answers with a height of 0. Each get_ size or position handler writes one int, so the
    	// client always has a value to read before the response code.
    	Conn.Write(0);
		return 0;
    }
    
    public int put_Height (CATRPCRemoteConnection Conn) {
    	// The int the client sends is read and dropped so the stream stays aligned for the
    	// response code and the next call; the other put_ size and position handlers do the same.
    	Conn.ReadInt();
		return 0;
    }
    
    public int get_Width (CATRPCRemoteConnection Conn) {
    	Conn.Write(0);
		return 0;
    }
    
    public int put_Width (CATRPCRemoteConnection Conn) {
    	Conn.ReadInt();
		return 0;
    }
    
    public int get_Top (CATRPCRemoteConnection Conn) {
    	Conn.Write(0);
		return 0;
    }
    
    public int put_Top (CATRPCRemoteConnection Conn) {
    	Conn.ReadInt();
		return 0;
    }
    

    public int get_Left (CATRPCRemoteConnection Conn) {
    	Conn.Write(0);
		return 0;
    }
    
    public int put_Left (CATRPCRemoteConnection Conn) {
    	Conn.ReadInt();
		return 0;
    }

    public int get_Name (CATRPCRemoteConnection Conn) {
    	if (mon.isTracing(1)) {
    		mon.traceEntry("get_Name", null);
    	}
    	
    	int      RespCode        = 0;
    
 		
		// The name sent back is the fixed string "Eclipse".
		CATString param = new CATString("Eclipse");	    		
		    			
    	Conn.Write(param);

    	if (mon.isTracing(10)) {
    		mon.traceText("Name : " + param.toString());
    	}

    	if (mon.isTracing(1)) {
    		mon.traceExit("get_Name", new Integer(RespCode));
    	}


    	return RespCode;
    }

    public int get_TextEditor (CATRPCRemoteConnection Conn) {
    	// Sends 0 where an editor object would go.
    	Conn.Write(0);
		return 0;
    }


    public int get_Version (CATRPCRemoteConnection Conn) {
    	if (mon.isTracing(1)) {
    		mon.traceEntry("get_Version", null);
    	}
    	
		int      RespCode        = 0;
 		
		// The reported version is a fixed string; it is not read from the running platform.
		CATString param = new CATString("3.0.0");	    		
		    			
    	Conn.Write(param);

    	if (mon.isTracing(10)) {
    		mon.traceText("Version : " + param.toString());
    	}

    	if (mon.isTracing(1)) {
    		mon.traceExit("get_Version", new Integer(RespCode));
    	}


    	return RespCode;
    }

    public int get_Path (CATRPCRemoteConnection Conn) {
    	Conn.Write(0);
		return 0;
    }

    public int get_CurrentDirectory(CATRPCRemoteConnection connection2) {
		// Writes nothing, so the client gets only the response code.
		return 0;
    }
    
    public int put_CurrentDirectory(CATRPCRemoteConnection connection2) {

    	CATString CurrentDir = new CATString();
    	// The directory string is read so the stream stays aligned, and is then not used.
    	connection2.Read(CurrentDir);
    	
		return 0;
    }

    public int get_FullName (CATRPCRemoteConnection Conn) {
    	Conn.Write(0);
		return 0;
    }
    public int get_Application(CATRPCRemoteConnection Conn) {
		// The client receives a handle to this same proxy; get_Parent answers the same way.
		Conn.Write (this);
    					
		return 0;
    }
    public int get_Parent(CATRPCRemoteConnection Conn) {
		Conn.Write (this);
    					
		return 0;
    }

    public int get_ActiveDocument (CATRPCRemoteConnection Conn) {
    	if (mon.isTracing(1)) {
    		mon.traceEntry("get_ActiveDocument", null);
    	}
    	
    	
		ITextDocumentProxy _ADoc = null;	    		
		    			
		// Walks from the active window to its page and then to its editor. A missing level leaves
		// _ADoc null, which is still written and gives response code 1.
		IWorkbenchWindow _WW = workbench.getActiveWorkbenchWindow();
		
		if ( _WW != null)
		{
				System.out.println(_WW.getClass().toString());

				IWorkbenchPage _WP = _WW.getActivePage();
			
		   	    if ( _WP != null)
		   	    {
					IEditorPart  _EP = _WP.getActiveEditor();

					if ( _EP != null)
					{		
					  String   _Name   = _EP.getTitle();
					  
					  // Titles ending in ":Main" map to the framework's model file. The last six
					  // characters are dropped, one more than the length of ":Main", and the rest
					  // names both the framework folder and the .emx file under PublicInterfaces.
					  // This branch needs an active project.
					  if (_Name.endsWith(":Main"))
					  {
					      IProject _Prj = ResourcesPlugin.getWorkspace().getRoot().getProject(ActivePrj.getName());
					      String MainName  =  _Name.substring(0,_Name.length() - 6);
					      IFile _Doc = _Prj.getFile(MainName + "//PublicInterfaces//" + MainName + ".emx");
				    	  _ADoc = new ITextDocumentProxy(_Doc);
					    
					      new CATRPCTrace("Will write the local proxy ITextDocumentProxy");
					    	      
				      }
				      else if (_EP != null && !_Name.equalsIgnoreCase("Welcome"))
					  {					   			    	
				    	  IEditorInput _EI = _EP.getEditorInput();
				    	  
				    	  if (_EI instanceof IFileEditorInput)
				    		  _ADoc = new ITextDocumentProxy(((IFileEditorInput)_EI).getFile());
				    	  
				    	  new CATRPCTrace("Will write the local proxy ITextDocumentProxy");
				        }
				    }
				}
		   }
		

		// Null is written as well, so the client always reads a document slot before the response
		// code.
		Conn.Write(_ADoc);	

		if (_ADoc == null)
		{
        	if (mon.isTracing(1)) {
        		mon.traceExit("get_ActiveDocument", new Integer(1));
        	}

        	return 1;
    	}
    	
    	if (mon.isTracing(1)) {
    		mon.traceExit("get_ActiveDocument", new Integer(0));
    	}


    	return 0;
    }

public String get_fwFromActiveDocument()
{
	if (mon.isTracing(1)) {
		mon.traceEntry("get_fwFromActiveDocument", null);
	}

	// Returns null when there is no active window, page or editor.
	IWorkbenchWindow _aWW = workbench.getActiveWorkbenchWindow();
		
	if ( _aWW != null)
	{
		System.out.println(_aWW.getClass().toString());

		IWorkbenchPage _aWP = _aWW.getActivePage();
			
		if ( _aWP != null)
		{
			IEditorPart  _ED = _aWP.getActiveEditor();
			if ( _ED != null)
			{
				
				// remove the suffix (:Main, .emx, .metadata)
				String  _Name   = _ED.getTitle();
				String fwName = "";
				// Strips the suffix: "Fw.emx" gives "Fw", "Fw.metadata" gives "Fw", and ":Main"
				// drops six characters. A title with none of these suffixes returns the name
				// already stored in the FWName file.
				if(_Name.endsWith(":Main")) 
					fwName = _Name.substring(0,_Name.length() - 6);
				else {
					if(_Name.endsWith(".emx"))
						fwName = _Name.substring(0,_Name.length() - 4);
					else
						if(_Name.endsWith(".metadata"))
							fwName = _Name.substring(0,_Name.length() - 9);
						else
							return getFrameworkName();
				}
				// A different framework name overwrites ToolsData/Eclipse/FWName in the active
				// project, the same file getFrameworkName reads, so later calls treat it as
				// current. A failed write is ignored and the new name is still returned.
				if(!fwName.equals(getFrameworkName())) {
					// need to store this framework name
					String filePath = null;

					IProject _Project = ResourcesPlugin.getWorkspace().getRoot().getProject(ActivePrj.getName());
				    IFolder toolsData = _Project.getFolder("ToolsData");
				    IFolder Eclipse = toolsData.getFolder("Eclipse");
					IFile _fw = Eclipse.getFile("FWName");
					if (_fw != null)
					{
						filePath = _fw.getLocation().toOSString();
						if (filePath != null)
						{
							try
							{
								FileWriter _hFile = new FileWriter(filePath);
								if (_hFile != null)
								{
									_hFile.write(fwName);
									_hFile.close();
								}
							}
							catch(IOException e)
							{
							}
						}
					}
				}
				
				return fwName;				    
			}
		}
	}
	
	return null;
}

    public int get_Windows(CATRPCRemoteConnection Conn) {
    	// Writes nothing; the client gets only the response code.
    	return 0;
    }

    public int get_Documents(CATRPCRemoteConnection Conn) {
    	if (mon.isTracing(1)) {
    		mon.traceEntry("get_Documents", null);
    	}

    	
        new CATRPCTrace("Calling get_Documents");
        
	    IDocumentsProxy _DList = null;

	    // Without an active window, null is written; the response code is 0 either way.
	    IWorkbenchWindow _WW = workbench.getActiveWorkbenchWindow();
		
		if ( _WW != null)
		  	_DList = new IDocumentsProxy(_WW.getPages());
		  
		new CATRPCTrace("Will write the local proxy IDocumentsProxy");

		Conn.Write(_DList);

    	if (mon.isTracing(1)) {
    		mon.traceExit("get_Documents", null);
    	}


    	return 0;
	}

    public int get_ActiveWindow(CATRPCRemoteConnection Conn) {
		return 0;
    }

    public int get_WindowState(CATRPCRemoteConnection Conn) {
		return 0;
    }

    public int put_WindowState(CATRPCRemoteConnection Conn) {
		return 0;
    }
    
    public int get_Debugger(CATRPCRemoteConnection Conn) {
		return 0;
    }

    public int get_Projects(CATRPCRemoteConnection Conn) {
    	if (mon.isTracing(1)) {
    		mon.traceEntry("get_Projects", null);
    	}

    	
	    // A new project list is built from the workbench on every call, unlike OpenProjects, which
	    // is kept between calls.
	    IProjectsProxy _PList = new IProjectsProxy(workbench);

		new CATRPCTrace("Will write the local proxy IDocumentsProxy");

		Conn.Write(_PList);	

        if (mon.isTracing(1)) {
        	mon.traceExit("get_Projects", new Integer(0));
        }


    	return 0;
    }


    public int get_ActiveConfiguration(CATRPCRemoteConnection Conn) {
		return 0;
    }


    public int put_ActiveConfiguration(CATRPCRemoteConnection Conn) {
		return 0;
    }


    public int get_Visible(CATRPCRemoteConnection Conn) {
    	// Visibility is always reported as 1; get_Active answers the same way.
    	Conn.Write(1);
		return 0;
    }

    public int put_Visible(CATRPCRemoteConnection Conn) {
		Conn.ReadInt();

    	return 0;
    }

    public int get_ActiveProject(CATRPCRemoteConnection Conn) {
    	if (mon.isTracing(1)) {
    		mon.traceEntry("get_ActiveProject", null);
    	}
    	
    	int RespCode             = 0;
		
		new CATRPCTrace("Will write the local proxy IGenericProjectProxy");

		// ActivePrj is written even when it is null; the response code 1 then tells the client
		// there is no active project.
		Conn.Write(ActivePrj);	

		if (ActivePrj == null)
		{
			RespCode = 1;
	    	if (mon.isTracing(1)) {
	    		mon.traceExit("get_ActiveProject", new Integer(RespCode));
	    	}

	    	return 1;
    	}
    	
    	if (mon.isTracing(1)) {
    		mon.traceExit("get_ActiveProject", new Integer(RespCode));
    	}


    	return RespCode;
    }


    public int put_ActiveProject(CATRPCRemoteConnection Conn) {
		return 0;
    }

    public int put_Active(CATRPCRemoteConnection Conn) {
		Conn.ReadInt();
    	
		return 0;
    }

    public int get_Active(CATRPCRemoteConnection Conn) {
    	Conn.Write(1);
		return 0;
    }

    public int GetPackageExtension(CATRPCRemoteConnection Conn) {
		return 0;
    }

    public int Quit(CATRPCRemoteConnection Conn) {
		return 0;
    }

    public int PrintToOutputWindow(CATRPCRemoteConnection Conn) {
    	if (mon.isTracing(1)) {
    		mon.traceEntry("PrintToOutputWindow", null);
    	}
    	

    	int      RespCode        = 0;

        CATString param = new CATString();
        // The message is the only argument, and it replaces OutMessage for the Runnable below.
        Conn.Read(param);
        
      	OutMessage = param.toString();
        
      	//Should disply output in a CAA view
  		View = CAAProjectsPlugin.getDefault().GetActiveCAAView();	

          // When no CAA view is active, the text goes only to standard output.
          if ( View !=null)
          {		          	
          	Display.getDefault().syncExec(
        	        new Runnable()
        	        {        	            
        	        	public void run()
        	            {
          		            View.AddMessage(OutMessage);
          	            }
        	});
        	            
          }
          else System.out.println("Pas de CAA vue active");				
          	
          	// A "##" found after the first character turns trace mode on, and a "Command done"
          	// after the first character turns it off. A match at index 0 does not count here,
          	// unlike AnalyseTrace, which accepts "##" at any index.
          	if (! PrintMkmkTrace )
	        {
	        	if (OutMessage.indexOf("##") > 0)
	        		PrintMkmkTrace = true;
	        }
	        else
	        {
	        	if (OutMessage.indexOf("Command done") > 0)
	        		PrintMkmkTrace = false;
	        }	        	        	
            // Any line containing "#" is skipped for markers, so the "##" line that opens trace
            // mode never becomes a marker itself.
            int _i = OutMessage.indexOf("#");
        	if (PrintMkmkTrace && (OutMessage.length() > 0) && (_i == -1) )
            {
                // Format du message : <fichier>:<N* de ligne>:<message d'erreur>

	            String _Err = OutMessage;
                // 58 is the character code of ':'. For "Fw/src/A.java:12:msg" the split gives the
                // path "Fw/src/A.java", line 12 and message "msg". The path is resolved under the
                // active project name; other lines, or no active project, give no marker.
                int _IDbPaths   = _Err.indexOf(58); //':'

                // The regex requires one or more digits and then a colon right after the first
                // colon; "(?s)" lets the message text include line breaks. A colon at index 0
                // gives an empty path and is rejected.
                if (_IDbPaths > 0 && ActivePrj != null && _Err.substring(_IDbPaths+1).matches("(?s)\\d+:.*"))
                {
    	        String _Path = _Err.substring(0, _IDbPaths);
                            
			    Path ProjLoc = new Path(ActivePrj.getName());
			    
			   	// Rajoute a la fin du nom du projet les chemins d'acces
                //  aux fichiers makefile
		        String _fname = _Path.replace('\\','/');
			   	// Backslashes are turned into slashes before the path is appended, so
			   	// "Fw\src\A.java" under project "P" becomes "P/Fw/src/A.java".
			   	IPath location = ProjLoc.append(_fname);

		        // The file name without its extension: "Fw/src/A.java" gives "A".
		        String _IFileName =  new Path(_fname).removeFileExtension().lastSegment();
			   	
                //Extrait le N* de la ligne et le message ...
                    
    	        String _ToParse        = _Err.substring(_IDbPaths+1,_Err.length());        
                int _IDbRim            = _ToParse.indexOf(':');
                String Lineindex       = _ToParse.substring(0,_IDbRim);
                int _LineNumber        = Integer.parseInt(Lineindex.toString());
                String _Message        =  _ToParse.substring(_IDbRim+1,_ToParse.length());
                
		           /* Creation du Marqueur sur le fichier a la bonne ligne
				   */
                   
			        try
			        {
			      	    //Creation et marquage du message dans la vue TaskList
				        IFile _File     = ResourcesPlugin.getWorkspace().getRoot().getFile(location);
				        // The marker goes on the workspace file at the project-relative path. It
				        // is shown in the Tasks view and added as an annotation to the
				        // document's annotation model.
				        IMarker _Marker = _File.createMarker(IMarker.TASK);
				                    
				        // Every marker is a task marker with error severity, and its location
				        // attribute carries the bare file name.
				        _Marker.setAttribute(IMarker.MESSAGE,_Message.toString());
				        _Marker.setAttribute(IMarker.LINE_NUMBER,_LineNumber);
				        _Marker.setAttribute(IMarker.LOCATION, _IFileName.toString());
				        _Marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
			            
			            MarkerAnnotation ma = new MarkerAnnotation(_Marker);
			            
			            FileEditorInput _FEdi = new FileEditorInput(_File);
			            IDocumentProvider prov = DocumentProviderRegistry.getDefault().getDocumentProvider(_FEdi);
			            // connect is paired with the disconnect after the annotation is added, so
			            // the provider's connection for this input is released again.
			            prov.connect(_FEdi);
			            IAnnotationModel model = prov.getAnnotationModel(_FEdi);
			            Position posit = new Position(_LineNumber);
			            model.addAnnotation(ma, posit);
			            prov.disconnect(_FEdi);
			       }
			       catch (CoreException e)
			       {
			          // A CoreException, for instance when the file does not exist in the
			          // workspace, drops the marker and only prints a line.
			          System.out.println("Enable To create Marker in IApplicationProxy");
			      }     
                }
            }

    	if (mon.isTracing(1)) {
    		mon.traceExit("PrintToOutputWindow", new Integer(RespCode));
    	}


    	return RespCode;
    }


    public int ExecuteCommand(CATRPCRemoteConnection Conn) {
    	if (mon.isTracing(1)) {
    		mon.traceEntry("Executecommand", null);
    	}
    	

    	int      RespCode        = 0;

    	
    	if (mon.isTracing(10)) {
    		mon.traceText("Try to read the command");
    	}

    	CATString command = new CATString();
    	// The command is one string. Names must match exactly, except for the CAACmdMngrNoConsole
    	// prefix.
    	Conn.Read(command);
    	
    	if (mon.isTracing(10)) {
    		mon.traceText(command.toString());
    	}


	    try {

            if (command.string.startsWith("CAACmdMngrNoConsole"))
            {            	
                // The number starts at index 20, one past the 19-character prefix, so
                // "CAACmdMngrNoConsole 3" runs module 3. This branch returns the manager's result
                // at once, and the exit trace below is not written for it.
                int modulnbr = (new Integer(command.string.substring(20))).intValue();
                CATCmdManager cmdmngr = new CATCmdManager();
                return(cmdmngr.RunCmdManager(modulnbr));
            }
            else 
            {
            	// UpdateLibpath uses Display.getCurrent, which works here because Invoke runs this
            	// code on the UI thread.
            	if ( command.string.equals("UpdateLibpath"))	UpdateLibpath();
            	else {
	                if ( command.string.equals("RefreshFromLocal") ) {
	                	// Refreshes the whole workspace root from disk to infinite depth. A
	                	// failure is printed and the response code stays 0.
	                	int depth = IResource.DEPTH_INFINITE;
	                	
	             	   	NullProgressMonitor monitor = new NullProgressMonitor();
	                	IWorkspace ws = ResourcesPlugin.getWorkspace();
	            		try {
	            			ws.getRoot().refreshLocal(depth,monitor);
	            		}
	            		catch( CoreException e) {
	            			System.out.println(e.toString());
	            		}
	            	}
	                else {
	                	if(command.string.equals("OpenProject")) {
	                		// OpenProjects is created on first use. IsOpenWorkspace returns
	                		// nonzero when the project is not found in it, and only then is the
	                		// project added.
	                		if(OpenProjects == null)
	                			OpenProjects = new IProjectsProxy(workbench, this);
	                		if(IsOpenWorkspace(ActivePrj.getName()) != 0)
	                			OpenProjects.AddOpenProject(ActivePrj);
	                	}
	                	else {
	                		if(command.string.equals("OpenWACProject")) {
	                		   // Adds the WAC project nature by copying the existing ids into an
	                		   // array one element longer and putting the new id last: ["a","b"]
	                		   // becomes ["a","b",nature]. If the nature is already present, the
	                		   // loop stops and the description is left as it was.
	                		   IProject _Project = ResourcesPlugin.getWorkspace().getRoot().getProject(ActivePrj.getName());
	                   			IProjectDescription pd = _Project.getDescription();
	                   			String[] natures = pd.getNatureIds();
	                   			String[] newnatures =new String[natures.length + 1];
	                   			int count = 0;
	                   			boolean alreadyadded = false;
	                   			while(count < natures.length) {
	                   				if(natures[count].compareTo("com.lanvebex.InfraTools.CAAWACProjectNature") == 0) {
	                   					alreadyadded = true;
	                   					break;
	                   				}
	                   				else
	                   					newnatures[count]=natures[count];
	                   				count++;
	                   			}
	                   			if(!alreadyadded) {
	                   				newnatures[count]="com.lanvebex.InfraTools.CAAWACProjectNature";

	                   				pd.setNatureIds(newnatures);
	                   				_Project.setDescription(pd, null);
	                   			}
	                   	}
	                	else
	                		if(command.string.equals("FindEclipseSetup"))	{
		                		System.out.println("findEclipseSetup");
	                			// The three Java loader commands each hand the active workspace
	                			// project to the matching utility after printing the command name.
	                			CATVBTProjectAdministrationUtilities.findEclipseSetup( ResourcesPlugin.getWorkspace().getRoot().getProject(ActivePrj.getName()));
	                		}
		                	else
		                	if(command.string.equals("InstallJAVADynLoader")) {
		                		System.out.println("InstallJAVADynLoader");
	                			CATVBTProjectAdministrationUtilities.installDynamicClassLoader(ResourcesPlugin.getWorkspace().getRoot().getProject(ActivePrj.getName()));
	                		}
		                	else
		                	if(command.string.equals("UpdateJAVADynLoaderClasspath")) {
		                		System.out.println("UpdateJAVADynLoaderClasspath");
	                			CATVBTProjectAdministrationUtilities.updateClasspathOfDynamicLoader(ResourcesPlugin.getWorkspace().getRoot().getProject(ActivePrj.getName()));
	                		}
		                	else
		                	if(command.string.equals("CreateENOVIACusto")) {
		                		System.out.println("CreateENOVIACusto");
		                		String pathProject = ActivePrj.getName();
		                		// Uses the stored framework name, not the active editor, and
		                		// expects ToolsData/Eclipse/<framework>.xml to exist. The file is
		                		// read into an XML tree, used to build the model structure and
		                		// then deleted; any failure falls to the outer catch, which sets
		                		// response -1.
		                		String pathFw = getFrameworkName();
		                		CATVBTUMLNewModel UMLAccess = new CATVBTUMLNewModel(pathProject, pathFw);
		                		UMLAccess.CreateBlankModel();
             					IFile _fw = ResourcesPlugin.getWorkspace().getRoot().getProject(ActivePrj.getName()).getFolder("ToolsData").getFolder("Eclipse").getFile(pathFw + ".xml");
             					InputStream _iStream = _fw.getContents();
                   	           	CATXMLNode data = CATXMLNode.createNode(new InputStreamReader(_iStream));
                   	           	_iStream.close();
                   	           	UMLAccess.CreateStructure(data);
                   	           	_fw.delete(true, new NullProgressMonitor());
		                	}
		                	else
		                	if(command.string.equals("ImportFileAsUML")) {
		                		System.out.println("ImportFileAsUML");
		                		String pathProject = ActivePrj.getName();
		                		// The framework name here comes from the active editor's title,
		                		// and reading it may also rewrite the FWName file.
		                		String pathFw = get_fwFromActiveDocument();
		                		CATVBTUMLNewModel UMLAccess = new CATVBTUMLNewModel(pathProject, pathFw);
            					IFile _fw = ResourcesPlugin.getWorkspace().getRoot().getProject(ActivePrj.getName()).getFolder("ToolsData").getFolder("Eclipse").getFile(pathFw+".xml");
		                		// Errors in this block are shown in a question dialog and are not
		                		// rethrown, so the response code stays 0. The XML file is deleted
		                		// only when every step before it has succeeded.
		                		try
		                		{
		                           	InputStream _iStream = _fw.getContents();
                   	           	    CATXMLNode data = CATXMLNode.createNode(new InputStreamReader(_iStream));
                   	           	    _iStream.close();
                   	           	    UMLAccess.CreateBlankModel();
                   	           	    UMLAccess.CreateStructure(data);
                   	          		UMLAccess.CreateClass(data);
                   	          		_fw.delete(true, new NullProgressMonitor());
		                		}
		                		catch (Exception e)
		                		{
		                			MessageDialog.openQuestion(Display.getCurrent().getActiveShell(),
		                					"ImportFileAsUML",
		                					"bloc de getContents fail : " + e.getMessage()
		                			);
		                		}
		                	}
		                	else
		                	if(command.string.equals("CheckXMLModel")) {
		                		System.out.println("CheckXMLModel");
		                		String pathProject = ActivePrj.getName();
		                		String pathFw = get_fwFromActiveDocument();
		                		CATVBTUMLNewModel UMLAccess = new CATVBTUMLNewModel(pathProject, pathFw);
            					// The only command whose response code comes from the model
            					// operation itself.
            					RespCode = UMLAccess.CheckXMLModel(pathFw);
		                	}
		                	else
		                	if(command.string.equals("BuildXMLModel")) {
		                		System.out.println("BuildXMLModel");
		                		String pathProject = ActivePrj.getName();
		                		String pathFw = get_fwFromActiveDocument();
		                		CATVBTUMLNewModel UMLAccess = new CATVBTUMLNewModel(pathProject, pathFw);
		            			// The XML model is built from a fresh "ROOT" node at level 0.
		            			CATXMLNode rootNode = new CATXMLNode("ROOT");
		            			UMLAccess.BuildXMLModel(rootNode, 0, pathFw);
		                	}
		                	else	                		
		                	if(command.string.equals("CreateClass")) {
		                		System.out.println("CreateClass");
		                		String pathProject = ActivePrj.getName();
		                		String pathFw = get_fwFromActiveDocument();
		                		CATVBTUMLNewModel UMLAccess = new CATVBTUMLNewModel(pathProject, pathFw);
            					// Reads the fixed file NewModeler.xml and, unlike the import
            					// commands, leaves it in place.
            					InputStream _iStream = ResourcesPlugin.getWorkspace().getRoot().getProject(ActivePrj.getName()).getFolder("ToolsData").getFolder("Eclipse").getFile("NewModeler" + ".xml").getContents();
            					CATXMLNode data = CATXMLNode.createNode(new InputStreamReader(_iStream));
            					_iStream.close();
                   				UMLAccess.CreateClass(data);
		                	}
	                	}
	                }
	            }
	    	}

		}
		catch (Throwable e) {		
			// Any Throwable from the command chain, such as a bad module number after the prefix,
			// is printed and turned into response code -1.
			System.out.println("Exception while executing " + command.string);			
			if (mon.isTracing(1)) {
		 		mon.traceExit("ExecuteCommand", e);
			}
			e.printStackTrace();	    		

	    	RespCode = -1;
		}

		if (mon.isTracing(1)) {
			mon.traceExit("ExecuteCommand", new Integer(RespCode));
		}

		
		return RespCode;
    }

    public int AddCommandBarButton(CATRPCRemoteConnection Conn) {
    	if (mon.isTracing(1)) {
    		mon.traceEntry("AddCommandBarButton", null);
    	}
	    

    	// The int, string and int arguments are read and dropped so the stream stays aligned; no
    	// button is created.
    	Conn.ReadInt();
    	CATString reserved = new CATString();
    	Conn.Read(reserved);
	    Conn.ReadInt();

    	
    	int      RespCode = 0;

    	if (mon.isTracing(1)) {
    		mon.traceExit("AddCommandBarButton", new Integer(RespCode));
    	}

    	return RespCode;
    }

    public int AddKeyBinding(CATRPCRemoteConnection Conn) {
    	if (mon.isTracing(1)) {
    		mon.traceEntry("AddKeyBinding", null);
    	}
	    
    	int      RespCode = 0;

    	CATString key         = new CATString();
    	CATString commandName = new CATString();
    	CATString context     = new CATString();

		// The key, the command name and the editor context arrive in that order and are only
		// traced; no binding is registered.
		Conn.Read(key);
	    
		if (mon.isTracing(10)) {
			mon.traceText("Key :" + key.toString());
		}

	    Conn.Read(commandName);
	    
	    if (mon.isTracing(10)) {
	    	mon.traceText("Command name :" + commandName.toString());
	    }

	    Conn.Read(context);

	    if (mon.isTracing(10)) {
    		mon.traceText("Editor : " + context.toString());
    	}

    	if (mon.isTracing(1)) {
    		mon.traceExit("AddKeyBinding", null);
    	}


    	return RespCode;
    }

    public int Build(CATRPCRemoteConnection Conn) {
    	// The argument is read and dropped and no build is started; RebuildAll and
    	// ExecuteConfiguration behave the same way.
    	Conn.ReadInt();
		return 0;
    }

    public int RebuildAll(CATRPCRemoteConnection Conn) {
    	Conn.ReadInt();
		return 0;
    }

    public int ExecuteConfiguration(CATRPCRemoteConnection Conn) {
    	Conn.ReadInt();
		return 0;
	}

    
    public int SetAddInInfo(CATRPCRemoteConnection Conn) {
    	return 0;
    }

    public int AddCommand(CATRPCRemoteConnection Conn) {
    	
    	CATString commandName         = new CATString();
    	CATString ToolTip             = new CATString();
	   
    	// Two strings and then two ints are consumed. The 1 written back is the handler's result
    	// value, which the client reads before the response code.
    	Conn.Read(commandName);
    	Conn.Read(ToolTip);
	    
		Conn.ReadInt();
	    Conn.ReadInt();
    	
    	Conn.Write(1);
		return 0;
    }


    public int EnableModeless(CATRPCRemoteConnection Conn) {
    	
    	Conn.ReadInt();
    	
    	return 0;
    }

    public int get_Errors(CATRPCRemoteConnection Conn) {
    	// The error count is reported as 0, and get_Warnings reports its count the same way.
    	Conn.Write(0);
		return 0;
    }

    public int get_Warnings(CATRPCRemoteConnection Conn) {
    	Conn.Write(0);
		return 0;
    }

    public int Clean(CATRPCRemoteConnection Conn) {
    	// Writes 0 as a result value ahead of the response code.
    	Conn.Write(0);
		return 0;
    }

    public int AddProject(CATRPCRemoteConnection Conn) {
    	return 0;
    }

    public int CreateProjectGeneratorFromDoc(CATRPCRemoteConnection Conn) { 
    	return 0;
    }

     /**
      * Converts forward slashes to the local file separator before building the File.
      */
     public int CreateProjectGeneratorFromPath(CATRPCRemoteConnection Conn) { 
    	if (mon.isTracing(1)) {
    		mon.traceEntry("CreateProjectGeneratorFromPath", null);
    	}
    	
    	
    	int RespCode             = 0;
    	
    	CATString path		   = new CATString();
    	
    	Conn.Read(path);
    	
    	String Path		   = path.string;
    	
		// The same string goes to standard output and, at trace level 10, to the monitor.
		System.out.println("Workspace Path"+path.string);
    	
    	if (mon.isTracing(10)) {
    		mon.traceText("Workspace PAth: " + Path);
    	}

    	Path          = Path.replace('/',File.separatorChar);
		
    	File _Folder = new File (Path);

		// The generator receives this proxy, the workbench and the folder; the client gets it
		// wrapped in an IProjectGeneratorProxy.
		CATEclipseProjectGenerator CATProjGen = new CATEclipseProjectGenerator(this,workbench,_Folder);
    	Conn.Write(new IProjectGeneratorProxy(CATProjGen));
		
    	if (mon.isTracing(1)) {
    		mon.traceExit("CreateProjectGeneratorFromPath", new Integer(RespCode));
    	}

    	return RespCode;
    } 
    
    
    public void SetActiveProject(IGenericProjectProxy ActiveProject)
    {
     	// Must be called before the handlers and commands that use ActivePrj.getName, such as the
     	// framework name lookup and most ExecuteCommand branches.
     	ActivePrj = ActiveProject;
    }

    /**
     * Removes all task markers in the workspace with subtypes, to DEPTH_INFINITE. This
     * includes markers created by the trace parsers here.
     */
    public void DeleteMkmkMarkers() {
	 
	 try {
		 int depth = IResource.DEPTH_INFINITE;
		 IWorkspace _Workspace = ResourcesPlugin.getWorkspace();
		 
		 // A null workspace or root skips the deletion without any message; a CoreException is
		 // printed and otherwise ignored.
		 if (_Workspace != null) {
		   IWorkspaceRoot _Root = _Workspace.getRoot();
		   
		   if(_Root != null)  
		         _Root.deleteMarkers(IMarker.TASK, true, depth);
		  }
		}
	    catch (CoreException e) {
	    	System.out.println("Enable to delete Marker in IApplicationProxy");
	    }	    
    }

    public void AnalyseTrace( String Message )
    {
       // Same parsing as PrintToOutputWindow, but for a message passed in directly. It creates
       // task markers only and adds no editor annotations.
       OutMessage = Message;        

	   //Should display output in a CAA view
	   View = CAAProjectsPlugin.getDefault().GetActiveCAAView();	

       if ( View != null )
       {		          	
          	Display.getDefault().syncExec(
        	        new Runnable()
        	        {        	            
        	        	public void run()
        	            {
          		            View.AddMessage(OutMessage);
          	            }
        	});
        	            
       }
       else System.out.println("Pas de CAA vue active");				
          	
       if (! PrintMkmkTrace )
       {
	       	// Here "##" at any index, 0 included, turns trace mode on; turning it off still needs
	       	// "Command done" after the first character.
	       	if (OutMessage.indexOf("##") != -1)
	       		PrintMkmkTrace = true;
       }
       else
       {
        	if (OutMessage.indexOf("Command done") > 0)
        		PrintMkmkTrace = false;
       }	        	        	
       int _i = OutMessage.indexOf("#");
       if (PrintMkmkTrace && (OutMessage.length() > 0) && (_i == -1) )
        {
                // Format du message : <fichier>:<N* de ligne>:<message d'erreur>
        	    
        	    String _Err = OutMessage;
                int _IDbPaths   = _Err.indexOf(58); //':'
                
                // Same acceptance rule as PrintToOutputWindow: a non-empty path, digits and a
                // second colon, and an active project.
                if (_IDbPaths > 0 && ActivePrj != null && _Err.substring(_IDbPaths + 1).matches("(?s)\\d+:.*"))
                {
                String _Path = _Err.substring(0, _IDbPaths);
                
			    Path ProjLoc = new Path(ActivePrj.getName());
			    
			   	// Rajoute a la fin du nom du projet les chemins d'acces
                //  aux fichiers makefile
				String _fname = _Path.replace('\\','/');
			   	IPath location = ProjLoc.append(_fname);
			   	
			   	int _LastSlash = _fname.lastIndexOf('/');
			   	
			   	// Only paths containing ".java" get a marker. The name runs from after the last
			   	// slash to five characters before the end, so "Fw/src/A.java" gives "A", and a
			   	// path without a slash starts at index 0.
			   	int _ExtPlace = _fname.indexOf(".java");
			   	if( _ExtPlace!= -1)
			   	  {
			   	  String _IFileName =  _fname.substring(_LastSlash + 1, _fname.length() - 5);
			   	
                  //Extrait le N* de la ligne et le message ...
                  
    	          String _ToParse   = _Err.substring(_IDbPaths + 1, _Err.length());        
                  int _IDbRim     = _ToParse.indexOf(':');
                  String Lineindex= _ToParse.substring(0,_IDbRim);
                  int _LineNumber = Integer.parseInt(Lineindex.toString());
                  String _Message = _ToParse.substring(_IDbRim + 1, _ToParse.length());
                
		           /* Creation du Marqueur sur le fichier a la bonne ligne
				   */
			        try
			        {

			      	    //Creation du marqueur dans la vue TaskList
				        IFile _File     = ResourcesPlugin.getWorkspace().getRoot().getFile(location);
				        IMarker _Marker = _File.createMarker(IMarker.TASK);
				                    
				        _Marker.setAttribute(IMarker.MESSAGE,_Message.toString());
				        _Marker.setAttribute(IMarker.LINE_NUMBER,_LineNumber);
				        _Marker.setAttribute(IMarker.LOCATION, _IFileName.toString());
				        _Marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
			       }
			       catch (CoreException e)
			       {
			          System.out.println("Enable To create Marker in IApplicationProxy");
			      }     
                 } // if(_ExtPlace!= -1)
                }
              }

    }
    
      
    public void UpdateLibpath()
    {
    	if (mon.isTracing(1)) {
    		mon.traceEntry("UpdateLibpath", null);
    	}

    	try {
    		// Without an active project, an error dialog is shown instead.
    		if ( ActivePrj != null)  {
    			CAAV5ProjectUpdate updateweb = new CAAV5ProjectUpdate(ActivePrj.eclipseproject);
    			// run(true, true, ...) forks the update onto a worker thread and lets the user
    			// cancel it. Failure and interruption exceptions from the dialog are discarded,
    			// and Display.getCurrent needs the UI thread.
    			new ProgressMonitorDialog(Display.getCurrent().getActiveShell()).run(true, true, updateweb);    	  
    		 }
    		else {
    			// The status, title and message texts come from CATVBTMsg keys.
    			Status status = new Status(IStatus.ERROR,"CAAV5Plugin",1,CATVBTMsg.get("CAAWSADError.NoWS"),null);
    			new ErrorDialog(null,CATVBTMsg.get("CAAWSADError.title"),CATVBTMsg.get("CAAWSADError.UpdateLibpathFail"),status,IStatus.ERROR).open();
    		 }
    	 }
    	catch (InvocationTargetException etarget) {             
    		}
    	 catch (InterruptedException e) {            
        
    		 }

    	if (mon.isTracing(1)) {
    		mon.traceExit("UpdateLibpath", new Integer(0));
    	}

    }


	 public int IsOpenWorkspace(String Name)
	 {
		 // Returns 0 only when the list exists and FindOpenProject returns 0; otherwise it returns
		 // 1, which ExecuteCommand treats as not yet open.
		 if (OpenProjects != null)
		 {
 			 if (OpenProjects.FindOpenProject(Name) == 0)
 				 return 0;
 			 else return 1;
 		 }
		 else return 1;
	 }
	 
	public String getFrameworkName()
	{
		String fwName = null;

		// Reads ToolsData/Eclipse/FWName in the active project, the same file
		// get_fwFromActiveDocument writes.
		IProject _Project = ResourcesPlugin.getWorkspace().getRoot().getProject(ActivePrj.getName());
	    IFolder toolsData = _Project.getFolder("ToolsData");
	    IFolder Eclipse = toolsData.getFolder("Eclipse");
	    IFile _fw = Eclipse.getFile("FWName");

		if (_fw != null)
		{
			String filePath = _fw.getLocation().toOSString();

			if (filePath != null)
			{
				try
				{
					FileReader _hFile = new FileReader(filePath);

					if (_hFile != null)
					{
						StringBuffer buff = new StringBuffer();
						int car;

						// The whole file becomes the name, read character by character, including
						// any trailing newline. A missing or unreadable file gives null.
						while ((car = _hFile.read()) != -1)
						{
							buff.append((char) car);
						}
						fwName = buff.toString();
						_hFile.close();
					}
				}
				catch(IOException e)
				{
				}
			}
		}

		return fwName;
	}

	/**
	 * Returns the proxy last set by SetActiveProject, which may be null.
	 */
	public IGenericProjectProxy getActiveProject() {return ActivePrj;}
}
