/*
 * View toolbar action that empties the CAAView it is attached to when run.
 */
package com.lanvebex.catvbteclipse;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class CAAClearActionDelegate implements IViewActionDelegate 
{
	private CAAView View = null;
   
    public CAAClearActionDelegate()
    {
    }
    
    public void init(IViewPart view) 
    {
        // The cast throws ClassCastException if the action is contributed to any other kind of
        // view.
        this.View = (CAAView)view;
    }
    
    public void selectionChanged(IAction action, ISelection selection)
    {
    	
    }
    
    public void run(IAction action)
    {
		View.Clear();
    }
}
