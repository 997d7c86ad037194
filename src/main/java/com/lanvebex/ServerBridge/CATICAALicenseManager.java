/*
 * Proxy for a remote license manager, bound to the factory named by GetRemoteProxyFactoryName. Its
 * three calls use method indexes 1 to 3; each writes its arguments in the order given, reads a
 * single int result and calls ResumeRead before returning it.
 */
package com.lanvebex.ServerBridge;

import com.lanvebex.RPC.CATRPCRemoteConnection;
import com.lanvebex.RPC.CATRPCRemoteProxy;
import com.lanvebex.catvbteclipse.IApplicationProxy;

public class CATICAALicenseManager extends CATRPCRemoteProxy
{
  public CATICAALicenseManager( CATRPCRemoteConnection AConnection, int AnId)
  {
    super( AConnection, AnId);
  }
  public CATICAALicenseManager()
  {
  }
  
  protected String GetRemoteProxyFactoryName()
  {
    return(new String("CATLicenseManagerProxyFactory"));
  }

  public int RequestLicense (Integer iPid, IApplicationProxy iAppli, Integer iClientId, Integer iFunctionBF)
  {
    int   ALong_NativeValue;

    this.SendMethod(1);
    connection.Write (iPid);
    connection.Write (iAppli);
    connection.Write (iClientId);
    connection.Write (iFunctionBF);

    ALong_NativeValue=connection.ReadInt();
	
	  connection.ResumeRead();
	
	  return ALong_NativeValue;
  }
  public int InitializeServer(Integer iPid, Integer iEclipseVersion, Integer iAddInBF)
  {
	  int  ALong_NativeValue;
	
	  // The pid, then the Eclipse version, then the add-in value are written to the connection in
	  // that order.
	  this.SendMethod(2);
	  connection.Write (iPid);
	  connection.Write (iEclipseVersion);
	  connection.Write (iAddInBF);

		  
	  ALong_NativeValue=connection.ReadInt();
			
	  connection.ResumeRead();
			
	  return ALong_NativeValue;
  }
  public int GetMode( )
  {
	  int  ALong_NativeValue;
	
	  // No arguments are sent: the reply int is read right after the method index.
	  this.SendMethod(3);
				  
	  ALong_NativeValue=connection.ReadInt();
				
	  connection.ResumeRead();
				
	  return ALong_NativeValue;
  }

}
