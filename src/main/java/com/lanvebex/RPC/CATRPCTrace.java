package com.lanvebex.RPC;

/**
 * Trace line of the RPC layer, printed when it is built.
 */
public class CATRPCTrace
{
	public CATRPCTrace(String message)
	{
		// The message is printed as the object is built, so callers create one per message and
		// drop it.
		System.out.println("CATRPC: " + message);
	}
}
