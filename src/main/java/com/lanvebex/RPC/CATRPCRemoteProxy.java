package com.lanvebex.RPC;

import java.io.IOException;

/**
 * Object of the other side, called through its id: SendMethod, the arguments, the reply read with
 * the connection, then ResumeRead.
 */
public abstract class CATRPCRemoteProxy
{
	protected CATRPCRemoteConnection connection = null;
	/**
	 * -1 while unbound. It is package-private so that the connection's Read can bind it.
	 */
	int ObjectId = -1;

	public CATRPCRemoteProxy()
	{
	}

	public CATRPCRemoteProxy(CATRPCRemoteConnection connection, int objectId)
	{
		this.connection = connection;
		ObjectId = objectId;
	}

	protected abstract String GetRemoteProxyFactoryName();

	/**
	 * Must be followed by writing the arguments, reading the reply, and calling ResumeRead.
	 */
	protected void SendMethod(int methodIndex)
	{
		connection.Call(ObjectId, methodIndex);
	}

	/**
	 * Connects to the toolkit and asks its factory object (id 0, method 1) for an instance of the
	 * factory GetRemoteProxyFactoryName names. Returns -1 when that fails.
	 */
	public int CreateInstance()
	{
		try
		{
			// Each instance gets its own connection.
			connection = CATRPCPseudoCom.Connect();
		}
		catch (IOException e)
		{
			new CATRPCTrace("CreateInstance failed: " + e.getMessage());
			connection = null;
			return -1;
		}
		try
		{
			connection.Call(0, 1);
			connection.Write(new CATString(GetRemoteProxyFactoryName()));
			// The factory's reply is a reference first and then an int status, and both must be
			// read in that order.
			connection.Read(this);
			int rc = connection.ReadInt();
			connection.ResumeRead();
			// Success needs both a status of 0 and a bound reference.
			if (rc == 0 && ObjectId >= 0)
				return 0;
		}
		catch (RuntimeException e)
		{
			new CATRPCTrace("CreateInstance failed: " + e.getMessage());
		}
		// On failure the connection is closed and dropped, leaving the proxy unbound.
		connection.Close();
		connection = null;
		return -1;
	}

	/**
	 * Releases the remote object (method 0) and closes the connection.
	 */
	public int DestroyInstance()
	{
		// Only valid after CreateInstance returned 0; otherwise connection is null.
		SendMethod(0);
		int rc = connection.ReadInt();
		connection.ResumeRead();
		connection.Close();
		return rc;
	}
}
