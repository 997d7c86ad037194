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
 * Cette classe permet de gerer l'obtention d'une licence via le licence manager
 * <br><b>Role:</b> Le Licence Manager doit etre soigneusement place sous une
 * forme SingleTon car elle doit etre instanciee une seulle fois par session Java.
 */
public class CATVBTLicenceManager
{
    private CATICAALicenseManager _licenceManager = null; // licence manager Java 
    private IApplicationProxy _application = null; // proxy de l'application
    /**
     * Shared by getDefault and isAlive; set by the constructor whether or not the server started,
     * so a failed start still counts as the single instance.
     */
    private static CATVBTLicenceManager _CATVBTLicenceManager = null; // instance singleton


    /**
     * constructeur de la classe
     */
    public CATVBTLicenceManager()
    {
        try
        {
            // Must run before CATICAALicenseManager is built, because the bridge root comes from
            // the server installation path.
            CATRPCPseudoCom.setComRoot(CATVBTPluginUtilities.getServerInstallationPath().getFile()); // pour utilisation bridge dans racine de fonction de CNEXT
            _licenceManager = new CATICAALicenseManager();
            // A return of -1 leaves _licenceManager null, which getLicenceInServer and
            // ReleaseLicence read as "no server".
            if (_licenceManager.CreateInstance() == -1)
            {
                System.out.println("CATVBTLicenceManager: Initialization Of Server failed");
                _licenceManager = null;
                // Construction d'un objet Status
                String msg = CATVBTMsg.get("CAAServerError.InitFail");
                IStatus status = new Status(IStatus.ERROR, "CAAV5Plugin", 1, msg, null);
                // Ouverture du message derreur
                ErrorDialog dialog = new ErrorDialog(null, CATVBTMsg.get("CAAServerError.title"), msg, status, IStatus.ERROR);
                // Opens a modal error dialog with no parent shell, so construction can block on
                // user input.
                dialog.open();
            } else
            {
                // Only fetched when the server started; _application stays null otherwise and
                // getLicenceInServer then refuses every request.
                _application = CAAProjectsPlugin.getDefault().getApplicationProxy();
            }
            // Set after either branch, so getDefault never retries a failed start in this session.
            _CATVBTLicenceManager = this; // G?rance de l'instance du SingleTon
        } catch (CoreException CoreExcep)
        {
            // A CoreException from the installation path lookup skips the singleton assignment, so
            // the next getDefault call builds a new instance.
            System.out.println(CoreExcep.toString());
        }
    }


    /**
     * methode chargee de recup une licence serveur en demandant au licence manager Java
     * @param ClientLicence correspond a la licence client souhaitee
     * @return  0 la licence client est bien obtenue
     *      1 si Erreur lors de l'obtention d'une licence
     * @exception  CoreException en cas de pblm dans la recup de la licence
     */
    public int getLicenceInServer(String ClientLicence) throws CoreException
    {
        // Result code: 0 when the licence is granted, 1 on any failure.
        int jk;

        StringBuffer buf;
        Integer licType;
        Integer one;
        IStatus status;
        String msg;
        ErrorDialog dialog;

        // Both the manager and the application proxy are required; either one null means
        // construction failed.
        if ((_licenceManager != null) && (_application != null)) // logique : si pas de _licenceManager il y a eu une erreur dans le constructeur
        {
            // Only the "WAC" and "DMC" products are handled; any other name, including null,
            // reports a failure.
            if ("WAC".equals(ClientLicence) || "DMC".equals(ClientLicence))
            {
                boolean wac = "WAC".equals(ClientLicence);
                // Licence type 4 (WAC) or 3 (DMC) with quantity 1 is the request sent.
                licType = new Integer(wac ? 4 : 3);
                one = new Integer(1);
                System.out.println("Try to work with " + ClientLicence + " product");
                // Any non-zero return from RequestLicense is treated as a refusal.
                if (_licenceManager.RequestLicense(_application.GetPseudoProcessId(), _application, licType, one) != 0)
                {
                    System.out.println("Initialisation of Licence failed");
                    // Construction d'un objet Status
                    msg = CATVBTMsg.get("CAAServerError.InitFail");
                    status = new Status(IStatus.ERROR, "CAAV5Plugin", 1, msg, null);
                    // Ouverture du message derreur
                    dialog = new ErrorDialog(null, CATVBTMsg.get("CAAServerError.title"),
                                             CATVBTMsg.get(wac ? "CAAServerError.NoWACLicense" : "CAAServerError.NoDMCLicense"),
                                             status, IStatus.ERROR);
                    dialog.open();
                    jk = 1;
                    System.out.println(ClientLicence + " Licence KO");
                } else
                {
                    System.out.println(ClientLicence + " Licence OK");
                    jk = 0;
                }
            } else
            {
                // Unknown product names end here, with the same dialog as a refused WAC licence.
                System.out.println("Initialisation of Licence failed");
                // Construction d'un objet Status
                msg = CATVBTMsg.get("CAAServerError.InitFail");
                status = new Status(IStatus.ERROR, "CAAV5Plugin", 1, msg, null);
                // Ouverture du message derreur
                dialog = new ErrorDialog(null, CATVBTMsg.get("CAAServerError.title"),
                                         CATVBTMsg.get("CAAServerError.NoWACLicense"),
                                         status, IStatus.ERROR);
                dialog.open();
                jk = 1;
            }
        } else
        {
            // Reached when the server is unavailable; the log line wrongly names the product as
            // unknown.
            buf = new StringBuffer();
            buf.append("Unknow PRODUCT + :");
            buf.append(ClientLicence);
            System.out.println(buf.toString());
            jk = 1;
            // Construction d'un objet Status
            msg = CATVBTMsg.get("CAAServerError.InitFail");
            status = new Status(IStatus.ERROR, "CAAV5Plugin", 1, msg, null);
            // Ouverture du message derreur
            dialog = new ErrorDialog(null, CATVBTMsg.get("CAAServerError.title"),
                                     CATVBTMsg.get("CAAServerError.UnknowPRODUCT"),
                                     status, IStatus.ERROR);
            dialog.open();

        }
        return jk;
    }


    /**
     * methode chargee de liberer la licence serveur
     */
    public void ReleaseLicence()
    {
        // With no manager, there is nothing to release and the call does nothing.
        if (_licenceManager != null)
        {
            // on libere la licence
            _licenceManager.DestroyInstance();
        }
    }


    /**
     * methode chargee de renvoyer une instance de CATVBTLicenceManager si il n'y a pas encore une
     * instance. Instance unique SingleTon
     * @return  L'instance SingleTon de CATVBTLicenceManager
     */
    public static CATVBTLicenceManager getDefault()
    {
        // Not synchronized; concurrent first calls could build two instances.
        if (_CATVBTLicenceManager == null)
        {
            _CATVBTLicenceManager = new CATVBTLicenceManager();
        }
        return _CATVBTLicenceManager;
    }


    public int isAlive()
    {
        // The mode check only runs when no singleton is stored; with a live singleton the result
        // is always 1.
        if (_CATVBTLicenceManager == null)
        {
            // modes 0 et 1 : le serveur repond encore
            int jk = _licenceManager.GetMode();
            // Modes 0 and 1 count as alive and return 0; any other mode clears the singleton and
            // returns 1.
            if ((jk == 0) || (jk == 1))
                return 0;
            _CATVBTLicenceManager = null;
            return 1;
        }
        return 1;
    }
}
