/*
 * Builds a panel for picking a workspace container from a drill-down tree whose children come from
 * a caller-supplied content provider, optionally with a text field for typing a container path.
 * The constructor stores the listener, root, flag and provider and then calls createContents,
 * which lays out a wrapping label, the text field or a placeholder, and the tree built by
 * createTreeViewer. A tree selection flows into containerSelectionChanged, which records the
 * container, mirrors its path into the field and fires a Selection event at the listener. Edits in
 * the field reach the same listener as Modify events. getContainerFullPath answers from the field
 * when new names are allowed, and otherwise from the selected container.
 */
package com.lanvebex.catvbtjbase;

import java.util.Vector;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.part.DrillDownComposite;


public class CATVBTFilteredContainerSelectionGroup extends Composite {
    /**
     * Receives both the name field's Modify events and the Selection events raised in
     * containerSelectionChanged, so a handler has to check the event type.
     */
    private Listener listener;
    /**
     * When false, the name field is never created and stays null, so every use of
     * containerNameField is guarded by this flag.
     */
    private boolean allowNewContainerName = true;

    private IContainer selectedContainer;
    private Text containerNameField;
    private CATVBTTreeViewer treeViewer;
    /**
     * Installed as the tree's content provider, so the tree shows whatever containers it returns
     * for the input.
     */
    private ITreeContentProvider filter;
    /**
     * Tree input; null means the whole workspace is the input.
     */
    private IContainer rootElement;

    /**
     * Width and height hints for the grid cell of the tree pane.
     */
    private final static int SIZING_SELECTION_PANE_HEIGHT = 125;
    private final static int SIZING_SELECTION_PANE_WIDTH = 200;

    private static final String DEFAULT_MSG_NEW_ALLOWED =
            CATVBTMsg.get("ContainerGroup.message");
    private static final String DEFAULT_MSG_SELECT_ONLY = 
            CATVBTMsg.get("ContainerGroup.selectFolder");

    public CATVBTFilteredContainerSelectionGroup(
        Composite parent,
        Listener listener,
        boolean allowNewContainerName,
        IContainer rootElement,
        ITreeContentProvider filter) {
        // A null message makes the other constructor choose the default text from
        // allowNewContainerName.
        this(
            parent,
            listener,
            allowNewContainerName,
            null,
            rootElement,
            filter);
    }

    public CATVBTFilteredContainerSelectionGroup(Composite parent,
                                                 Listener listener,
                                                 boolean allowNewContainerName,
                                                 String message,
                                                 IContainer rootElement,
                                                 ITreeContentProvider filter) {
        super(parent, SWT.NONE);
        // Every field must be assigned before createContents runs, because it and createTreeViewer
        // read the flag, the listener, the provider and the root.
        this.listener=listener;
        this.rootElement = rootElement;
        this.allowNewContainerName = allowNewContainerName;
        this.filter=filter;

        setFont(parent.getFont());

        if (message!=null)
            createContents(message);
        else
            if (allowNewContainerName)
                createContents(DEFAULT_MSG_NEW_ALLOWED);
            else
                createContents(DEFAULT_MSG_SELECT_ONLY);
        
    }

    /**
     * A null container, which comes from an empty selection, clears the name field. Example: a
     * folder whose full path is /proj/src is shown as proj/src, because makeRelative drops the
     * leading separator.
     */
    public void containerSelectionChanged(IContainer container) {
        this.selectedContainer = container;
        if (allowNewContainerName) {
            if (container == null)
                containerNameField.setText("");
            else
                containerNameField
                    .setText(container.getFullPath().makeRelative().toString());
        }
        if (listener != null) {
            // The widget is set to this composite so that the listener can tell this event apart
            // from the name field's Modify events.
            Event changeEvent = new Event();
            changeEvent.type = SWT.Selection;
            changeEvent.widget= this;
            listener.handleEvent(changeEvent);
        }
    }

    public void createContents(String message) {


        GridLayout topLevelLayout = new GridLayout();
        topLevelLayout.marginWidth = 0;
        setLayout(topLevelLayout);
        setLayoutData(new GridData(GridData.FILL_BOTH));
        Label label = new Label (this, SWT.WRAP);
        label.setText(message);
        label.setFont(getFont());

        if (allowNewContainerName) {
            containerNameField = new Text(this, SWT.SINGLE | SWT.BORDER);
            containerNameField.setLayoutData(
                new GridData(GridData.FILL_HORIZONTAL));
            containerNameField.addListener(SWT.Modify, listener);
        } else {
            // The empty label keeps the tree in the same row of the one-column grid in both modes.
            new Label(this, SWT.NONE);
        }

        createTreeViewer();
    }
    protected void createTreeViewer() {
        // The drill-down composite wraps the tree with navigation into subtrees, and setChildTree
        // ties it to the viewer created next.
        DrillDownComposite parent = new DrillDownComposite(this, SWT.BORDER);
        GridData spec = new GridData(GridData.FILL_BOTH);
        spec.widthHint = SIZING_SELECTION_PANE_WIDTH;
        spec.heightHint = SIZING_SELECTION_PANE_HEIGHT;
        parent.setLayoutData(spec);

        treeViewer = new CATVBTTreeViewer(parent,SWT.NONE);
        parent.setChildTree(treeViewer);


        treeViewer.setContentProvider(filter);
        treeViewer.setLabelProvider(new WorkbenchLabelProvider());
        treeViewer.addSelectionChangedListener(
            new ISelectionChangedListener() {
                public void selectionChanged(SelectionChangedEvent event) {
                    // The cast requires the provider to yield only IContainer elements.
                    // getFirstElement gives null on an empty selection, which
                    // containerSelectionChanged treats as no container.
                    IStructuredSelection selection =
                        (IStructuredSelection)event.getSelection();
                    containerSelectionChanged((IContainer)selection.getFirstElement());
                }
            });
        treeViewer.addDoubleClickListener(
            new IDoubleClickListener() {
                public void doubleClick(DoubleClickEvent event) {
                    ISelection s = event.getSelection();
                    if (s instanceof IStructuredSelection) {
                        Object item = ((IStructuredSelection) s)
                            .getFirstElement();
                        // Toggles the clicked item by one level: an expanded item collapses, and a
                        // collapsed one opens its direct children.
                        if (treeViewer.getExpandedState(item))
                            treeViewer.collapseToLevel(item, 1);
                        else
                            treeViewer.expandToLevel(item, 1);                  }
                }
            });
        // With no root, the workspace object itself becomes the input, so the provider must accept
        // it.
        if (rootElement == null)
            treeViewer.setInput(ResourcesPlugin.getWorkspace());
        else
            treeViewer.setInput(rootElement);
    }
    /**
     * Returns an absolute path or null. With a name field, typed text such as proj/new becomes
     * /proj/new, whether or not it exists, and an empty field gives null. Without a field, the
     * path of the last selected container is returned.
     */
    public IPath getContainerFullPath() {
        if (allowNewContainerName) {
            String pathName = containerNameField.getText();
            if (pathName == null || pathName.length() < 1) {
                return null;
            } else {
                return (new Path(pathName)).makeAbsolute();
            }
        } else {
            if (selectedContainer == null)
                return null;
            return selectedContainer.getFullPath();
        }
    }
    /**
     * Focuses the control that getContainerFullPath reads in the current mode.
     */
    public void setInitialFocus() {
        if (allowNewContainerName)
            containerNameField.setFocus();
        else
            treeViewer.getTree().setFocus();
    }
    /**
     * The container must not be null, since its parent is read at once. Ancestors up to the
     * workspace root, whose parent is null, are expanded first, so that the container's tree item
     * exists before publicExpand is asked for it. This method only sets selectedContainer and
     * moves the tree's highlight. It does not call containerSelectionChanged, so the name field
     * and the listener are not updated.
     */
    public void setSelectedContainer(IContainer container) {
        this.selectedContainer = container;
        Vector parents = new Vector();

        IContainer parent = container.getParent();
        while (parent != null) {
            parents.addElement(parent);
            parent = parent.getParent();
        }
        Object[] parentArray = new Object[parents.size()];
        parents.copyInto(parentArray);
        treeViewer.setExpandedElements(parentArray);

        TreeItem[] treeItem = new TreeItem[1];
        
        Widget item = treeViewer.publicExpand(container,true);
        if (item instanceof TreeItem) {
            treeItem[0] = (TreeItem)item;
            treeViewer.getTree().setSelection(treeItem);
            treeViewer.getTree().showItem(treeItem[0]);
        }
        
    }
}
