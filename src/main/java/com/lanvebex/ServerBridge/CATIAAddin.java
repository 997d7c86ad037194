/*
 * Client-side proxy for a remote addin: each RPC method sends its method index, writes its
 * arguments in order on the shared connection, reads one int reply, and calls ResumeRead before
 * returning that reply. The String constructor picks which remote factory the proxy names, while
 * the connection constructor wraps an existing remote object. The application proxy and window
 * number are only kept locally, so that CAACommandRunnable can pass them back into ExecuteCommand.
 */
package com.lanvebex.ServerBridge;

import com.lanvebex.RPC.CATRPCRemoteConnection;
import com.lanvebex.RPC.CATRPCRemoteProxy;
import com.lanvebex.RPC.CATString;
import com.lanvebex.catvbteclipse.IApplicationProxy;

public class CATIAAddin extends CATRPCRemoteProxy
{
  /**
   * Set only by the String constructor; it selects the factory name returned below.
   */
  private String _Type;
  private IApplicationProxy _Appli;
  private int _EclipseWindow;
  
  public CATIAAddin( CATRPCRemoteConnection AConnection, int AnId)
  {
    super( AConnection, AnId);
  }
  public CATIAAddin( String Type)
  {
	  _Type=Type;
  }
  
  protected String GetRemoteProxyFactoryName()
  {
 	  // Matching is case-sensitive, so "Enovia" and "ENOVIA" are both listed and give the same
 	  // factory; any unlisted type yields an empty name.
 	  if(_Type.equals("Mkmk"))
 		  return(new String("CATIAMkmkAddinProxyFactory"));
 	  if(_Type.equals("Adele"))
 		  return(new String("CATIAAdeleAddinProxyFactory"));
 	  if(_Type.equals("CodeGenerator"))
 		  return(new String("CATIACodeGeneratorAddinProxyFactory"));
 	  if(_Type.equals("Enovia"))
 		  return(new String("CATIAEnoviaAddinProxyFactory")) ;
 	  if(_Type.equals("WACAddin"))
		  return(new String("CATIAWACAddinProxyFactory")) ;
 	  if(_Type.equals("ENOVIA"))
		  return(new String("CATIAEnoviaAddinProxyFactory")) ;
 	  
    return(new String(""));
  }

  
  public int SetApplicationProcess(Integer iProcessId)
  {
    int   ALong_NativeValue;

    this.SendMethod(1);
    connection.Write(iProcessId);
    ALong_NativeValue = connection.ReadInt();

    connection.ResumeRead();
    return ALong_NativeValue;
  }


  public int ExecuteCommand(CATString iCmdLine, IApplicationProxy iAppli, Integer window)
  {
    int   ALong_NativeValue;

    this.SendMethod(2);
    connection.Write(iCmdLine);
    connection.Write(iAppli);
    connection.Write(window);
    ALong_NativeValue = connection.ReadInt();
    connection.ResumeRead();

    return ALong_NativeValue;
  }

  public int Event(CATString iEventLabel, IApplicationProxy iApplication, DispatchProxy iOneEventInterface, int iAsynchro)
  {
    int   ALong_NativeValue;
    // The label is printed before anything is sent, and its string field is read here, so
    // iEventLabel must not be null.
    System.out.println("Event sent:"+iEventLabel.string);
    this.SendMethod(3);
    connection.Write(iEventLabel);
    connection.Write(iApplication);
    connection.Write(iOneEventInterface);
    connection.Write(iAsynchro);

    ALong_NativeValue = connection.ReadInt();
    connection.ResumeRead();

    return ALong_NativeValue;
  }
  
  public void  SetApplication(IApplicationProxy iApp){
	  _Appli=iApp;
  }
  
  public IApplicationProxy GetApplication(){
	  return _Appli;
  }
  
  public void SetEclipseWindow(int iWindow){
	  _EclipseWindow=iWindow;
  }
  
  public int GetEclipseWindow(){
	  return _EclipseWindow;
  }
}
