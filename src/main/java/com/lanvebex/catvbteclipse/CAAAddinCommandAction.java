package com.lanvebex.catvbteclipse;

import com.lanvebex.ServerBridge.CATIAAddin;
import com.lanvebex.catvbtjbase.CATVBTLicenceManager;
import com.lanvebex.catvbtjbase.CATVBTMsg;

import java.util.Hashtable;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Sends a command line to a toolkit add-in. The add-in type is the last segment of the action id
 * (Mkmk, Adele, CodeGenerator, Enovia, WACAddin). Each type has one add-in for the session, and
 * the commands of all add-ins run one after another.
 */
public class CAAAddinCommandAction implements IWorkbenchWindowActionDelegate
{
	/**
	 * One add-in per type, created on first use and never removed. The one Pool runs the commands
	 * of every type in submission order.
	 */
	private static Hashtable Addins = new Hashtable();
	private static CAASequencedThreadPool Pool = new CAASequencedThreadPool();
	private IWorkbenchWindow Window;

	public void init(IWorkbenchWindow window)
	{
		Window = window;
	}

	public void run(IAction action)
	{
		// The text after the last '.' of the id: an id ending in ".Mkmk" gives "Mkmk". An id
		// without a dot is used whole.
		String type = action.getId().substring(action.getId().lastIndexOf('.') + 1);
		InputDialog dialog = new InputDialog(Window.getShell(), type, "Command line:", "", null);
		if (dialog.open() == org.eclipse.jface.window.Window.OK)
			SendCommand(type, dialog.getValue());
	}

	/**
	 * Queues the command line on the add-in of the type. The WAC add-in needs the WAC licence
	 * first. Returns false when nothing was sent.
	 */
	public static boolean SendCommand(String type, String cmdLine)
	{
		try
		{
			// A nonzero licence result refuses WAC commands before any add-in is created.
			if (type.equals("WACAddin") && CATVBTLicenceManager.getDefault().getLicenceInServer("WAC") != 0)
				return false;
		}
		catch (CoreException e)
		{
			System.out.println(e.toString());
			return false;
		}
		CATIAAddin addin = (CATIAAddin) Addins.get(type);
		if (addin == null)
		{
			addin = new CATIAAddin(type);
			// On failure the add-in is not stored, so the next command of that type tries to
			// create it again.
			if (addin.CreateInstance() == -1)
			{
				MessageDialog.openError(null, CATVBTMsg.get("CAAServerError.title"), CATVBTMsg.get("CAAServerError.InitFail"));
				return false;
			}
			IApplicationProxy application = CAAProjectsPlugin.getDefault().getApplicationProxy();
			addin.SetApplicationProcess(application.GetPseudoProcessId());
			addin.SetApplication(application);
			addin.SetEclipseWindow(0);
			Addins.put(type, addin);
		}
		// Returns once the command is queued. The command runs later on a pool thread.
		Pool.RegisterNewThreadRequest(new CAACommandRunnable(cmdLine, addin));
		return true;
	}

	public void selectionChanged(IAction action, ISelection selection)
	{
	}

	public void dispose()
	{
	}
}
