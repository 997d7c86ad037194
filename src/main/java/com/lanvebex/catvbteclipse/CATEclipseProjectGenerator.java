/*
 * Creates or updates an Eclipse Java project for a workspace directory on disk and fills its
 * source classpath with the chosen frameworks and modules. Callers build the generator from a
 * directory or an existing project, pass framework names to AddFrameworks and framework/module
 * pairs to AddModules, then call Generate. Generate works out the project name, refreshes the
 * workspace and runs the nested WorkspaceGenerator in a progress dialog on the UI thread. That
 * operation reads the generator's two lists and writes the project handle back into its _Workspace
 * field. Generate then returns the project, made the application's active project, or null if the
 * project does not exist.
 */
package com.lanvebex.catvbteclipse;

import com.lanvebex.RPC.CATRPCTrace;
import com.lanvebex.catvbtjbase.CATVBTMsg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

/**
 * Holds the selection lists and the project handle that Generate and the nested operation share;
 * the lists must be filled before Generate is called, because the operation reads them while it
 * runs.
 */
public class CATEclipseProjectGenerator {
    /**
     * Operation run by the progress dialog in Generate; it is created anew on each call.
     */
    private WorkspaceGenerator WspGen = null;

    /**
     * Message keys resolved through CATVBTMsg for the error dialog shown when the project cannot
     * be created.
     */
    private static final String fWspCreationFailedTitle="CATEclipseProjectGenerator.title.wspCreationFailed";
    private static final String fWspCreationFailedMsg="CATEclipseProjectGenerator.msg.wspCreationFailed";

    private IWorkbench _Workbench;
    /**
     * Project handle; Generate sets it and WorkspaceGenerator.execute overwrites it with the
     * handle for the same name, and Generate reads it again once the dialog has closed.
     */
    private IProject _Workspace;
    private IApplicationProxy _Application;
    /**
     * Directory that holds ToolsData/Eclipse/WSName and becomes the location of a newly created
     * project.
     */
    private File  _WorkspaceFile;
    /**
     * Distinct framework names in the order they were first added.
     */
    private Vector FrameworkList;
    /**
     * Flat list of pairs: a framework name at each even index and its module name at the following
     * odd index.
     */
    private Vector ModuleList;
    private boolean ProjectExists;
    private Hashtable FilesAlreadyInProject;
    private Hashtable FilesAfterRegeneration;

    /**
     * Unlike the IProject constructor, this one also registers the JavaToolsMessages file with
     * CATVBTMsg.
     */
    public CATEclipseProjectGenerator(IApplicationProxy applicationProxy,IWorkbench workbench, File current) {
        super();
        this._Application=applicationProxy;
        this._Workbench=workbench;
        this._WorkspaceFile=current;
        this.FrameworkList = new Vector();
        this.ModuleList = new Vector();
        CATVBTMsg.addNLSFile("JavaToolsMessages");
    }

    public CATEclipseProjectGenerator(IApplicationProxy applicationProxy,IWorkbench workbench, IProject current) {
        super();
        this._Application=applicationProxy;
        this._Workbench=workbench;
        this._Workspace=current;
        // The description holds no location for a project in the default location and cannot be
        // read from a closed project: the project's own location is taken then.
        try {
            IProjectDescription data=	current.getDescription();
            IPath path	=	data.getLocation();
            if (path == null) path = current.getLocation();
            // A location from the description is used as is; otherwise the project's own location
            // is converted to a File.
            this._WorkspaceFile=new File(path.toString());
        } catch (CoreException e) {
            this._WorkspaceFile=current.getLocation().toFile();
        }
        this.FrameworkList = new Vector();
        this.ModuleList = new Vector();

    }

    /**
     * v is read as flat pairs (framework, module), and a trailing odd element is ignored because
     * size()/2 rounds down. A pair is appended only if the same framework and module are not
     * already stored next to each other.
     */
    public void AddModules(Vector v) {
        for (int i = 0; i < v.size()/2; i++ ) {
            /* look for the same framework/module pair already in the list */
            boolean same = false;
            int index = 0;
            // Each match of the module name is checked against the element just before it.
            // Example: ModuleList [FwA, M1.mj] and pair (FwB, M1.mj): M1.mj is found at 1, element
            // 0 is FwA, so index becomes 2, indexOf returns -1, the loop ends and the pair is
            // appended.
            while ((same == false) && (index <= this.ModuleList.size()) && ((index=ModuleList.indexOf(v.elementAt(2*i+1),index)) != -1)) {
                // The element preceding a module entry is its framework, because pairs are always
                // appended framework first.
                if (ModuleList.elementAt(index-1).equals(v.elementAt(2*i))) same = true;
                else index++;
            }
            /* add the pair only if it was not found */
            if (same == false) {
                this.ModuleList.addElement(v.elementAt(2*i));
                this.ModuleList.addElement(v.elementAt(2*i+1));
            }
        }
        return;
    }

    /**
     * Keeps the first occurrence only, so duplicates inside v are skipped as well, because the
     * list is checked again after each addition.
     */
    public void AddFrameworks(Vector v) {
        for (int i = 0; i < v.size(); i++ ) {
            if (this.FrameworkList.indexOf(v.elementAt(i)) == -1)
                this.FrameworkList.addElement(v.elementAt(i));
        }
        return;
    }

    /**
     * Blocks until the dialog's operation has finished; its failures and a cancel are not
     * reported, so the caller learns the outcome only from whether the returned project is null.
     */
    public IProject Generate() {
        int					depth;
        IProgressMonitor 	monitor;

        String WSPAth = _WorkspaceFile.getPath();
        String workspaceName=null;
        try{
            // The first line of ToolsData/Eclipse/WSName names the Eclipse project; reading stops
            // at the first CR, LF or end of file. An empty file yields an empty name, and only a
            // missing or unreadable file falls back to the last segment of the workspace path,
            // e.g. "C:\Wsp\MyWs" gives "MyWs".
            FileInputStream fis2 = new FileInputStream(WSPAth + File.separator + "ToolsData" + File.separator + "Eclipse" + File.separator + "WSName");
            StringBuffer str =new StringBuffer();
            int Octet;

            // Each byte read becomes one char, so the name is taken byte for byte without any
            // character decoding.
            while((Octet=fis2.read())!='\n' && Octet!='\r' && Octet!=-1 ){
                char car=(char)Octet;
                str.append(car);
            }
            workspaceName = str.toString();
            fis2.close();
        }
        catch(FileNotFoundException e){
            System.out.println(e.toString());
        }
        catch(IOException e){
            System.out.println(e.toString());
        }
        if(workspaceName==null){
            int wspPathSize=WSPAth.length();
            workspaceName = WSPAth.substring(WSPAth.lastIndexOf(File.separator)+1, wspPathSize);
        }
        depth=IResource.DEPTH_INFINITE;
        monitor = new NullProgressMonitor();
        try{
            // Brings the workspace tree in line with the file system before the project handle is
            // taken; a failure is only printed, and the code goes on.
            ResourcesPlugin.getWorkspace().getRoot().refreshLocal(depth, monitor);
        }
        catch (CoreException e) {
            System.out.println(e.toString());
        }

        _Workspace=ResourcesPlugin.getWorkspace().getRoot().getProject(workspaceName);
        // Owner and parent are both this generator, so the operation reads this generator's lists
        // and replaces its _Workspace.
        WspGen = new WorkspaceGenerator(this, this);

        // syncExec runs the dialog on the UI thread; run(true, true, ...) forks the operation onto
        // another thread, allows cancelling and returns when it ends, and both exceptions it can
        // throw are swallowed.
        Display.getDefault().syncExec(new Runnable() {
            public void run(){
                try {
                    new ProgressMonitorDialog(Display.getCurrent().getActiveShell()).run(true,true,WspGen);
                } catch (InvocationTargetException e) {
                } catch (InterruptedException e) {
                }
            }
        });
        // The project is reported only if it exists after the operation, and is first set as the
        // application's active project.
        if(_Workspace.exists()){
            IGenericProjectProxy Activeproxy = new IGenericProjectProxy(_Workspace);
            _Application.SetActiveProject(Activeproxy);
            return _Workspace;
        }
        return null;
    }

    public void Update() {
    }

    public File GetWorkspaceFile() {
        return _WorkspaceFile;
    }
    /**
     * Runs as a WorkspaceModifyOperation, so execute makes all of its resource changes as one
     * workspace operation. Its helper methods edit theEntries in memory, and execute writes the
     * array back to the Java project.
     */
    public static class WorkspaceGenerator extends WorkspaceModifyOperation  {
        private CATEclipseProjectGenerator Parent;
        /**
         * Null until execute reads it; removeUnecessaryLineInSourcepath compares source paths
         * against "/" plus this name.
         */
        private String WorkspaceName ;
        // generator whose project is created and configured
        private final CATEclipseProjectGenerator Owner;

        WorkspaceGenerator(CATEclipseProjectGenerator owner,CATEclipseProjectGenerator parentPrompter) {
            Owner = owner;
            WorkspaceName=null;
            Parent = parentPrompter;
        }
        /**
         * Working copy of the project's raw classpath: execute loads it, the helper methods
         * replace it with grown or shrunk copies, and execute writes it back.
         */
        private IClasspathEntry[] theEntries;

        /**
         * Creates or opens the project, adds the Java and CAA natures and
         * fills its classpath with the selected frameworks and modules.
         */
        public void execute(IProgressMonitor monitor)  {
            // Reads the project name with the same rules as Generate, since the operation is not
            // given the name; both therefore resolve the same project.
            String WSPAth = Parent._WorkspaceFile.getPath();
            try{
                FileInputStream fis2 = new FileInputStream(WSPAth + File.separator + "ToolsData" + File.separator + "Eclipse" + File.separator + "WSName");
                StringBuffer str =new StringBuffer();
                int Octet;

                while((Octet=fis2.read())!='\n' && Octet!= '\r' && Octet!=-1){
                    char car=(char)Octet;
                    str.append(car);
                }
                WorkspaceName = str.toString();
                fis2.close();
            }
            catch(FileNotFoundException e){
                System.out.println(e.toString());
            }
            catch(IOException e){
                System.out.println(e.toString());
            }
            if(WorkspaceName==null){
                int wspPathSize=WSPAth.length();
                WorkspaceName = WSPAth.substring(WSPAth.lastIndexOf(File.separator)+1, wspPathSize);
            }
            Owner._Workspace=ResourcesPlugin.getWorkspace().getRoot().getProject(WorkspaceName);
            // A missing project is created at the workspace directory, then opened and given the
            // Java builder and natures.
            if (Owner._Workspace.exists() == false) {
                monitor.setTaskName(CATVBTMsg.get("CAAService.CreateWebSphereWsp"));
                try {
                    IWorkspace workspace = ResourcesPlugin.getWorkspace();
                    IProjectDescription description = workspace.newProjectDescription(WorkspaceName);
      	
                    // Setting the location makes the project's contents the existing workspace
                    // directory.
                    IPath pathname = new Path(WSPAth);
                    description.setLocation(pathname);
                    try {
                        // On failure an error dialog is shown through syncExec, because execute
                        // runs off the UI thread. The exception is rethrown to the catch below,
                        // which prints it and skips the nature setup.
                        Owner._Workspace.create(description,new SubProgressMonitor(monitor,1));
                    } catch (Exception e){
                        CATRPCTrace trace = new CATRPCTrace("ApresCreate dans l'exception");
                        System.out.println("Workspace creation failed");
                        Display.getDefault().syncExec(new Runnable() {
                            public void run(){
                                MessageDialog.openError(Display.getCurrent().getActiveShell(),CATVBTMsg.get(fWspCreationFailedTitle),CATVBTMsg.get(fWspCreationFailedMsg));
                            }
                        });
                        throw e ;
                    }
                    if (Owner._Workspace.isOpen() == false) {
                        monitor.setTaskName(CATVBTMsg.get("CAAService.OpenWebSphereWsp"));
                        Owner._Workspace.open(new SubProgressMonitor(monitor,1));
                    }
                    // Replaces the whole build spec with the single Java builder and the nature
                    // list with exactly the Java nature and the CAAV5ProjectNature id.
                    if (Owner._Workspace.hasNature(JavaCore.NATURE_ID) == false) {
                        IProjectDescription description2 = Owner._Workspace.getDescription();
                        ICommand command = description2.newCommand();
                        command.setBuilderName(JavaCore.BUILDER_ID);
                        ICommand[] commands = new ICommand[1];
                        commands[0] = command;
                        description2.setBuildSpec(commands);

                        String[] newNatures = new String[2];					
                        newNatures[0] = JavaCore.NATURE_ID;						
                        newNatures[1] = "com.lanvebex.InfraTools.CAAV5ProjectNature";						
                        description2.setNatureIds(newNatures);
                        Owner._Workspace.setDescription(description2,new SubProgressMonitor(monitor,1));
                    }
                } catch (CoreException e) {
                    System.out.println("Unable to set CAANature");
                } catch (Exception e) {
    	
                    System.out.println("Other exception occured");
                }      
            }
            else {
                try {
                    // hasNature throws on a closed project: it is opened first.
                    if (Owner._Workspace.isOpen() == false) {
                        monitor.setTaskName(CATVBTMsg.get("CAAService.OpenWebSphereWsp"));
                        Owner._Workspace.open(new SubProgressMonitor(monitor,1));
                    }
                    // For an existing project only the CAAV5ProjectNature id is appended, e.g.
                    // [javanature] becomes [javanature, CAAV5ProjectNature]; the Java nature and
                    // the builders are left as they are.
                    if (Owner._Workspace.hasNature("com.lanvebex.InfraTools.CAAV5ProjectNature") == false) {
                        IProjectDescription description = Owner._Workspace.getDescription();
                        String[] nat = description.getNatureIds();
                        int nbNat = nat.length;
                        String[] newNat = new String[nbNat+1];
                        int index=0;
                        for (index = 0; index < nbNat; index++) {
                            newNat[index] = nat[index];
                        }				
                        newNat[index] = "com.lanvebex.InfraTools.CAAV5ProjectNature";						
                        description.setNatureIds(newNat);
                        Owner._Workspace.setDescription(description,monitor);
                    }  
                } catch (CoreException e) {
                    System.out.println("Unable to set CAANature");
                } catch (Exception e) {  
                    System.out.println("Other exception occured");
                }      
            }

     
            // The project is closed and then reopened; a failed close or open is ignored, and the
            // existence check below decides whether the classpath is rebuilt.
            try {      
                if (Owner._Workspace.isOpen()) {
                    Owner._Workspace.close(new SubProgressMonitor(monitor,1));
                }
            } catch (CoreException e1) {    
            }

            // RE-open it (may throw a CoreException if the resource does not exist)
            try {      
                if (Owner._Workspace.isOpen() == false) {
                    Owner._Workspace.open(new SubProgressMonitor(monitor,1));
                }
            } catch (CoreException e1) {    
            }
            // Order of the rebuild: load the raw classpath, drop deselected modules and the
            // project root entry, add the selected modules, fix the output folder, write, then add
            // a JRE container if there is none.
            if (Owner._Workspace.exists() == true) {
                monitor.setTaskName(CATVBTMsg.get("CAAService.ComputePkgList"));
                try {
                    IJavaProject javaProject = JavaCore.create(Owner._Workspace);
                    theEntries = javaProject.getRawClasspath();
                    CATVBTFileTreeStructure fileTree = null;
                    try {
                        fileTree = new CATVBTFileTreeStructure(Owner._WorkspaceFile);
                    }    
                    catch (Exception e) {
                        // If the file tree cannot be built, execute returns before writing any
                        // classpath change; the natures already set stay in place.
                        return;
                    }

                    // Pruning runs before insertion; insertion skips paths that are already
                    // present, so entries kept here are not added twice.
                    removeUnecessaryModulesFromSourcepath();
                    removeUnecessaryLineInSourcepath();

                    if (Parent.FrameworkList != null) {
                        for (int i = 0; i < Owner.FrameworkList.size(); i++) {
                            try {
                                // A failure for one framework skips only that framework's
                                // remaining modules; the loop goes on with the next framework.
                                Vector module = fileTree.GetJavaModules((String)Owner.FrameworkList.elementAt(i));
                                for (int j = 0; j < module.size(); j++) {
                                    String module_name = (String)module.elementAt(j);
                                    insertModuleInSourcepath((String)Parent.FrameworkList.elementAt(i),module_name);
                                }
                            }
                            catch (Exception e) {}
                        }
                    }
                    if (Parent.ModuleList != null) {
                        // Walks the pairs; module names not ending in ".mj" are ignored.
                        for (int i = 0; i < Owner.ModuleList.size()/2; i++) {
                            String fw = (String)Parent.ModuleList.elementAt(2*i);
                            String module_name =  (String)Parent.ModuleList.elementAt(2*i+1);
                            // only Java modules (.mj) are added
                            if(module_name.endsWith(".mj")){
                                try {
                                    insertModuleInSourcepath(fw,module_name);
                                }
                                catch (Exception e) {}
                            }
                        }
                    }
    				
                    // Adds the libraries needed to the build path
                    monitor.setTaskName(CATVBTMsg.get("CAAService.SetLibpathTask"));
                    // An output folder not named bin or classes gets a bin child, e.g. "/MyWs"
                    // becomes "/MyWs/bin".
                    IPath outpathname = javaProject.getOutputLocation();
                    String outPath = outpathname.lastSegment();
                    if (outPath.equals("bin") == false && outPath.equals("classes") == false) {
                        String outPathString = outpathname.toString();
                        IPath outputDir = new Path(outPathString+"/bin");
                        javaProject.setOutputLocation(outputDir,monitor);
                    }
                    // Writes the source and output changes first, so they are saved even if the
                    // JRE step below fails.
                    javaProject.setRawClasspath(theEntries,monitor);
	    
                    // Add jre libraries support
                    int nb = theEntries.length;
                    boolean JRELibs = false;
                    // A JRE is taken as present if there is a JRE_LIB variable entry or a
                    // JRE_CONTAINER container entry whose content kind is K_SOURCE; the scan stops
                    // at the first one found.
                    for (int i = 0; JRELibs == false && i < nb; i++) {
                        int access = theEntries[i].getContentKind();
                        int type = theEntries[i].getEntryKind();
                        if (access == IPackageFragmentRoot.K_SOURCE && type == IClasspathEntry.CPE_VARIABLE && theEntries[i].getPath().toString().equals("JRE_LIB")) 
                            JRELibs = true;
                        else if (access == IPackageFragmentRoot.K_SOURCE && type == IClasspathEntry.CPE_CONTAINER && theEntries[i].getPath().toString().equals("org.eclipse.jdt.launching.JRE_CONTAINER"))
                            JRELibs = true;
                    }
                    // Appends the JRE container as the last entry and writes the classpath a
                    // second time.
                    if (JRELibs == false) {
                        IClasspathEntry[] newEntries = new IClasspathEntry[nb+1];
                        int k = 0;
                        for (int i = 0; i < nb; i++) {
                            newEntries[k++] = theEntries[i];
                        }
                        newEntries[k] = JavaCore.newContainerEntry(new Path("org.eclipse.jdt.launching.JRE_CONTAINER"));
                        theEntries = newEntries;
		
                        monitor.setTaskName(CATVBTMsg.get("CAAService.SetLibpathTask"));
                        javaProject.setRawClasspath(theEntries,monitor);

                        try {
                            Path containerPath =  new Path("org.eclipse.jdt.launching.JRE_CONTAINER");

                            // A Javadoc location is recorded for the container only when none is
                            // set yet, and any failure is ignored.
                            URL urlOfDoc = CATVBTJavaDocLocations.getLibraryJavadocLocation(containerPath);
	
                            // will go here only if no library docs are specified
                            if (urlOfDoc == null) {
                                urlOfDoc = new URL("http://java.sun.com/j2se/1.3/docs/api/");
                                CATVBTJavaDocLocations.setLibraryJavadocLocation(containerPath, urlOfDoc);
                            }
                        }
                        catch (Exception e) {
                        }       
                    }  
                } catch (JavaModelException e) {
                    System.out.println(e.getMessage());
                }
            }
        }

        /**
         * Adds module_name's src folder under framework fw as a source entry only if that folder
         * exists and is not listed yet. The module's PublicInterfaces and ProtectedInterfaces
         * folders are added with it when they exist and are not listed.
         */
        void insertModuleInSourcepath(String fw, String module_name) {  
            IFolder foldersrc,folderPUB,folderPROTEC;
            foldersrc = Owner._Workspace.getFolder(fw).getFolder(module_name).getFolder("src");
            if(foldersrc.exists()){          
                IPath path = foldersrc.getFullPath();
      	
                boolean already = false;
                int nb = theEntries.length;
                for (int i = 0; already == false && i < nb; i++) {
                    int access = theEntries[i].getContentKind();
                    int type = theEntries[i].getEntryKind();
                    if (access == IPackageFragmentRoot.K_SOURCE && type == IClasspathEntry.CPE_SOURCE && theEntries[i].getPath().equals(path)) {
                        already = true;
                    }
                }
      	
                folderPUB = Owner._Workspace.getFolder(fw).getFolder("PublicInterfaces").getFolder(module_name);
                boolean alreadyPUB = false;
                IPath pathPUB = null;
                if(folderPUB.exists()){
                    pathPUB = folderPUB.getFullPath();
                    for (int i = 0; alreadyPUB == false && i < nb; i++) {
                        int access = theEntries[i].getContentKind();
                        int type = theEntries[i].getEntryKind();
                        if (access == IPackageFragmentRoot.K_SOURCE && type == IClasspathEntry.CPE_SOURCE && theEntries[i].getPath().equals(pathPUB)) {
                            alreadyPUB = true;
                        }
                    }
                }
      	
                folderPROTEC = Owner._Workspace.getFolder(fw).getFolder("ProtectedInterfaces").getFolder(module_name);
                boolean alreadyPROTEC = false;
                IPath pathPROTEC = null;
                if(folderPROTEC.exists()){
                    pathPROTEC = folderPROTEC.getFullPath();
                    for (int i = 0; alreadyPROTEC == false && i < nb; i++) {
                        int access = theEntries[i].getContentKind();
                        int type = theEntries[i].getEntryKind();
                        if (access == IPackageFragmentRoot.K_SOURCE && type == IClasspathEntry.CPE_SOURCE && theEntries[i].getPath().equals(pathPROTEC)) {
                            alreadyPROTEC = true;
                        }
                    }  
                }
      	
                // An already listed src folder adds nothing, even if interface folders are
                // missing. Example: four entries, src new, PublicInterfaces folder new, no
                // ProtectedInterfaces folder gives six entries, with src at 4 and the public
                // folder at 5.
                if (already == false) {
                    if(folderPUB.exists() && alreadyPUB ==false ){
                        if(folderPROTEC.exists() && alreadyPROTEC ==false){
                            IClasspathEntry[] newEntries = new IClasspathEntry[nb+3];
                            for (int i = 0; i < nb; i++) 
                                newEntries[i] = theEntries[i];
                            newEntries[nb] = JavaCore.newSourceEntry(path);
                            newEntries[nb+1] = JavaCore.newSourceEntry(pathPUB);
                            newEntries[nb+2] = JavaCore.newSourceEntry(pathPROTEC);
                            theEntries = newEntries;
      		
                        }
                        else{//PUB
                            IClasspathEntry[] newEntries = new IClasspathEntry[nb+2];
                            for (int i = 0; i < nb; i++) 
                                newEntries[i] = theEntries[i];
                            newEntries[nb] = JavaCore.newSourceEntry(path);
                            newEntries[nb+1] = JavaCore.newSourceEntry(pathPUB);
      		
                            theEntries = newEntries;
                        }
                    }
                    else if(folderPROTEC.exists() && alreadyPROTEC ==false ){
                        IClasspathEntry[] newEntries = new IClasspathEntry[nb+2];//PROTEC
                        for (int i = 0; i < nb; i++) 
                            newEntries[i] = theEntries[i];
                        newEntries[nb] = JavaCore.newSourceEntry(path);
                        newEntries[nb+1] = JavaCore.newSourceEntry(pathPROTEC);
      	
                        theEntries = newEntries;
                    }
                    else{//no PROTEC no PUB
                        IClasspathEntry[] newEntries = new IClasspathEntry[nb+1];
                        for (int i = 0; i < nb; i++) 
                            newEntries[i] = theEntries[i];
                        newEntries[nb] = JavaCore.newSourceEntry(path);
                        theEntries = newEntries;
                    }
                }
            }
            return;
        }

        /**
         * Appends framework fw's PublicInterfaces folder as a source entry unless that path is
         * already listed; it does not check whether the folder exists.
         */
        void insertFrameworkInSourcepath(String fw) {  
            IPath path = Owner._Workspace.getFolder(fw).getFolder("PublicInterfaces").getFullPath();
      
            boolean already = false;
            int nb = theEntries.length;
            for (int i = 0; already == false && i < nb; i++) {
                int access = theEntries[i].getContentKind();
                int type = theEntries[i].getEntryKind();
                if (access == IPackageFragmentRoot.K_SOURCE && type == IClasspathEntry.CPE_SOURCE && theEntries[i].getPath().equals(path)) {
                    already = true;
                }
            }
      	
            if (already == false) {
                IClasspathEntry[] newEntries = new IClasspathEntry[nb+1];
                for (int i = 0; i < nb; i++) 
                    newEntries[i] = theEntries[i];
                newEntries[nb] = JavaCore.newSourceEntry(path);
      	
                theEntries = newEntries;
            }
            return;
        }

        /**
         * Drops each source entry that maps to a framework that is in neither list, unless its
         * module name equals an element of ModuleList. Example: "/MyWs/FwA/M1.mj/src" maps to FwA
         * and M1.mj and is removed when FwA is not selected and M1.mj is not in ModuleList.
         * Entries that map to no framework are kept.
         */
        void removeUnecessaryModulesFromSourcepath() {
            int nb = theEntries.length;
            for (int position_in_source = 0; position_in_source < nb; position_in_source++) {
                int access = theEntries[position_in_source].getContentKind();
                int type = theEntries[position_in_source].getEntryKind();
                if (access == IPackageFragmentRoot.K_SOURCE && type == IClasspathEntry.CPE_SOURCE) {
                    IPath path = theEntries[position_in_source].getPath();
                    String fw = getFwFromPath(path);
                    String module = getModuleFromPath(path);
	    
                    Enumeration fwEnume = Parent.FrameworkList.elements();
                    boolean found = false;
                    if (fw != null) {
                        while (fwEnume.hasMoreElements() && found == false) {
                            if (fw.equals(fwEnume.nextElement())) {
                                found = true;
                            }
                        }
                        if (found == false) {
                            Enumeration mEnum = Parent.ModuleList.elements();
                            boolean found2 = false;
                            while (mEnum.hasMoreElements() && found2 == false) {
                                // The module name is compared with every element of ModuleList,
                                // framework names included, and not only with the odd positions.
                                if (module.equals(mEnum.nextElement())) {
                                    found2 = true;
                                }
                            }
                            if (found2 == false) {
                                IClasspathEntry[] newEntries = new IClasspathEntry[nb-1];
                                for (int i = 0; i < position_in_source; i++) 
                                    newEntries[i] = theEntries[i];
                                for (int i = position_in_source+1; i < nb; i++) 
                                    newEntries[i-1] = theEntries[i];
                                // Shrinking nb and stepping back one position makes the loop
                                // recheck the same index, which now holds the entry that came
                                // after the removed one.
                                nb--;
                                theEntries = newEntries;
                                position_in_source--;
                            }
                        }
                    }
                }
            }
            return;
        }

        /**
         * Removes the first source entry that is the project root, e.g. "/MyWs" when WorkspaceName
         * is "MyWs".
         */
        void removeUnecessaryLineInSourcepath() {
            int nb = theEntries.length;
            for (int position_in_source = 0; position_in_source < nb; position_in_source++) {
                int access = theEntries[position_in_source].getContentKind();
                int type = theEntries[position_in_source].getEntryKind();
                if (access == IPackageFragmentRoot.K_SOURCE && type == IClasspathEntry.CPE_SOURCE) {
                    IPath path = theEntries[position_in_source].getPath();

                    String stringPath = path.toString();
                    if( stringPath.equals("/"+WorkspaceName) )
                    {
                        IClasspathEntry[] newEntries = new IClasspathEntry[nb-1];
                        for (int i = 0; i < position_in_source; i++) 
                            newEntries[i] = theEntries[i];
                        for (int i = position_in_source+1; i < nb; i++) 
                            newEntries[i-1] = theEntries[i];
                        theEntries = newEntries;
                        // Ends the loop after the first removal, so any further matching entry
                        // stays.
                        position_in_source = nb + 1;
                    }
                }
            }
            return;
        }

        /**
         * For ".../FwA/M1.mj/src" returns "FwA"; for an interface folder such as
         * ".../FwA/PublicInterfaces/M1.mj" it also returns "FwA", two segments up; any other path
         * gives null.
         */
        private String getFwFromPath(IPath path) {
            if (path.lastSegment().equals("src")) {
                return path.removeLastSegments(2).lastSegment();
            }
            else{ 
                // indexOf(".mj") > 0 accepts ".mj" anywhere after the first character, not only as
                // a suffix.
                if(path.lastSegment().indexOf(".mj")>0){
                    return path.removeLastSegments(2).lastSegment();
                }
                return null;
            }
        }
        
        /**
         * Mirrors getFwFromPath: for ".../M1.mj/src" it returns "M1.mj", for
         * ".../PublicInterfaces/M1.mj" it returns the last segment, and otherwise null.
         */
        private String getModuleFromPath(IPath path) {
            String lastSegment = path.lastSegment();
            if (lastSegment.equals("src")) {
                return path.removeLastSegments(1).lastSegment();
            }
            else{
                if(path.lastSegment().indexOf(".mj")>0){
                    return  path.lastSegment();
                }
                return null;
            }
        }
    }
}
