/*
 * Answers RPC calls for a document collection. Invoke picks a handler by method number. The
 * handler reads its arguments from the request and writes its results to it. Invoke then writes
 * the handler's int status. Unmatched method numbers leave the status at 0.
 */
package com.lanvebex.catvbteclipse;

import com.lanvebex.RPC.CATRPCLocalProxy;
import com.lanvebex.RPC.CATRPCRemoteConnection;
import com.lanvebex.RPC.CATString;

import org.eclipse.ui.IWorkbenchPage;

public class IDocumentsProxy extends CATRPCLocalProxy
{
	private IWorkbenchPage[] OpenPages=null;
	public IDocumentsProxy(IWorkbenchPage pages[])
	{
		OpenPages=pages;
	}
	public IDocumentsProxy()
	{
		OpenPages=null;
	}

		/**
		 * Handler output always goes on the wire before the status, so the caller reads the
		 * results first and the status last.
		 */
		public void Invoke(int method, CATRPCRemoteConnection request)
{
	int err=0;

	switch (method)
	{
		case 1: err=get_Count(request);break;
		case 2: err=get_Application(request);break;
		case 3: err=get_Parent(request);break;
		case 4: err=get_NewEnum(request);break;
       	case 5: err=Item(request);break;
		case 6: err=SaveAll(request);break;
		case 7: err=CloseAll(request);break;
		case 8: err=Add(request);break;
		case 9: System.out.println("Will call open");err=Open(request);break;

	};

	request.Write(err);

};


		/**
		 * Always reports a count of 0.
		 */
		public int get_Count(CATRPCRemoteConnection request)
	{
		int count=0;
		request.Write(count);
		return 0;
	};


		public int get_Application(CATRPCRemoteConnection request)
	{
		return 0;
	};

		public int get_Parent(CATRPCRemoteConnection request)
	{
		return 0;
	};

		/**
		 * Writes 0 in place of an enumerator and answers with status -1.
		 */
		public int get_NewEnum(CATRPCRemoteConnection request)
	{
		request.Write(0);
		return -1;
	};

		public int Item(CATRPCRemoteConnection request)
	{
		return 0;
	};

		/**
		 * Reads one int argument and replies with status 0 only.
		 */
		public int SaveAll(CATRPCRemoteConnection request)
	{
		// the save flag is consumed from the stream but not used
		if (request.ReadInt()==1) ;
		return 0;

	};

		public int CloseAll(CATRPCRemoteConnection request)
	{

		boolean saveall=false;
		// Only the value 1 sets saveall; any other int leaves it false.
		saveall = request.ReadInt() == 1;
		return 0;
	};


		public int Add(CATRPCRemoteConnection request)
	{
		// Reads the file name string first and then the int document type, in that order. It
		// writes a 0 and returns status 0.
		CATString filename= new CATString();
		request.Read(filename);
		int doctype=request.ReadInt();
		request.Write(0);

		return 0;
	};

		public int Open(CATRPCRemoteConnection request)
	{
		return 0;
	};

}
