package com.lanvebex.RPC;

/**
 * Object of this side that the other side calls. A connection gives it an id the first time it is
 * written; the other side's calls to that id come to Invoke, whose handler reads the arguments and
 * writes the reply, its int status last.
 */
public abstract class CATRPCLocalProxy
{
	public CATRPCLocalProxy()
	{
	}

	/**
	 * Never called for method 0. Serve answers the release itself.
	 */
	public abstract void Invoke(int method, CATRPCRemoteConnection request);
}
