/*
 * Serves one workspace file as an RPC text document. Invoke maps method numbers 1 to 29 to
 * handlers, which write any results into the request before Invoke writes the int status. Name and
 * full path come from the wrapped IFile. get_Application and get_Selection each answer with a
 * newly created proxy object. The remaining handlers read nothing and write nothing, so their
 * reply is status 0 alone, as it is for any unmatched method number.
 */
package com.lanvebex.catvbteclipse;

import com.lanvebex.RPC.CATRPCLocalProxy;
import com.lanvebex.RPC.CATRPCRemoteConnection;
import com.lanvebex.RPC.CATString;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;

public class ITextDocumentProxy extends CATRPCLocalProxy {

	/**
	 * Null from the no-arg constructor; get_Name and get_FullName then reply with an empty string
	 * and -1.
	 */
	protected IFile eclipsefile= null;

	public ITextDocumentProxy(IFile afile) {
		eclipsefile	= afile;
		if (eclipsefile!=null) System.out.println("Creating text document proxy with name:"+eclipsefile.getName());
		else System.out.println("Creating text document proxy without source file");
	}
	public ITextDocumentProxy() {
		eclipsefile	= null;
	}


	public void Invoke (int method,CATRPCRemoteConnection request)
	{
		int err = 0;
		// There is no default case, so a number outside 1 to 29 still sends status 0.
		switch(method) 
			{
				case 1: err=get_Name(request);break;
				case 2: err=get_FullName(request);break;
				case 3: err=get_Application(request);break;
				case 4: err=get_Parent(request);break;
				case 5: err=get_Path(request);break;
				case 6: err=get_Saved(request);break;
				case 7: err=get_ActiveWindow(request);break;
				case 8: err=get_ReadOnly(request);break;
				case 9: err=put_ReadOnly(request);break;
				case 10: err=get_Type(request);break;
				case 11: err=get_Windows(request);break;
				case 12: err=put_Active(request);break;
				case 13: err=get_Active(request);break;
				case 14: err=NewWindow(request);break;
				case 15: err=Save(request);break;
				case 16: err=Undo(request);break;
				case 17: err=Redo(request);break;
				case 18: err=PrintOut(request);break;
				case 19: err=Close(request);break;
				case 20: err=get_Selection(request);break;
				case 21: err=put_IndentSize(request);break;
				case 22: err=get_IndentSize(request);break;
				case 23: err=put_TabSize(request);break;
				case 24: err=get_TabSize(request);break;
				case 25: err=put_Language(request);break;
				case 26: err=get_Language(request);break;
				case 27: err=ReplaceText(request);break;
				case 28: err=ClearBookmarks(request);break;
				case 29: err=MarkText(request);break;

			};
		request.Write(err);
	}
	public int get_Name(CATRPCRemoteConnection request) 
	{
		if (eclipsefile==null)
		{
			request.Write(new CATString(""));
			return(-1);
		}	
		else
		{
			// getName gives only the last path segment, such as main.c, not its folders.
			String filename=eclipsefile.getName();
			CATString astr=new CATString(filename);
			request.Write(astr);
			return(0);
		}	
	}
	public int get_FullName(CATRPCRemoteConnection request )
	{
		if (eclipsefile==null)
		{
			request.Write(new CATString(""));
			return(-1);
		}
		else
		{
			// A file with no local location gives an empty string and -1.
			IPath location =eclipsefile.getLocation();
			if (location == null)
			{
				request.Write(new CATString(""));
				return(-1);
			}
			String fi=(location.toString());
			fi=fi.replace('/', '\\');
			request.Write(new CATString(fi));
			return(0);
		}
	}

	public int get_Application(CATRPCRemoteConnection request) {
		// A new IApplicationProxy is made per call, so repeated calls send distinct objects.
		IApplicationProxy aref=new IApplicationProxy();
		request.Write(aref);
		return(0);
	}

	/**
	 * Writes no reference, so the caller gets only status 0.
	 */
	public int get_Parent(CATRPCRemoteConnection request) {
		return(0);
	}

	/**
	 * From here through Close, each handler replies with status 0 only and sends no value.
	 */
	public int get_Path(CATRPCRemoteConnection request) {
	
		return(0);
	}

	public int get_Saved(CATRPCRemoteConnection request) {
	
		return(0);
	}
	
	public int get_ActiveWindow(CATRPCRemoteConnection request) {
	
		return(0);
	}
	
	public int get_ReadOnly(CATRPCRemoteConnection request) {
	
		return(0);
	}
	public int put_ReadOnly(CATRPCRemoteConnection request) {
	
		return(0);
	}

	public int get_Type(CATRPCRemoteConnection request) {
	
		return(0);
	}
	public int get_Windows(CATRPCRemoteConnection request) {
	
		return(0);
	}
	public int put_Active(CATRPCRemoteConnection request) {
	
		return(0);
	}
	public int get_Active(CATRPCRemoteConnection request) {
	
		return(0);
	}
	public int NewWindow(CATRPCRemoteConnection request) {
	
		return(0);
	}
	public int Save(CATRPCRemoteConnection request) {
	
		return(0);
	}
	public int Undo(CATRPCRemoteConnection request) {
	
		return(0);
	}
	public int Redo(CATRPCRemoteConnection request) {
	
		return(0);
	}
	public int PrintOut(CATRPCRemoteConnection request) {
	
		return(0);
	}
	public int Close(CATRPCRemoteConnection request) {
	
		return(0);
	}
	public int get_Selection(CATRPCRemoteConnection request) {
		// Each call creates a fresh ITextSelectionProxy. That class has no fields, so it carries
		// no link to this document.
		request.Write(new ITextSelectionProxy());
		return(0);
	}
	/**
	 * The indent, tab size and language getters and setters all reply with status 0 only.
	 */
	public int put_IndentSize(CATRPCRemoteConnection request) {
	
		return(0);
	}
	public int get_IndentSize(CATRPCRemoteConnection request) {
	
		return(0);
	}
	public int put_TabSize(CATRPCRemoteConnection request) {
	
		return(0);
	}
	public int get_TabSize(CATRPCRemoteConnection request) {
	
		return(0);
	}
	public int put_Language(CATRPCRemoteConnection request) {
	
		return(0);
	}
	public int get_Language(CATRPCRemoteConnection request) {
	
		return(0);
	}
	/**
	 * ReplaceText, ClearBookmarks and MarkText likewise read nothing and reply with status 0.
	 */
	public int ReplaceText(CATRPCRemoteConnection request) {
	
		return(0);
	}
	public int ClearBookmarks(CATRPCRemoteConnection request) {
	
		return(0);
	}
	
	public int MarkText(CATRPCRemoteConnection request) {
	
		return(0);
	}
	
}
