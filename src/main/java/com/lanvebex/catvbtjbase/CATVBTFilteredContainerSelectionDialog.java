package com.lanvebex.catvbtjbase;

import java.util.Vector;

import org.eclipse.core.resources.IContainer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ISelectionValidator;

/**
Overriddle CATVBTSelectionDialog
This is a standard selection dialog which solicits a containerized object(file, directory, other proprietary objects)
from the user, with the ability to enter a new filename. It just uses a CATVBTFilteredContainerSelectionGroup
to do all the work.
*/

public class CATVBTFilteredContainerSelectionDialog extends CATVBTSelectionDialog {

    /**
     * Created in createDialogArea; the status listener and okPressed use it, so both need the
     * dialog area to have been built.
     */
    private CATVBTFilteredContainerSelectionGroup group;

    // the root resource to display in the tree.
    private IContainer initialRoot;

    // the initial selection in the tree
    private IContainer initialSelection;

    // allow new containers to be created within the dialog
    private boolean allowNewContainerName = true;

    // the message to display
    private Label statusMessage;

        // the current validator
    private ISelectionValidator validator;

        // sizing constants
    private static final int SIZING_SELECTION_PANE_HEIGHT = 250;
    private static final int SIZING_SELECTION_PANE_WIDTH = 300;

    private ITreeContentProvider filter = null;


    /**
    * Creates a new resource selection dialog rooted at the given element.
    *
    * @param parentShell the parent shell
    * @param root the root model element to populate the tree from - must be an <code>IContainer</code>.
    * @param title the tile  for this dialog
    */
    public CATVBTFilteredContainerSelectionDialog(
        Shell parentShell, IContainer root, ITreeContentProvider filter,
        boolean allowNewResourceName,String title,String message) {
        super(parentShell);

        if (title != null)
           setTitle(title);
        else
          setTitle(CATVBTMsg.get("CATVBTFilteredContainerSelectionDialog.title"));

        initialRoot = root;

        allowNewContainerName = allowNewResourceName;
        this.filter = filter;
        if (message != null)
           setMessage(message);
        else
          setMessage(CATVBTMsg.get("CATVBTFilteredContainerSelectionDialog.message"));


        int shellStyle = getShellStyle();
        // Adds resize to the inherited shell style rather than replacing it.
        setShellStyle(shellStyle | SWT.RESIZE);
    }



    protected void configureShell(Shell shell)  {

        super.configureShell(shell);
    }


    /*
    (non-Javadoc) Method declared in Dialog.
    */


    protected Control createDialogArea(Composite parent)  {

        Composite contents = (Composite) super.createDialogArea(parent);

        Listener statusListener = new Listener() {
            public void handleEvent(Event event)   {
                // Validation runs only when a validator was set and the status label exists;
                // otherwise the OK button is never disabled by this listener.
                if (statusMessage != null && validator != null) {
                    String errorMessage =
                        (validator.isValid(group.getContainerFullPath()));
                    // Null or an empty string means the path is valid and re-enables OK.
                    if (errorMessage == null || errorMessage.equals("")) { //$NON-NLS-1$
                        statusMessage.setText(""); //$NON-NLS-1$
                        getOkButton().setEnabled(true);
                    } else {
                        statusMessage.setForeground(
                            statusMessage.getDisplay().getSystemColor(
                                SWT.COLOR_RED));
                        statusMessage.setText(errorMessage);
                        getOkButton().setEnabled(false);
                    }
                }
            }
        };

        group    = new CATVBTFilteredContainerSelectionGroup(contents, statusListener, allowNewContainerName, getMessage(), initialRoot, filter);

        // Applied only when set before the dialog area is created.
        if (initialSelection != null)
            group.setSelectedContainer(initialSelection);

            // build the status message line
            statusMessage = new Label(parent, SWT.NONE);
            statusMessage.setLayoutData(new GridData(GridData.FILL_BOTH));

        return contents;
    }


    /*
    (non-Javadoc) Method declared on Dialog.
    */
    protected void okPressed()  {
       // The result always holds exactly one element, the container path from the group.
       Vector selection = new Vector();
       selection.addElement(group.getContainerFullPath());
       setResult(selection);
       super.okPressed();
    }

    public void setValidator(ISelectionValidator validator) {
       this.validator = validator;
    }

}
