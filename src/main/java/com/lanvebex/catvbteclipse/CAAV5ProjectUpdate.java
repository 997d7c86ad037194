package com.lanvebex.catvbteclipse;

import com.lanvebex.catvbtjbase.CATVBTMsg;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

/**********************************************************************************
 * class CAAV5ProjectUpdate  : update CAAV5 Eclipse Project 			 
 *
 * The purpose of this class is to update a CAAV5 eclipse Project
 * with new dependencies based on C link informations whose names
 * are in Project Source directory.
 **********************************************************************************/
public class CAAV5ProjectUpdate extends WorkspaceModifyOperation {

	/**
	 * Working copy of the raw classpath; every step edits this array and execute() writes it back
	 * to the project at the end.
	 */
	private IClasspathEntry[] 	theEntries=null;
	/**
	 * Library entries as they stood before cleanup, kept so a re-added jar can recover its source
	 * attachment; trailing slots stay null.
	 */
	private IClasspathEntry[] 	savedEntries;	
	private IProject        	theProject;		
	
	/**
	 * Project resources two levels above each source folder named "src"; these are the module
	 * folders to scan.
	 */
	private Vector				SrcResources=null;		// List of Source Resources of the Eclipse project
	
	
	/**********************************************************************************
	 * CAAV5ProjectUpdate : constructor
	 **********************************************************************************/
	CAAV5ProjectUpdate(IProject theProject) {
		super();	
		this.theProject=theProject;			
	}
	
	/***************************************************************************
	 * CleanPreviousDependencies
	 * Clean up previous dependencies with IJavaCore.newLibraryEntry
	 ***************************************************************************/
	private void CleanPreviousDependencies(IProgressMonitor monitor) {
		int nbToRemove=0;
		int j=0;
		int len=theEntries.length;
		// Sized to the full classpath because the number of library entries is not known yet;
		// unused slots remain null.
		savedEntries=new IClasspathEntry[len];
		for (int i=0 ; i<len; i++) {		
			int entryContentKind=theEntries[i].getContentKind();
			int entryKind=theEntries[i].getEntryKind(); 			
			if ((entryContentKind==IPackageFragmentRoot.K_BINARY) && (entryKind==IClasspathEntry.CPE_LIBRARY) ) {
				savedEntries[j]=theEntries[i];
				j++;
			}
		}
		
		
		// Compacts in place: each kept entry moves left by the number of library entries seen so
		// far, preserving order.
		for (int i=0 ; i<len; i++) {		
			int entryContentKind=theEntries[i].getContentKind();
			int entryKind=theEntries[i].getEntryKind(); 			
			if ((entryContentKind==IPackageFragmentRoot.K_BINARY) && (entryKind==IClasspathEntry.CPE_LIBRARY) ) {
				nbToRemove++;
			} else { // rearrange table
				if (nbToRemove>0) {
					theEntries[i-nbToRemove]=theEntries[i];				
				}
			}		
		}	
		
		// Library entries are dropped, so a later pass can add them again without duplicates and
		// without stale jars.
		if (nbToRemove>0) { // truncate it !
			int newSize=len-nbToRemove;
			IClasspathEntry[] newTable=new IClasspathEntry[newSize];
			for (int i=0 ; i<newSize ; i++) newTable[i]=theEntries[i];
			theEntries=newTable;		
		}
	}
	
	/***************************************************************************
	 * AddDependenciesForModules
	 * Add dependency to Binary Lib of Given Module Name
	 ***************************************************************************/
	private void AddDependenciesForModules(IProgressMonitor monitor) {

		
		// The scan runs only over folders recorded in execute(), so it must follow that method's
		// classpath walk.
		for (Enumeration e = SrcResources.elements() ; e.hasMoreElements() ;) {
			IResource aResource=(IResource) e.nextElement();	
			if (aResource.getType()==IResource.FOLDER) {	// should normally be the case
				IFolder aFolder=(IFolder) aResource;				
				// A folder without Imakefile.mk is skipped whatever its suffix.
				IFile Makefile=aFolder.getFile("Imakefile.mk"); // is it a package ?	
				if (Makefile.exists()) {
					IPath folderPath=aFolder.getFullPath();
											
					if (aResource.getName().endsWith(".mj")){ // it is a module ?
				    	
				    	try {
				    		// Retrieve content of mkdata
				    		IFile aFile=aFolder.getFile("Objects/intel_a/.mkdata.mk");
				    		// Refreshes so a .mkdata.mk written outside the workspace is seen by
				    		// exists() and getContents().
				    		aFile.refreshLocal(IResource.DEPTH_ONE,monitor);
				    		
				    		if (aFile.exists()) {
				    			
					    		InputStream theStream=aFile.getContents();
					
					    		Vector moduleNames=null;
					    		Vector concatNames=null;
					    		
					    		// looking for LINK_WITH and WS_Concat tags
					    		BufferedInputStream buffStream=new BufferedInputStream(theStream);
					    		
					    		String line;
					    		// If a tag appears more than once, the last occurrence wins.
					    		while ((line=readLine(buffStream))!=null) {
					    			if (line.startsWith("LINK_WITH=")) {
					    				// Strips the 10-character tag prefix; link names are split
					    				// on every space (mode 1).
					    				moduleNames=getTokens(line.substring(10,line.length()),1);
					    			} else if (line.startsWith("WS_Concat=")) {
					    				// Concatenation roots are split only on a space after a
					    				// closing quote (mode 0), so quoted paths may hold spaces.
					    				concatNames=getTokens(line.substring(10,line.length()),0);
					    			}					    							    			
					    		}
					    		try { buffStream.close(); } catch (IOException x) {}

					    		// Look for a concat leading to some libs required 
							    // and add them into classpath

						    	if (moduleNames!=null && concatNames!=null) {		
				    				// Both tags must be present; a module with only one of them
				    				// adds nothing.
				    				analyzeInputs(moduleNames, concatNames, monitor);
				    			}		    					    			
				    		}
				    	} catch (CoreException x) {
				    		// Do nothing with any Core Exception
				    	}
					} else if (aResource.getName().endsWith(".mjext")) {
						System.out.println("Jar path:"+aResource.getFullPath().toString() );
						//	 are there some jar files(.mjext directory) ?
						IFolder lib          = aFolder.getFolder("lib");
						IFolder lib2         = lib.getFolder("JAVA");
						
						IResource[] mylibs;
						try {
							// Throws CoreException when lib/JAVA does not exist, which is logged
							// and ignored.
							mylibs=lib2 .members();
							for (int k = 0; k < mylibs.length; k++)
							{						
								if (mylibs[k].getName().endsWith(".jar")){
									insertLibInClasspath(mylibs[k].getFullPath(),monitor);
								}
							}
						} catch (CoreException x) {
							System.out.println("Exception while fetching members of:"+lib2 .getFullPath().toString()); 
						}

					}
				}
			}
		}
	}
	
	/***************************************************************************
	 * analyzeInputs
	 * Check the status of each module compared to existing classpath
	 ***************************************************************************/
	void analyzeInputs( Vector modules ,Vector concats, IProgressMonitor monitor) {
		
		// parse all modules in modules
		for ( int i=0, l=modules.size(); i<l; ++i) {
			// A module that is itself a source module here is skipped, so the project depends on
			// its sources, not its jar.
			String module = (String) modules.elementAt(i);		
			
			// Module found ?			
			if ( !isAlreadyInSource(module) ) {				
				IPath libpath = findModuleInConcatenation( module, concats );				
				if ( libpath != null ){
					insertLibInClasspath( libpath,monitor);
				}
			}
		}
	}

	/***************************************************************************
	 * isAlreadyInSource
	 * Check if the required module is already defined as a source package
	 ***************************************************************************/	
	private boolean isAlreadyInSource(String moduleName) {
		boolean found=false;
				
		// Compares the module name with the folder name cut at its first dot, e.g. "Foo.mj"
		// matches "Foo".
		for (Enumeration e = SrcResources.elements() ; e.hasMoreElements() &&!(found);) {
			IResource aResource=(IResource) e.nextElement();				
			int nbSegments=aResource.getFullPath().segmentCount();
			String aSegment=aResource.getFullPath().segment(nbSegments-1);
			int index=aSegment.indexOf('.');
			if (index!=-1) aSegment=aSegment.substring(0,index);
			if (aSegment.equals(moduleName)) found=true; 							
		}			
		
		return found;		
	}
	
	/***************************************************************************
	 * ReadLine
	 * Read a line before \n, \r or end of file
	 ***************************************************************************/
	private String readLine(BufferedInputStream buffStream) {
		StringBuffer line=new StringBuffer();
		int aByte;
		try {
			// Stops at LF, CR or end of stream; a CRLF pair therefore yields an extra empty line.
			// Bytes are widened to chars one by one, so multibyte text is not decoded.
			while (((aByte=buffStream.read())!=10) && (aByte!=13) && (aByte!=-1)){		
				line.append((char) aByte);
				
			}	
		} catch (IOException e) {
			System.out.println("Error while reading input stream");
			return null;
		}
		
		// An empty line just before end of stream is reported as end of stream.
		if ((aByte==-1) && (line.length()==0)) return null;
		return line.toString();		
	}
	
	/***************************************************************************
	 * findModuleInConcatenation
	 * Look for a process.jar for the required module on Concatenation paths
	 ***************************************************************************/
	IPath findModuleInConcatenation ( String moduleName, Vector roots ) {
		Path thePath=null;		
		
		// parse all roots
		int i=0;
		// The first root holding the jar wins, so root order in WS_Concat sets precedence.
		while ((thePath==null) && (i<roots.size())) { 												
			// Does path exist ?
			String root=(String) roots.elementAt(i);
												
			if (root.endsWith("\\.")) root=root.substring(0,root.length()-2);		// strip a trailing '.' from the concatenation root

            String fd1_str = new String (root + ("\\intel_a\\docs\\javacommon\\").replace('\\', File.separatorChar)      + moduleName + ".jar");
            String fd_str  = new String (root + ("\\intel_a\\docs\\java\\").replace('\\', File.separatorChar)            + moduleName + ".jar");
            String fd2_str = new String (root + ("\\intel_a\\docs\\javaserver\\").replace('\\', File.separatorChar)      + moduleName + ".jar");
            File   fd2     = new File(fd2_str);
            File   fd      = new File(fd1_str);
	
			// Lookup order per root is javaserver, then javacommon, then java.
			if (!fd2.exists())
			{
			   if (!fd.exists()) fd=new File(fd_str);
			}
			else
			{
			   fd=fd2;
			}
				
			if (fd.exists()) {				
				try {
					thePath=new Path(fd.getCanonicalPath());
				} catch (IOException e) {												
					// If canonicalisation fails, the java-directory path is used even when another
					// directory matched.
					thePath=new Path(fd_str);
				}							
			}
						
			i++;
		}
						
		return thePath;			
	}
	
	/***************************************************************************
	 * insertLibInClasspath
	 * Insert the required Jar file into the classpath				
	 * Create a Library Entry if not already present  
	 ***************************************************************************/
	void insertLibInClasspath( IPath thePath ,IProgressMonitor monitor) {		
		
		int found=0;
		int len=theEntries.length;				
		int i=0;
						
		// Only library entries are compared, and by exact path, so a jar reached by another
		// spelling is added again.
		while ( (found==0) && (i<len) ) { 		
			int entryContentKind=theEntries[i].getContentKind();
			int entryKind=theEntries[i].getEntryKind(); 
			
			if ((entryContentKind==IPackageFragmentRoot.K_BINARY) && (entryKind==IClasspathEntry.CPE_LIBRARY) ) {														
				IPath aPath=theEntries[i].getPath();								
				System.out.println("thePath:"+aPath.toString());
				if (aPath.equals(thePath)) {
					// Found !
					found=1;
				}
			}
			i++;
		}
	
		if (found==0) {
            // add dep - grow the entries array 
            IClasspathEntry[] newEntries = new IClasspathEntry[ len+1 ];
         
			for (int j=0 ; j<len ; j++) newEntries[j]=theEntries[j];
	  
			String aName=thePath.segment(thePath.segmentCount()-1);
			// Assumes the name contains ".jar"; otherwise indexOf returns -1 and substring throws.
			aName=aName.substring(0,aName.indexOf(".jar"));
			String module_folder_name =aName.concat(".mj");
			String source_archive_name =aName.concat(".zip");    // source archive of the module

			// go up to the "intel_a" directory the jar lives in
			IPath path = thePath;
			// Walks up to the nearest "intel_a" segment; without one the loop empties the path.
			while (
				 path.segmentCount() > 0 &&
			   ! path.lastSegment().equals("intel_a"))
			{
				 path = path.removeLastSegments(1);
			} 
			// A jar of the project itself (.mjext/lib/JAVA) has no "intel_a" above it and leaves
			// an empty root.
			if ("intel_a".equals(path.lastSegment()))
			{
				path = path.removeLastSegments(1);
			}
			// path is now the root above "intel_a"
			IPath wsRoot = path;
			IPath docPath = path.append("Doc").append("docs").append("api");

			try {
				if (CATVBTJavaDocLocations.getLibraryJavadocLocation(thePath) == null)
				{
					// Javadoc is expected under <root>/Doc/docs/api next to the jar's intel_a
					// directory; set only if none exists yet.
					CATVBTJavaDocLocations.setLibraryJavadocLocation(thePath, new URL("file:/"+docPath.toOSString()));
				}
			} catch (Exception mue) {
			  mue.printStackTrace();
			}

			// check the saved classpath to find a source attachment,
			// else look for the module's source archive under the root
			IPath sourcePath = null;
			// An attachment from before cleanup is preferred, so a user-set source archive
			// survives the refresh.
			for (int k=0;k< savedEntries.length ;k++)
			{
				if (savedEntries[k] != null && savedEntries[k].getPath().equals(thePath))
				{
					sourcePath = savedEntries[k].getSourceAttachmentPath();
					break;
				}
			}

			if (sourcePath==null)
			{
				// list() returns null when the root is not a readable directory: no source archive.
				String[] frameworks = wsRoot.toFile().list();
				for (int k=0;frameworks != null && k< frameworks.length;k++)
				{
					// Looks for <root>/<framework>/<module>.mj/Objects/intel_a/<module>.zip; the
					// first existing one is used.
					sourcePath = wsRoot.append(frameworks[k]).append(module_folder_name).append("Objects").append("intel_a").append(source_archive_name);
					if (sourcePath.toFile().exists())
					{
						break;
					}
					sourcePath = null;
				}
			}

			newEntries[len] = JavaCore.newLibraryEntry(thePath,sourcePath,null);

            theEntries=newEntries;
		}
				
	}
	
	
	/***************************************************************************
	 * getTokens
	 * Tokenize a string given a delimiter
	 ***************************************************************************/
	public static Vector getTokens(String toParse, int theMode) {
		toParse=toParse.trim();
		Vector theVect=new Vector();
		int len=toParse.length();
		
		// An empty string (nothing after a tag) gives no token.
		if ((len>1) && (toParse.charAt(0)=='\'') && (toParse.charAt(len-1)=='\'')) {
			toParse=toParse.substring(1,len-1);
			len-=2;
		}
		
		int i=0;
		int j=0;
		boolean found=false;
		while (j<len) {
			while ((!found) && (j<len)) {
				// Index 0 is never a split point.
				if (j<1) {
					j=j+1;
				} else if (((theMode==0) && ((toParse.charAt(j)==' ') && (toParse.charAt(j-1)=='"'))) 
					|| ((theMode==1) && (toParse.charAt(j)==' ')) ){
					found=true;
				} else {
					j=j+1;
				}
			}
		
			String aToken=toParse.substring(i,j);
			aToken=aToken.trim();
			int lenAToken=aToken.length();
			// A token with outer double quotes loses them, e.g. "\"C:\\ws\"" becomes C:\ws.
			if ((lenAToken>1) && (aToken.charAt(0)=='"') && (aToken.charAt(lenAToken-1)=='"')) aToken=aToken.substring(1,lenAToken-1);
			// Consecutive spaces give an empty token, which is dropped.
			if (lenAToken>0) theVect.addElement(aToken);
			j=j+1;
			found=false;		
			// Skips the separator space.
			i=j;
		}
			
		return theVect;
	}
	
	/***************************************************************************
	 * execute
	 * Execution Function 			
	 ***************************************************************************/
	public void execute ( IProgressMonitor monitor ) {

		try {
			monitor.setTaskName(CATVBTMsg.get("CAAService.ModulePkgScan"));
			  IJavaProject javaProject = JavaCore.create(theProject);
			  theEntries=javaProject.getRawClasspath();
			  			  
			  // retrieve some informations about the Eclipse Project Java profile 
			  // and possibly source directory if we are ready to use the other names for
			  // updating classpath
			  
			  int found=0;
			  int srcIndex=-1;
			  int len=theEntries.length;			  
			  IPath thePath=null;
			  Path defaultJavaJREContainer=new Path("org.eclipse.jdt.launching.JRE_CONTAINER");
			  Path defaultJavaJRERuntime=new Path("SERVERJDK_PLUGINDIR/jre/lib/rt.jar");
			  
			  int i=0;
			  SrcResources=new Vector();
			  
			  // Stops once a JRE entry and a source folder are both seen; later source folders are
			  // then not recorded.
			  while ((found==0 || srcIndex==-1) && (i<len)) { 		
				int entryContentKind=theEntries[i].getContentKind();
				int entryKind=theEntries[i].getEntryKind();
				 
				if ((entryContentKind==IPackageFragmentRoot.K_SOURCE) && (entryKind==IClasspathEntry.CPE_VARIABLE) ) {
					thePath=theEntries[i].getPath();					
					System.out.println("thePath:"+thePath.toString());
					if (thePath.equals(defaultJavaJREContainer)) {
						found=1;
					} else if (thePath.equals(defaultJavaJRERuntime)) {
						found=1;
					}
				} else if ((entryContentKind==IPackageFragmentRoot.K_SOURCE) && (entryKind==IClasspathEntry.CPE_SOURCE) ) { 
					 // if a directory is declared to be a source folder
					 // we consider it is linked as a library
					 thePath=theEntries[i].getPath();					
					 System.out.println("thePath:"+thePath.toString());
					 IPath srcPath=thePath;										 
					 String aName=srcPath.lastSegment();
					 if (aName.equals("src")) {
					 	// Drops the project segment and the trailing "src", giving the module
					 	// folder relative to the project.
					 	srcPath=thePath.removeFirstSegments(1);
					 	srcPath=srcPath.removeLastSegments(1);						 						 
					 	// findMember returns null for a missing folder, which is not recorded.
					 	IResource srcFolder=theProject.findMember(srcPath);
					 	if (srcFolder != null) SrcResources.addElement(srcFolder);
					 }
				} else if ((entryContentKind==IPackageFragmentRoot.K_SOURCE) && (entryKind==IClasspathEntry.CPE_CONTAINER) ) {
					thePath=theEntries[i].getPath();					
					System.out.println("thePath:"+thePath.toString());
					if (thePath.equals(defaultJavaJREContainer)) {
						found=1;
					}
				}				
				i++;
			  }		

			  monitor.setTaskName(CATVBTMsg.get("CAAService.ComputeLibpathTask"));

			  // Clean up previous dependencies with JavaCore library Entry 
			  CleanPreviousDependencies(monitor);
			  
			  // Must follow the cleanup, or insertLibInClasspath would see the old jars as present
			  // and skip them.
			  AddDependenciesForModules(monitor);
			  
			  // A JRE container is appended only when no JRE entry was found, so repeated runs add
			  // none twice.
			  if (found==0) {
			  	// allocate a new container entry
				len=theEntries.length;
				
				IClasspathEntry[] newEntries = new IClasspathEntry[ len+1 ];
				for (int j=0 ; j<len ; j++) newEntries[j]=theEntries[j];
				IPath containerPath=new Path("org.eclipse.jdt.launching.JRE_CONTAINER");
				newEntries[len] = JavaCore.newContainerEntry(containerPath);
				theEntries=newEntries;
				
				// set the default javadoc location if none is set yet
				try {
					URL javadocLocation = new URL("http://java.sun.com/j2se/1.3/docs/api/");
					IPath jreContainerPath = new Path("org.eclipse.jdt.launching.JRE_CONTAINER");			
					URL jdl = CATVBTJavaDocLocations.getLibraryJavadocLocation(	jreContainerPath);
					if (jdl == null)
					{
						CATVBTJavaDocLocations.setLibraryJavadocLocation(jreContainerPath,javadocLocation);
					}
		        } catch (Exception mue) {
				  //don't blow up anything
				}
			  
			  }
			  
			  monitor.setTaskName(CATVBTMsg.get("CAAService.SetLibpathTask"));
			  
			  // Any CoreException, including from this write, is swallowed and the classpath stays
			  // unchanged.
			  javaProject.setRawClasspath(theEntries,monitor);

			   
		} catch (CoreException e) {
		}
		
	}
}
