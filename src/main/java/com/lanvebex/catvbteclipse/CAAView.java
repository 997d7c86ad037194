/*
 * Shows CAA output in a read-only scrolling text area. createPartControl builds the area,
 * registers the view in CAAViews under its perspective label and makes it the plugin's active
 * view; AddMessage and Clear need it built first.
 */
package com.lanvebex.catvbteclipse;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

public class CAAView extends ViewPart { 
	
	public static final String CAAView_ID="com.lanvebex.catvbteclipse.CAAView";
	
	private Text _output=null;
	private String wait;
	 Thread UIThread ;
	 
	/**
	 * Constructor
	 */
	public CAAView() {
	}
	 
	
	public void createPartControl(Composite parent) {
		
		setPartName("CAA Output");
		
		_output=new Text(parent,SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL); 
		// A system colour, owned by the display: nothing to dispose.
		final Color bg = parent.getDisplay().getSystemColor(SWT.COLOR_WHITE);
		_output.setBackground(bg);
		_output.append("Welcome in CAA Output View");
		
		CAAViews.getDefault().AddView(getSite().getPage().getPerspective().getLabel(),this);
		CAAProjectsPlugin.getDefault().SetActiveCAAView(this);
	}
	

	public void setFocus() {
	
	}
	
	public void dispose() {
		CAAViews.getDefault().DeleteView(this);
		// FindView(null) matches no label, so the active role passes to the most recently added
		// view left, or to null when none remain.
		CAAProjectsPlugin.getDefault().SetActiveCAAView(CAAViews.getDefault().FindView(null));
	}

	public void AddMessage(String message) {
		_output.append(message);
	}
	
	public void Clear() {
		_output.setText("");
	}
	
}
