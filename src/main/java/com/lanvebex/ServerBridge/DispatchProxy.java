/*
 * Argument-only proxy with no remote methods of its own; CATIAAddin.Event writes one to the
 * connection, and its factory name is always empty.
 */
package com.lanvebex.ServerBridge;

import com.lanvebex.RPC.CATRPCRemoteConnection;
import com.lanvebex.RPC.CATRPCRemoteProxy;

/**
 * Proxy class for Dispatch
 */
public class DispatchProxy extends CATRPCRemoteProxy 
{
  public DispatchProxy( CATRPCRemoteConnection AConnection, int AnId)
  {
    super( AConnection, AnId);
  }
  public DispatchProxy()
  {
  }
  
  protected String GetRemoteProxyFactoryName()
  {
	  return(new String(""));
  }
}
