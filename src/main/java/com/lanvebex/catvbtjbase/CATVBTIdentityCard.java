/*
 * Adds prerequisite declarations to a framework's IdentityCard.h. loadIdentityCard locates the
 * file, setFrameworks gathers framework and mode pairs in two parallel vectors, and
 * saveModifiedIdentityCard merges them into the file. Saving does nothing unless both earlier
 * steps have run. Saving parses the current editor text, removes every AddPrereqComponent line,
 * raises an existing mode where an addition is stricter, and appends the whole regrouped list at
 * the end of the file. Modes are ranked Public below Protected below Private.
 */
package com.lanvebex.catvbtjbase;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.Enumeration;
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


public class CATVBTIdentityCard {
    private IFile idCard = null;
    /**
     * Parallel to AddedModes: index i of one vector matches index i of the other, so every add or
     * remove must touch both.
     */
    private Vector AddedFrameworks= null;
    private Vector AddedModes= null;
    /**
     * Set by loadIdentityCard even when the file turns out to be missing; saving discards
     * additions that carry this name.
     */
    private String currentFramework=null;

    public IFile getFile(){ return idCard; }

    /**
     * A null or empty framework leaves the previously loaded file in place. Example: framework Fw
     * resolves to Fw/IdentityCard/IdentityCard.h inside the project. If that file is absent,
     * idCard is reset to null, so a later save does nothing, and the exception carries the OS form
     * of the path.
     */
    public void loadIdentityCard(IProject project, String framework) throws FileNotFoundException{
        if (framework!= null && framework.length()>0 ){
            IPath path =new Path(new StringBuffer().append(framework).append("/IdentityCard/IdentityCard.h").toString());
            idCard =project.getFile(path);
            currentFramework=framework;
            if (!idCard.exists()) {
                idCard=null;
                throw (new FileNotFoundException(path.toOSString()));
            }
        }       
    }
   
    /**
     * The two vectors are read in step, so modes must hold at least as many entries as AddedFr. A
     * pair is skipped when an entry already stored for the same framework has an equal or stricter
     * mode; otherwise it is appended even though that framework is present. Example: with (A,
     * Protected) stored, adding (A, Public) is skipped, while adding (A, Private) stores a second
     * entry for A.
     */
    public void setFrameworks(Vector AddedFr,Vector modes){   
        if (AddedFrameworks == null){
            AddedFrameworks= new Vector();
            AddedModes= new Vector();
        }
        Enumeration fw = AddedFr.elements();
        Enumeration mdes = modes.elements();
        boolean found ;
        while (fw.hasMoreElements()){
            String framework= (String)fw.nextElement();
            String md= (String)mdes.nextElement();
            found = false;
            Enumeration e = AddedFrameworks.elements();
            // i follows the position of str, so that the mode at the same index of AddedModes can
            // be compared.
            int i=0;
            while (!found && e.hasMoreElements()) {
                String str = (String)e.nextElement();
                if (framework.equals(str) ) {
                    String mode=(String) AddedModes.elementAt(i);
                    if ("Public".equals(md)
                        || ("Protected".equals(md) && ("Protected".equals(mode) || "Private".equals(mode)))
                        || ("Private".equals(md) && "Private".equals(mode))) {
                        found = true;
                        }
                } 
                i++;
            }
            if(found==false){
                AddedFrameworks.addElement(framework);
                AddedModes.addElement(md);
            }
        }
   }
   
    public void saveModifiedIdentityCard(IProgressMonitor progressMonitor) {
        if (AddedFrameworks== null ) return;
        if (idCard== null ) return;
        try {
            BufferedReader bufRead = getLastModifiedContents(idCard);
            Vector framework= new Vector();
            Vector mode= new Vector();
            // 10 is the line feed character that ends each written line.
            int dov=10;
            boolean modifie=false;
            StringBuffer toSave = new StringBuffer();

            // true while inside a block comment spanning several lines
            boolean ignore_this=false;
            
            String line = bufRead.readLine();
            while (line != null) { 
                // The untouched line is what gets written back, so comments survive; only the
                // stripped copy is parsed.
                String trace = line;

                if (ignore_this) {
                    int pos=line.indexOf("*/");
                    if (pos!= -1) {
                        ignore_this=false;
                        line= (line.length()>(pos+2))? line.substring(pos+2):"";
                    }
                    else line="";
                }
                int eol= line.indexOf("//");
                int beol= line.indexOf("/*");
                // Removes one comment at a time, taking whichever marker comes first, and rescans
                // because each removal can expose another marker.
                while (eol >-1 || beol >-1) {
                    if (eol >-1 && (beol==-1 || eol < beol)) {
                        line= (eol > 0)? line.substring(0,eol):"";
                    }
                    else {
                        if (beol != -1) {
                            int bfol=line.indexOf("*/");
                            if (bfol < (beol+2)) {
                                ignore_this=true ;
                                line= (beol > 0)? line.substring(0,beol):"";
                            }
                            else {
                                // A comment closed on the same line is cut out, and the text on
                                // both sides of it is joined.
                                String linetrouve=  (beol > 0)? line.substring(0,beol):"";
                                String strg=  (bfol+2 < line.length())?line.substring(line.indexOf("*/")+2):"";
                                line= linetrouve + strg;
                            }
                        }
                    }
                    
                    eol= line.indexOf("//");
                    beol= line.indexOf("/*");
                }
                line=line.trim();

                String strg=line;
                
                int i=0;
                int j=0;
                int k=0;
                boolean linecopy ;
                linecopy=true;
                // 20 is the length of the prefix AddPrereqComponent("
                i=20;
                k=i;
                j=strg.length();
                while ( i < j && strg.charAt(i)!='"') {
                    while (i<j && strg.charAt(i)!='"') {
                        i=i+1;
                    }    
                }
                // The name must be non-empty and the line must begin with the prefix. Example: for
                // AddPrereqComponent("Sys",Public); the name Sys runs from index 20 to the quote
                // at 23. i then steps over the quote and comma to 25, and the mode Public runs up
                // to the closing parenthesis.
                if (i>k && strg.startsWith("AddPrereqComponent(\"")){
                    String trouve= strg.substring(k,i);
                    i=i+2;
                    k=i;
                    while (i<j && strg.charAt(i)!=')'){
                        i++;
                    }
                    if (i>k){
                        // Recognised lines are left out of toSave, because they are all rewritten
                        // together at the end of the file.
                        linecopy=false;
                        String modetrouve= strg.substring(k,i);
                        framework.addElement(trouve);
                        mode.addElement(modetrouve);
                    }
                }
                if(linecopy ) {
                    toSave.append(trace); 
                    toSave.append((char)dov);
                }
                
                line = bufRead.readLine();
            }
            


            // Runs backwards so that removeElementAt never shifts entries still to be visited. An
            // addition already present in the file is dropped after the file's mode is raised, if
            // the addition is stricter. Example: the file has Fw with Public and the addition is
            // Fw with Private, so the file's entry becomes Private and modifie is set.
            for ( int i=AddedFrameworks.size()-1; i>=0; i--) {
                String md =(String) AddedModes.elementAt(i);
                String fw =(String) AddedFrameworks.elementAt(i);
                // The framework cannot require itself.
                if ( fw.equals(currentFramework) ) {
                    AddedFrameworks.removeElementAt(i);
                    AddedModes.removeElementAt(i);
                    continue;
                }
                int j;
                if ((j=framework.indexOf(fw)) != -1 ) {
                    String ptr=(String) mode.elementAt(j);
                    if ( "Public".equals(ptr) ) {
                        if ( "Protected".equals(md) || "Private".equals(md)) {
                            mode.setElementAt(md,j);
                            modifie= true;
                        }
                    } 
                    else if ( "Protected".equals(ptr)) {
                        if ( "Private".equals(md)) {
                            mode.setElementAt(md,j);
                            modifie= true;
                        }
                    }
                    AddedFrameworks.removeElementAt(i);
                    AddedModes.removeElementAt(i);
    
                }
            }

            String StringToInsert= new String( "" );
        
            // Entries from the file are written in reverse of their order in the file, followed by
            // the remaining additions, also reversed.
            for (int i=framework.size()-1; i>=0;i--) {
                String ptr=(String) framework.elementAt(i);
                String ptr2=(String) mode.elementAt(i);
                StringToInsert+="AddPrereqComponent(\""+ptr+"\"," + ptr2 +");"+(char)dov; 
            }
            int s= AddedFrameworks.size();
            if ( s > 0 ) { 
                modifie = true;
            }

            for (int i=s-1; i>=0; i--) {
                String ptr= (String) AddedFrameworks.elementAt(i);
                String ptr2= (String) AddedModes.elementAt(i);
                StringToInsert+="AddPrereqComponent(\""+ptr+"\"," + ptr2 +");"+(char)dov; 
            }
            System.out.println("String to insert 2nd step:"+ StringToInsert); 

            // When no mode was raised and no addition is left, the file is not touched at all.
            if (modifie == true) {
                toSave.append(StringToInsert); 

                // A read-only file is not written. Its editor document receives the new text and
                // the file is opened in an editor, so the change is saved from there.
                if (idCard.isReadOnly() ) {
                    try {
                        FileEditorInput ifei = new FileEditorInput(idCard);
                        IDocumentProvider dp = DocumentProviderRegistry.getDefault ().getDocumentProvider (ifei);
                        dp.connect (ifei) ;  
                        IDocument document = dp.getDocument (ifei) ;
                        int lenght =document.getLength();
                        document.replace(0,lenght,toSave.toString());
                        IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), idCard);
                        dp.disconnect (ifei) ;
                    } catch (BadLocationException ex) {
                    }                                            
                }
                else {
                    // force is false, so a file out of sync with the file system makes setContents
                    // throw and the error dialog appears. No local history is kept, and the bytes
                    // use the platform default charset.
                    try {
                        idCard.setContents(
                                            new ByteArrayInputStream(toSave.toString().getBytes()), false,
                                            false, progressMonitor);
                    } catch (CoreException c) {
                        MessageDialog.openError(null,"Could not write in IdentityCard ",idCard.getProjectRelativePath().toOSString());
                    }
               }                                            
            }
            
            }
        catch (IOException ex)
            {
            MessageDialog.openError(null,"IdentityCard ",idCard.getProjectRelativePath().toOSString()+" cannot be found");
            }
        catch (CoreException c){
                MessageDialog.openError(null,"IdentityCard ",idCard.getProjectRelativePath().toOSString()+" cannot be found");
        }
    }

    /**
     * Reads the editor document, so unsaved edits are included.
     */
    BufferedReader getLastModifiedContents(IFile file) throws CoreException {
        FileEditorInput ifei = new FileEditorInput(file);
        IDocumentProvider dp = DocumentProviderRegistry.getDefault ().getDocumentProvider (ifei);
        dp.connect (ifei) ;       
        IDocument document = dp.getDocument (ifei) ;
        BufferedReader bufRead = new BufferedReader(new StringReader(document.get())) ;
        // document.get() has already copied the text, so the returned reader does not depend on
        // the connection that is closed here.
        dp.disconnect (ifei) ;
        return bufRead;
    }

}
