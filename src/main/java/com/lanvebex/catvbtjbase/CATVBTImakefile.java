/*
 * Adds module names to the link list inside the wizard zone of a component's Imakefile.mk.
 * loadMakefile locates the file, setModules gathers the names to add, and saveModifiedMakefile
 * merges them. Saving does nothing unless both earlier steps have run. Saving reads the editor
 * text and collects the modules already listed between the WIZARD_LINK_MODULES line and the
 * end-of-zone marker. It drops additions that are already listed or that name the component
 * itself, and inserts the rest just before the marker.
 */
package com.lanvebex.catvbtjbase;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.DocumentProviderRegistry;
import org.eclipse.ui.texteditor.IDocumentProvider;


public class CATVBTImakefile {
    private boolean bDirty = false;
    private IFile imakefile = null;
    /**
     * On the first setModules call this is the caller's own Vector, so later additions, and the
     * removals made while saving, change that Vector too.
     */
    private Vector AddedModules=null;
    /**
     * Set by loadMakefile even when the file is missing; saving never adds this name to the file's
     * own list.
     */
    private String currentModule=null;

    public IFile getFile(){ return imakefile; }

    /**
     * Both arguments must be non-empty, or nothing changes. Example: include path src and
     * component Comp give src/Comp/Imakefile.mk within the project. If that file does not exist,
     * imakefile becomes null, so a later save does nothing.
     */
    public void loadMakefile(IProject project, String includePathName, String compName) throws FileNotFoundException{
        if (includePathName!= null && includePathName.length()>0 && compName!=null && compName.length()>0){
            IPath path =new Path(new StringBuffer().append(includePathName).append("/").append(compName).append("/Imakefile.mk").toString());
            imakefile=project.getFile(path);
            currentModule=compName;
            if (!imakefile.exists()) {
                imakefile=null;
                throw (new FileNotFoundException(path.toOSString()));
            }
        }   
    }
    
    /**
     * Later calls append only names not yet present. Duplicates inside the Vector passed to the
     * first call are kept, because that Vector is stored as it is.
     */
    public void setModules(Vector mdles ){   
        if (AddedModules == null){
            AddedModules= mdles;
        }
        else {
        Enumeration e = mdles.elements();
        while (e.hasMoreElements()){
            String module= (String)e.nextElement();
            boolean found = false;
            Enumeration f = AddedModules.elements();
            while (!found && f.hasMoreElements()) {
                String str = (String)f.nextElement();
                if (module.equals(str)) {
                    found = true;
                }
            }
            if(found==false){
                AddedModules.addElement(module);
            }
        }
        }
    }
    
    public void saveModifiedMakefile(IProgressMonitor progressMonitor) {
        if (AddedModules== null ) return;
        if (imakefile== null ) return;
        try {
            BufferedReader bufRead = getLastModifiedContents(imakefile);
            boolean modifie=false;
            boolean bloc=false;
            boolean fin_bloc=false;
            int size;
            int dov=10;
            String WIZARD_LINK_MODULES ="WIZARD_LINK_MODULES =";
            String END_MODULES ="# END WIZARD EDITION ZONE";
            try {
                Vector mdule= new Vector();
                StringBuffer toSave = new StringBuffer();

                String line;
                // copy everything up to and including the WIZARD_LINK_MODULES line
                while (bloc != true && (line = bufRead.readLine()) != null) {
                    toSave.append(line);
                    if ( line.startsWith(WIZARD_LINK_MODULES) ) {
                        bloc = true;
                        // modules may already be listed on the WIZARD_LINK_MODULES line itself
                        Enumeration t = new StringTokenizer(line.substring(WIZARD_LINK_MODULES.length()), " \t\\");
                        while (t.hasMoreElements()) mdule.addElement(t.nextElement());
                    }
                    else  {
                        // Every copied line except the WIZARD_LINK_MODULES line gets its line feed
                        // here. That line is left open, because later lines are written with their
                        // line feed in front.
                        toSave.append((char)dov); 
                    }
                }
                // Without a WIZARD_LINK_MODULES line, nothing is written.
                if ( bloc == true ) {
                    System.out.println("Found insertion point");
                    // collect the modules already listed until the end of the wizard zone
                    while (fin_bloc!= true && (line = bufRead.readLine()) != null ){
                        System.out.println("Handling line:"+line);
                        // The marker is matched by prefix. When the file is rewritten, the marker
                        // line is output as END_MODULES alone.
                        if ( line.startsWith(END_MODULES)) {
                            fin_bloc = true;
                        }
                        else {
                         // Splits the line into names separated by spaces, tabs or backslashes.
                         // Example: a line made of two spaces, Lib1, a space, Lib2, a space and a
                         // backslash adds Lib1 and Lib2, while a blank line adds nothing.
                         int i=0;
                         int j=line.length();
                         while ( i < j && ( line.charAt(i)==' ' || line.charAt(i)=='\t' ) ) i++ ;
                         int k=i;
                         while ( i<j ) {
                             while ( i<j && ( line.charAt(i)!=' ' && line.charAt(i)!='\t' &&  line.charAt(i)!='\\' )) i++;
                             mdule.addElement(line.substring(k,i));
                             System.out.println("There is already this module:"+line.substring(k,i));
                             if ( i<j ) {
                                 while ( i<j && (line.charAt(i)==' ' || line.charAt(i)=='\t' || line.charAt(i)=='\\' )) i++ ;
                                 k=i;
                             }
                         }
                         // The line feed goes before each zone line, which closes the
                         // WIZARD_LINK_MODULES line or the previous zone line.
                         toSave.append((char)dov); 
                         toSave.append(line);
                        }
                    }
                    // Nothing is written unless the end marker was also found.
                    if (bloc == true && fin_bloc == true ) {
                        // Runs backwards so that removals never skip an entry.
                        for ( int i=AddedModules.size()-1; i>=0; i--) {
                        String ptr2=(String) AddedModules.elementAt(i);
                        int j=mdule.indexOf(ptr2);
                        if ((j != -1) || ptr2.equals(currentModule)) AddedModules.removeElementAt(i);
                        }
                        String StringToInsert;
                        size=AddedModules.size();
                        if (size>0) modifie= true;
                        if (modifie == true ) {
                            StringToInsert= new String ("");

                            // A continuation backslash is appended after the last existing zone
                            // line. All new names then go on one line, in reverse of their order
                            // in AddedModules, each followed by a space. Example: additions [A, B]
                            // give a space and a backslash, then the line B A, then the marker.
                            StringToInsert += " \\";
                            StringToInsert += (char)dov; 

                            for (int i=size-1; i>=0; i--) {
                                String txt=(String) AddedModules.elementAt(i);
                                StringToInsert += txt;
                                StringToInsert += " ";
                            }
                            System.out.println("Need to insert:"+StringToInsert);
                            toSave.append(StringToInsert);
                            toSave.append((char)dov);
                            toSave.append(END_MODULES);
                            toSave.append((char)dov);
                            String teste;
                            // The rest of the file is copied with a line feed after each line.
                            while ( (teste=bufRead.readLine()) != null){
                                toSave.append(teste);
                                toSave.append((char)dov);
                            }
                            
                            // A read-only file is not written. Its editor document receives the
                            // new text and the editor is opened to show it.
                            if (imakefile.isReadOnly() ) {
                                try {
                                    FileEditorInput ifei = new FileEditorInput(imakefile);
                                    IDocumentProvider dp = DocumentProviderRegistry.getDefault ().getDocumentProvider (ifei);
                                    dp.connect (ifei) ;  
                                    IDocument document = dp.getDocument (ifei) ;
                                    int lenght =document.getLength();
                                    document.replace(0,lenght,toSave.toString());
                                    IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), imakefile);
                                    dp.disconnect (ifei) ;
                                } catch (BadLocationException ex) {
                                }                                            
                            }
                            else {
                            // A failure here throws CoreException, which the outer handler reports
                            // in a dialog.
                            imakefile.setContents(
                                new ByteArrayInputStream(toSave.toString().getBytes()), false,
                                false, progressMonitor);}
                        }

                    }
                }
            }
            catch (IOException ex ) {       
            }
        
        }
        catch (CoreException c){
                // Reached when reading the editor document or writing the file fails.
                MessageDialog.openError(null,"Imakefile ",imakefile.getProjectRelativePath().toOSString()+" cannot be found");
        }
    }
    
    /**
     * Copies the whole editor text, unsaved edits included, into a reader before disconnecting, so
     * the reader outlives the connection.
     */
    BufferedReader getLastModifiedContents(IFile file) throws CoreException {
        FileEditorInput ifei = new FileEditorInput(file);
        IDocumentProvider dp = DocumentProviderRegistry.getDefault ().getDocumentProvider (ifei);
        dp.connect (ifei) ;       
        IDocument document = dp.getDocument (ifei) ;
        BufferedReader bufRead = new BufferedReader(new StringReader(document.get())) ;
        dp.disconnect (ifei) ;
        return bufRead;
    }
}
