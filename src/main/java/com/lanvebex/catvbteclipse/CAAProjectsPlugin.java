package com.lanvebex.catvbteclipse;

import com.lanvebex.RPC.CATRPCPseudoCom;
import com.lanvebex.catvbtjbase.CATVBTMsg;
import com.lanvebex.catvbtjbase.CATVBTPluginUtilities;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */

public class CAAProjectsPlugin extends AbstractUIPlugin
{
	private String ServerInstallationPath =null;
	private IApplicationProxy       Application;
	public CAAView ActiveView =null;
	
	//The shared instance.
	private static CAAProjectsPlugin plugin;
	//Resource bundle.
	private ResourceBundle resourceBundle;
	
	/**
	 * The constructor.
	 */
	public CAAProjectsPlugin() 
	{
		super();
		// The shared instance is set in the constructor, so getDefault returns null before the
		// plugin is constructed.
		plugin = this; 
       CATVBTMsg.addNLSFile("CATVBTEclipsePlugin");

		try 
		{
			resourceBundle= ResourceBundle.getBundle("com.lanvebex.EclipsePlugin.EclipsePluginResources");
		} 
		catch (MissingResourceException x) 
		{
			// A missing bundle leaves resourceBundle null. getResourceString then returns the key
			// itself.
			resourceBundle = null;
		}
		new CAAViews();
	}

	/**
	 * Returns the shared instance.
	 */
	public static CAAProjectsPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the workspace instance.
	 */
	public static IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}

	/**
	 * Returns the string from the plugin's resource bundle,
	 * or 'key' if not found.
	 */
	public static String getResourceString(String key)
	{
		// Every failure falls back to the key. For example, an unknown key "X" returns "X".
		ResourceBundle bundle = CAAProjectsPlugin.getDefault().getResourceBundle();
		if (bundle == null)
			return key;
		try 
		{
			return bundle.getString(key);
		} catch (MissingResourceException e) 
		{
		    return key;
		}
	}

	/**
	 * Returns the plugin's resource bundle,
	 */
	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}

   /**
    * super.start must run first. The RPC socket root is set before the application proxy is
    * created, which may use it.
    */
   public void start(BundleContext context) throws Exception
   {		
   	
	  super.start(context);
	  
	  // Initialize socked Path
	  CATRPCPseudoCom.setComRoot((CATVBTPluginUtilities.getServerInstallationPath()).getFile());
	  // Initialize root application.
	  Application	= new IApplicationProxy(getWorkbench());
	  
   }
	
   public IApplicationProxy getApplicationProxy(){
	   return(Application);
   }
   
   /**
    * Prints a message, then lets super.stop save the preferences and dialog settings.
    */
   public void stop(BundleContext context) throws Exception
   {
	   System.out.println("Plugin : shutdown");
	   super.stop(context);
   }

   public void  SetActiveCAAView(CAAView iCAAView){
	   ActiveView=iCAAView;
   }
   
   public CAAView GetActiveCAAView (){
	   return(ActiveView);
   }

}
