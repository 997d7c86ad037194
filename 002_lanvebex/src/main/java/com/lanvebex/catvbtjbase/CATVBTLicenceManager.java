package com.lanvebex.catvbtjbase;

import com.lanvebex.RPC.CATRPCPseudoCom;
import com.lanvebex.ServerBridge.CATICAALicenseManager;
import com.lanvebex.catvbteclipse.CAAProjectsPlugin;
import com.lanvebex.catvbteclipse.IApplicationProxy;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;

/**
 * Wraps the license server connection and asks it for product licenses; one instance is shared
 * through getDefault.
 */
public class CATVBTLicenceManager {
	private CATICAALicenseManager _licenceManager = null;
	private IApplicationProxy _application = null;
	private static CATVBTLicenceManager _CATVBTLicenceManager = null;

	/**
	 * On server start failure the manager is cleared and an error dialog is shown, but the
	 * instance is still kept as the default.
	 */
	public CATVBTLicenceManager ()
	{
		try
		{
			CATRPCPseudoCom.setComRoot(CATVBTPluginUtilities.getServerInstallationPath().getFile());
			_licenceManager = new CATICAALicenseManager();

			// -1 means the server failed to start; other values are taken as success.
			int retCode = _licenceManager.CreateInstance();

			if (retCode == -1) // server initialization failed
			{
				System.out.println("CATVBTLicenceManager: Initialization Of Server failed");
				_licenceManager = null;

				IStatus st = new Status(IStatus.ERROR,
		                				"CAAV5Plugin",
		                				1,
		                				CATVBTMsg.get("CAAServerError.InitFail"),null);

				ErrorDialog ed = new ErrorDialog(null, CATVBTMsg.get("CAAServerError.title") , CATVBTMsg.get("CAAServerError.InitFail"),st,IStatus.ERROR);
				ed.open();
			}
			else
			{
				_application = CAAProjectsPlugin.getDefault().getApplicationProxy();
			}
			// Not reached when a CoreException is thrown, so getDefault builds a new instance on
			// the next call.
			_CATVBTLicenceManager = this;
		}
		catch (CoreException e)
		{
			System.out.println(e.toString());
		}
	}

	/**
	 * Returns 0 when the license is granted and 1 in every other case, including an uninitialized
	 * server or an unknown product.
	 */
	public int getLicenceInServer (String product) throws CoreException {
		
		Integer productCode = null;
		Integer numberOfLicenses = null;

		if ((_licenceManager == null)||(_application == null))
		{
            System.out.println("Unknow PRODUCT + :"+product);
			IStatus st = new Status(IStatus.ERROR,
    				"CAAV5Plugin",
    				1,
    				CATVBTMsg.get("CAAServerError.InitFail"),null);

			ErrorDialog ed = new ErrorDialog(null, CATVBTMsg.get("CAAServerError.title") , CATVBTMsg.get("CAAServerError.UnknowPRODUCT"),st,IStatus.ERROR);
			ed.open();
            return 1;
		}

		// WAC asks for product code 4 and DMC for code 3, one license each; any return code other
		// than 0 is a refusal.
		if ("WAC".equals(product)) {

			productCode = new Integer(4); // WAC
			numberOfLicenses = new Integer (1);

				System.out.println ("Try to work with " + product + " product");
                int returnCode = _licenceManager.RequestLicense(_application.GetPseudoProcessId(),_application ,productCode,numberOfLicenses);

                if (returnCode != 0)
                {
        			System.out.println("Initialisation of Licence failed");
        			IStatus st = new Status(IStatus.ERROR,
                        				"CAAV5Plugin",
                        				1,
                        				CATVBTMsg.get("CAAServerError.InitFail"),null);

        			ErrorDialog ed = new ErrorDialog(null, CATVBTMsg.get("CAAServerError.title") , CATVBTMsg.get("CAAServerError.NoWACLicense"),st,IStatus.ERROR);
        			ed.open();
        			System.out.println(product+" Licence KO");
        			return 1;
                }
                else
                {
                	System.out.println(product+" Licence OK");
                	return 0;
                }
		}else{

			 if ("DMC".equals(product)) {

					productCode = new Integer(3); // DMC
					numberOfLicenses = new Integer (1);

						System.out.println ("Try to work with " + product + " product");
		                int returnCode = _licenceManager.RequestLicense(_application.GetPseudoProcessId(),_application ,productCode,numberOfLicenses);

		                if (returnCode != 0)
		                {
		        			System.out.println("Initialisation of Licence failed");
		        			IStatus st = new Status(IStatus.ERROR,
		                        				"CAAV5Plugin",
		                        				1,
		                        				CATVBTMsg.get("CAAServerError.InitFail"),null);

		        			ErrorDialog ed = new ErrorDialog(null, CATVBTMsg.get("CAAServerError.title") , CATVBTMsg.get("CAAServerError.NoDMCLicense"),st,IStatus.ERROR);
		        			ed.open();
		        			System.out.println(product+" Licence KO");
		        			return 1;
		                }
		                else
		                {
		                	System.out.println(product+" Licence OK");
		                	return 0;
		                }
	             }else{
	            	 System.out.println("Initialisation of Licence failed");
	            	 IStatus st = new Status(IStatus.ERROR,
	                		 				"CAAV5Plugin",
                        				 1,
                        				 CATVBTMsg.get("CAAServerError.InitFail"),null);

	            	 ErrorDialog ed = new ErrorDialog(null, CATVBTMsg.get("CAAServerError.title") , CATVBTMsg.get("CAAServerError.NoWACLicense"),st,IStatus.ERROR);
	            	 ed.open();
	            	 return 1;
	             }
		}
	}

	public void ReleaseLicence ()
	{
		if (_licenceManager != null)
		{
			_licenceManager.DestroyInstance();
		}
	}
	/**
	 * Lazily creates the shared instance; this is not synchronized, so calls from more than one
	 * thread could build two.
	 */
	public static CATVBTLicenceManager getDefault() {
		if (_CATVBTLicenceManager == null){
			_CATVBTLicenceManager = new CATVBTLicenceManager();
		}
		return _CATVBTLicenceManager;
	}
	
	/**
	 * Queries the server only when no shared instance is set; GetMode returning 0 or 1 gives 0,
	 * and anything else gives 1.
	 */
	public int isAlive() {
		if (_CATVBTLicenceManager == null){		
			int retCode = _licenceManager.GetMode();
			
			if((retCode == 0) || (retCode == 1))
				return 0;
			else{
				_CATVBTLicenceManager = null;
				return 1;
			}			
		}		
		else
			return 1;
	}
}
