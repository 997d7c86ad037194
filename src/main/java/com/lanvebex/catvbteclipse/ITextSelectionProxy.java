/*
 * Answers RPC calls for a text selection. Invoke maps method numbers 1 to 45 to handlers and then
 * writes the int status. Every handler returns 0 and writes nothing, so each reply is the single
 * int 0, including the reply to an unmatched number. Only put_Text and GoToLine read from the
 * request, a CATString and an int, and neither value is kept.
 */
package com.lanvebex.catvbteclipse;

import com.lanvebex.RPC.CATRPCLocalProxy;
import com.lanvebex.RPC.CATRPCRemoteConnection;
import com.lanvebex.RPC.CATString;

/**
 * The class has no fields, so every instance behaves the same; ITextDocumentProxy.get_Selection
 * makes a new one per call.
 */
public class ITextSelectionProxy extends CATRPCLocalProxy {
	public void Invoke (int method,CATRPCRemoteConnection request)
	{
		// Stays 0 for any number outside 1 to 45, since there is no default case.
		int err = 0;
		switch(method) 
			{
				case 1: err=put_Text(request);break;
				case 2: err=get_Text(request);break;
				case 3: err=get_Application(request);break;
				case 4: err=get_CurrentLine(request);break;
				case 5: err=get_CurrentColumn(request);break;
				case 6: err=get_Parent(request);break;
				case 7: err=get_BottomLine(request);break;
				case 8: err=get_TopLine(request);break;
				case 9: err=Delete(request);break;
				case 10: err=SelectLine(request);break;
				case 11: err=Backspace(request);break;
				case 12: err=StartOfDocument(request);break;
				case 13: err=Copy(request);break;
				case 14: err=Cut(request);break;
				case 15: err=Paste(request);break;
				case 16: err=EndOfDocument(request);break;
				case 17: err=SelectAll(request);break;
				case 18: err=Tabify(request);break;
				case 19: err=Untabify(request);break;
				case 20: err=Indent(request);break;
				case 21: err=Unindent(request);break;
				case 22: err=CharLeft(request);break;
				case 23: err=CharRight(request);break;
				case 24: err=LineUp(request);break;
				case 25: err=LineDown(request);break;
				case 26: err=PageUp(request);break;
				case 27: err=PageDown(request);break;
				case 28: err=WordLeft(request);break;
				case 29: err=WordRight(request);break;
				case 30: err=EndOfLine(request);break;
				case 31: err=StartOfLine(request);break;
				case 32: err=SmartFormat(request);break;
				case 33: err=ChangeCase(request);break;
				case 34: err=DeleteWhitespace(request);break;
				case 35: err=Cancel(request);break;
				case 36: err=GoToLine(request);break;
				case 37: err=MoveTo(request);break;
				case 38: err=FindText(request);break;
				case 39: err=PreviousBookmark(request);break;
				case 40: err=NextBookmark(request);break;
				case 41: err=SetBookmark(request);break;
				case 42: err=ClearBookmark(request);break;
				case 43: err=NewLine(request);break;
				case 44: err=ReplaceText(request);break;
				case 45: err=DestructiveInsert(request);break;

			};
		request.Write(err);
	}	

	public int put_Text(CATRPCRemoteConnection request) {
		CATString text=new CATString();
		// The text read here is a local variable and is dropped when the method returns.
		request.Read(text);
		return(0);
	}

	/**
	 * Writes no string; the caller receives only the status.
	 */
	public int get_Text(CATRPCRemoteConnection request) {
		return(0);
	}

	public int get_Application(CATRPCRemoteConnection request) {
		return(0);
	}

	/**
	 * The position getters here and below send no number, only status 0.
	 */
	public int get_CurrentLine(CATRPCRemoteConnection request) {
		return(0);
	}
	public int get_CurrentColumn(CATRPCRemoteConnection request) {
		return(0);
	}
	public int get_Parent(CATRPCRemoteConnection request) {
		return(0);
	}
	public int get_BottomLine(CATRPCRemoteConnection request) {
		return(0);
	}
	public int get_TopLine(CATRPCRemoteConnection request) {
		return(0);
	}
	/**
	 * The editing commands from Delete to Unindent read no arguments and reply with status 0.
	 */
	public int Delete(CATRPCRemoteConnection request) {
	
		return(0);
	}
	public int SelectLine(CATRPCRemoteConnection request) {
	
		return(0);
	}
	public int Backspace(CATRPCRemoteConnection request) {
	
		return(0);
	}
	public int StartOfDocument(CATRPCRemoteConnection request) {
	
		return(0);
	}
	public int Copy(CATRPCRemoteConnection request) {
	
		return(0);
	}
	public int Cut(CATRPCRemoteConnection request) {
	
		return(0);
	}
	public int Paste(CATRPCRemoteConnection request) {
	
		return(0);
	}
	public int EndOfDocument(CATRPCRemoteConnection request) {
	
		return(0);
	}
	public int SelectAll(CATRPCRemoteConnection request) {
	
		return(0);
	}
	public int Tabify(CATRPCRemoteConnection request) {
	
		return(0);
	}
	public int Untabify(CATRPCRemoteConnection request) {
	
		return(0);
	}
	public int Indent(CATRPCRemoteConnection request) {
	
		return(0);
	}
	public int Unindent(CATRPCRemoteConnection request) {
	
		return(0);
	}
	/**
	 * The cursor movement commands from CharLeft to StartOfLine take no arguments and reply with
	 * status 0.
	 */
	public int CharLeft(CATRPCRemoteConnection request) {
	
		return(0);
	}
	public int CharRight(CATRPCRemoteConnection request) {
	
		return(0);
	}
	public int LineUp(CATRPCRemoteConnection request) {
	
		return(0);
	}
	public int LineDown(CATRPCRemoteConnection request) {
	
		return(0);
	}
	public int PageUp(CATRPCRemoteConnection request) {
	
		return(0);
	}
	public int PageDown(CATRPCRemoteConnection request) {
	
		return(0);
	}
	public int WordLeft(CATRPCRemoteConnection request) {
	
		return(0);
	}
	public int WordRight(CATRPCRemoteConnection request) {
	
		return(0);
	}
	public int EndOfLine(CATRPCRemoteConnection request) {
	
		return(0);
	}
	public int StartOfLine(CATRPCRemoteConnection request) {
	
		return(0);
	}
	/**
	 * SmartFormat, ChangeCase, DeleteWhitespace and Cancel each reply with status 0 only.
	 */
	public int SmartFormat(CATRPCRemoteConnection request) {
	
		return(0);
	}
	public int ChangeCase(CATRPCRemoteConnection request) {
	
		return(0);
	}
	public int DeleteWhitespace(CATRPCRemoteConnection request) {
	
		return(0);
	}
	public int Cancel(CATRPCRemoteConnection request) {
	
		return(0);
	}
	public int GoToLine(CATRPCRemoteConnection request) {
		
		// The line number is read into a local variable and not used further, so the reply is
		// status 0 whatever its value.
		int lineno=0;
		lineno=request.ReadInt();
		return(0);
	}
	/**
	 * MoveTo and FindText read nothing from the request and reply with status 0.
	 */
	public int MoveTo(CATRPCRemoteConnection request) {
	
		return(0);
	}
	public int FindText(CATRPCRemoteConnection request) {
	
		return(0);
	}
	/**
	 * The four bookmark commands likewise reply with status 0 and keep no bookmark state.
	 */
	public int PreviousBookmark(CATRPCRemoteConnection request) {
	
		return(0);
	}
	public int NextBookmark(CATRPCRemoteConnection request) {
	
		return(0);
	}
	public int SetBookmark(CATRPCRemoteConnection request) {
	
		return(0);
	}
	public int ClearBookmark(CATRPCRemoteConnection request) {
	
		return(0);
	}
	/**
	 * NewLine, ReplaceText and DestructiveInsert, the last three method numbers, also reply with
	 * status 0 only.
	 */
	public int NewLine(CATRPCRemoteConnection request) {
	
		return(0);
	}
	public int ReplaceText(CATRPCRemoteConnection request) {
	
		return(0);
	}
	public int DestructiveInsert(CATRPCRemoteConnection request) {
	
		return(0);
	}

}
