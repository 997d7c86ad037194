/*
 * Provides a modal SWT dialog where the user either picks a class definition from XSD files found
 * under a project and its prerequisites, or builds a custom Replica in a grid of widgets. The grid
 * lives in comp: row 0 holds column header buttons, rows 1 and 2 hold attribute names and type
 * combos, a Column Name row follows only when there is no project, and each further row is one
 * instance. Every editing method changes that grid, then calls rePaint and adjustTableSize.
 * performOkPressed, run from okPressed, reads the grid back into m_replica or switches to a
 * type-def result, which the getters then report. setReplicaToEdit and setNlsColumnNames must be
 * called before the dialog area is created, or they will not prefill the grid.
 */
package com.lanvebex.catvbteclipse;

import com.lanvebex.catjsystem.catjsyreplica.AttributeDef;
import com.lanvebex.catjsystem.catjsyreplica.AttributeDefList;
import com.lanvebex.catjsystem.catjsyreplica.AttributeType;
import com.lanvebex.catjsystem.catjsyreplica.ClassDef;
import com.lanvebex.catjsystem.catjsyreplica.ClassDefSet;
import com.lanvebex.catjsystem.catjsyreplica.Instance;
import com.lanvebex.catjsystem.catjsyreplica.InstanceSet;
import com.lanvebex.catjsystem.catjsyreplica.Replica;
import com.lanvebex.catvbtjbase.CATVBTPluginUtilities;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Decorations;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

public class CATVBTReplicaEditor extends Dialog {

	/**
	 * Tree leaf last selected on the first tab, or null when a file node is selected or nothing
	 * is. When no replica has been built, it drives getReplica, getElementName and getValue.
	 */
	private XSDType _treeSelection = null;

	/**
	 * When null, no tab folder is made and the grid gets the extra Column Name row.
	 */
	private IProject _proj;

	/**
	 * Null without a project. In performOkPressed, its selected index decides whether the result
	 * is a built replica (index 1) or a type def (index 0).
	 */
	private TabFolder _tabFolder;

	/**
	 * Content of the scrolled composite. Its children are the grid rows, in the fixed order that
	 * the index-based code in this class relies on.
	 */
	private Composite comp = null;

	/**
	 * Header or instance button currently toggled by buttonSelected, or null when none is. It
	 * decides which delete button is enabled and which cells rePaint highlights.
	 */
	private Button currentSelectedButton = null;

	private Button addColumnButton = null;

	private Button deleteColumnButton = null;

	private Button addRowButton = null;

	private Button deleteRowButton = null;

	/**
	 * RGB colors used by rePaint, where each cb/cf pair is a background and a foreground. Pair 1
	 * colors the first row after the header, pairs 2 and 3 alternate below it, and pair 4 marks
	 * cells in the selected row or column.
	 */
	private static final Color cb1 = new Color(null, 53, 58, 144);

	private static final Color cf1 = new Color(null, 255, 255, 255);

	private static final Color cb2 = new Color(null, 186, 188, 244);

	private static final Color cf2 = new Color(null, 0, 0, 0);

	private static final Color cb3 = new Color(null, 207, 207, 255);

	private static final Color cf3 = new Color(null, 0, 0, 0);

	private static final Color cb4 = new Color(null, 222, 98, 113);

	private static final Color cf4 = new Color(null, 255, 255, 255);

	/**
	 * Running count used to label new instance buttons "Instance N"; performAddRow increments it
	 * and performDeleteRow decrements it.
	 */
	private int m_rowNumbers = 0;

	private int m_colNumbers = 0;

	/**
	 * Either the replica given to edit or the one built by performOkPressed. While set,
	 * getReplica, getElementName and getValue report it rather than any tree selection.
	 */
	private Replica m_replica;

	/*
	 * This boolean gets TRUE when the replica to save is a type def, FALSE when edited
	 */
	private boolean _typeDef = false;

	/*
	 * Search path of the XSD directories of the intel_a workspace and its prerequisites
	 */
	private String _XsdLocationPath = "";

	/**
	 * Set only by performOkPressed, so closing the dialog any other way leaves it false.
	 */
	private boolean _isOkPressed = false;

	private Composite _dialogArea = null;

	/**
	 * Maps each attribute-name Text to the Column Name Text of the same column. It is filled only
	 * when there is no project, and lets edits on either side update _nlsNames.
	 */
	private Hashtable _associatedWidgetMap = new Hashtable();

	/**
	 * Maps an attribute name to its column display name. The modify listeners from createText keep
	 * it current, and it is used to prefill column-name fields.
	 */
	private Hashtable _nlsNames = new Hashtable();

	/**
	 * The XSD search path is computed once here from the project; with a null project it stays
	 * empty.
	 */
	public CATVBTReplicaEditor(Shell shell, IProject proj) {
		super(shell);
		_proj = proj;
		computeXSDPath(proj);
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Define Replica");
	}

	/*
	 * Find the XSD from the prerequisites and the active project, they will be stored in
	 * _XsdLocationPath
	 */
	private void computeXSDPath(IProject proj) {
		if (proj != null) {
			// Each returned root adds two directories, each followed by ';'. For a root P on a
			// system using '/', the path grows by
			// "P/intel_a/resources/xsd/;P/intel_a/resources/xsd/ModelerObject/;".
			String[] paths = CATVBTPluginUtilities.getWspAndPrerequisites(proj, "intel_a");
			for (int i = 0; i < paths.length; i++) {
				_XsdLocationPath = _XsdLocationPath + paths[i] + "\\intel_a\\resources\\xsd\\;".replace('\\', File.separatorChar);
				_XsdLocationPath = _XsdLocationPath + paths[i]
						+ "\\intel_a\\resources\\xsd\\ModelerObject\\;".replace('\\', File.separatorChar);
			}
		}
	}

	protected Point getInitialSize() {
		return new Point(800, 600);
	}

	/**
	 * Returns a shallow copy, so keys a caller adds or removes do not reach the editor's own map.
	 */
	public Hashtable getNlsColumnNames() {
		return (Hashtable) _nlsNames.clone();
	}

	/**
	 * The map is used by reference, not copied. Set it before the dialog area is built so that
	 * column-name fields created with an attribute name show the stored display name.
	 */
	public void setNlsColumnNames(Hashtable hash) {
		_nlsNames = hash;
	}

	/**
	 * Returns the stored area when one is held; otherwise builds a new one under composite.
	 */
	public Control getDialogArea(Composite composite) {
		if (_dialogArea != null)
			return _dialogArea;
		else
			return createDialogArea(composite);
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		// Re-fits the grid's bounds each time the dialog area is resized.
		Listener resizeListener = new Listener() {
			public void handleEvent(Event e) {
				if (e.type == SWT.Resize) {
					adjustTableSize();
				}
			}
		};
		composite.addListener(SWT.Resize, resizeListener);

		internalCreateDialogArea(composite);
		return composite;
	}

	/**
	 * With a project, tabs let the user choose between the XSD tree and the custom grid; without
	 * one, only the grid is shown.
	 */
	private void internalCreateDialogArea(Composite composite) {

		if (_proj != null) {
			_tabFolder = new TabFolder(composite, SWT.NULL);
			_tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));
			createFirstTabPage(_tabFolder);
			createSecondTabPage(_tabFolder);
		} else {
			createCutomReplicaEditor(composite);
		}

	}

	/**
	 * First tab, index 0: when OK is pressed with this tab selected, the result is a type
	 * definition taken from the tree.
	 */
	private void createFirstTabPage(TabFolder tabFolder) {
		TabItem xsdTabItem = new TabItem(tabFolder, SWT.NULL);
		xsdTabItem.setText("Get Replica definition from XSD");
		Composite xsdTab = new Composite(tabFolder, SWT.NULL);
		xsdTab.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout grid = new GridLayout();
		grid.numColumns = 1;
		grid.marginHeight = 0;
		grid.marginWidth = 0;
		grid.verticalSpacing = 1;
		xsdTab.setLayout(grid);
		xsdTabItem.setControl(xsdTab);

		// Create tree
		TreeViewer viewer = new TreeViewer(xsdTab);
		// The tree's roots are the XSD files found for the project, each with its class names as
		// children. Only choosing a class leaf sets _treeSelection.
		viewer.setContentProvider(new ContentProvider());
		viewer.setLabelProvider(new InnerLabelProvider(this));
		viewer.setInput(_proj);
		viewer.getControl().setVisible(true);
		viewer.getControl().setFocus();
		viewer.addSelectionChangedListener(new InnerSelectionChangedListener());
		GridData gridData = new GridData(GridData.FILL_BOTH);
		viewer.getControl().setLayoutData(gridData);
		viewer.expandAll();
		viewer.collapseAll();
	}

	/**
	 * Second tab, index 1, wraps the same grid editor that is used when there is no project;
	 * performOkPressed checks for this index.
	 */
	private void createSecondTabPage(TabFolder tabFolder) {
		TabItem tab2TabItem = new TabItem(tabFolder, SWT.NULL);
		tab2TabItem.setText("Compose Replica");
		Composite tab2 = new Composite(tabFolder, SWT.NULL);
		tab2.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout grid = new GridLayout();
		grid.numColumns = 1;
		grid.marginHeight = 0;
		grid.marginWidth = 0;
		grid.verticalSpacing = 1;
		tab2.setLayout(grid);
		tab2TabItem.setControl(tab2);

		createCutomReplicaEditor(tab2);
	}

	/**
	 * Builds the scrolled grid and the four action buttons. The grid starts as the header row
	 * alone, and the label rows appended next take indices 1, 2 and, without a project, 3, which
	 * is what performOkPressed and performAddColumn expect. initFromReplica then adds a column per
	 * attribute and a row per instance.
	 */
	private void createCutomReplicaEditor(Composite parent) {

		ScrolledComposite s_comp = new ScrolledComposite(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		s_comp.setLayoutData(gridData);

		// Create table default size
		comp = new Composite(s_comp, SWT.NULL);

		GridLayout grid = new GridLayout();
		grid.numColumns = 1;
		grid.marginHeight = 0;
		grid.marginWidth = 0;
		grid.verticalSpacing = 1;
		comp.setLayout(grid);

		generateTable();
		s_comp.setContent(comp);

		// Create button composite
		Composite buttons = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = 4;
		layout.makeColumnsEqualWidth = true;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		buttons.setLayout(layout);

		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.END;
		gd.verticalAlignment = GridData.END;
		buttons.setLayoutData(gd);

		// Create buttons
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		data.heightHint = 25;

		addRowButton = new Button(buttons, SWT.PUSH);
		addRowButton.setText("Add Instance");
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		addRowButton.setLayoutData(data);
		addRowButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				performAddRow();
			}
		});
		// Pressing Enter triggers Add Instance until a later action changes the default button.
		setDefaultButton(addRowButton);

		deleteRowButton = new Button(buttons, SWT.PUSH);
		deleteRowButton.setText("Delete Instance");
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		deleteRowButton.setLayoutData(data);
		deleteRowButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				performDeleteRow();
			}
		});

		addColumnButton = new Button(buttons, SWT.PUSH);
		addColumnButton.setText("Add Attribute");
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		data.heightHint = 25;
		addColumnButton.setLayoutData(data);
		addColumnButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				performAddColumn();
			}
		});

		deleteColumnButton = new Button(buttons, SWT.PUSH);
		deleteColumnButton.setText("Delete Attribute");
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		data.heightHint = 25;
		deleteColumnButton.setLayoutData(data);
		deleteColumnButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				performDeleteColumn();
			}
		});

		// Deleting needs a selected header or instance button, which buttonSelected supplies and
		// which also re-enables these buttons.
		deleteRowButton.setEnabled(false);
		deleteColumnButton.setEnabled(false);

		// column creation
		createFirstRows("Attribute Name", 1);
		createFirstRows("Attribute Type", 2);
		// The Column Name row exists only without a project, and its presence moves the first
		// instance row from index 3 to index 4.
		if (_proj == null)
			createFirstRows("Column Name", 3);

		initFromReplica();
		rePaint();
	}

	/**
	 * Gives "file/class" for the selected leaf, for example "F/C", or null with no leaf selected.
	 */
	private String getXsdPath() {
		if (_treeSelection != null)
			return _treeSelection.getParent().getName() + "/" + _treeSelection.getName();
		else
			return null;
	}

	/*
	 * Returns the associated Value of the Replica to edit
	 */
	public Replica getReplica() {
		// With no built replica, this reparses the XSD of the whole file that holds the selected
		// leaf.
		if (m_replica != null)
			return m_replica;
		else if (_treeSelection != null)
			return Replica.readFromXmlFile(_treeSelection.getXSDContent());
		else
			return null;
	}

	public String getElementName() {
		if (m_replica != null)
			return "maClassDef";
		else if (_treeSelection != null)
			return _treeSelection.getName();
		else
			return null;
	}

	/*
	 * Returns the Replica as a String whether there is a typedef or a xml description
	 */
	public String getValue() {
		// Returns the built replica as XML; otherwise a TypeDef element citing the file and class,
		// so file F with class C gives <TypeDef file="F" elementName="C"/>.
		if (m_replica != null)
			return m_replica.getXml(true, false);
		else if (_treeSelection != null)
			return "<TypeDef file=\"" + _treeSelection.getParent().getName() + "\" elementName=\""
					+ _treeSelection.getName() + "\"" + "/>";
		else
			return null;
	}

	public boolean isValueTypeDef() {
		return _typeDef;
	}

	/**
	 * Returns an empty string unless the last OK chose the XSD tab and a leaf is still selected.
	 */
	public String getTypeDefFile() {
		if (_treeSelection != null && isValueTypeDef())
			return _treeSelection.getParent().getName();
		else
			return "";
	}

	/**
	 * Falls back to the class name that performOkPressed gives a built replica.
	 */
	public String getTypeDefElementName() {
		if (_treeSelection != null && isValueTypeDef())
			return _treeSelection.getName();
		else
			return "CustomReplica";
	}

	public boolean dialogHasBeenCanceled() {
		return !_isOkPressed;
	}

	/**
	 * With no tabs, or with the Compose tab selected, this reads the grid into a new replica:
	 * columns become attributes first, then each row after the label rows becomes an instance.
	 * With the XSD tab selected, it drops m_replica and flags a type def, so the getters report
	 * the tree selection instead.
	 */
	public void performOkPressed() {
		_isOkPressed = true;
		if (_tabFolder == null || _tabFolder.getSelectionIndex() == 1) {
			_typeDef = false;

			int attNumber = 0;
			m_replica = new Replica("CustomReplica");
			ClassDef classDef = m_replica.createClassDef("CustomReplica");
			AttributeDefList attDefList = classDef.getAttributes();

			// Row 1 holds the name fields and row 2 the type combos. Child 0 of each row is its
			// label, so column j sits at child j in every row.
			Control[] children = comp.getChildren();
			Composite nameComposite = null;
			Composite typeComposite = null;
			if (children[1] instanceof Composite && !children[1].isDisposed())
				nameComposite = (Composite) children[1];
			if (children[2] instanceof Composite && !children[2].isDisposed())
				typeComposite = (Composite) children[2];
			if (nameComposite == null || typeComposite == null)
				return;
			Control[] nameChildren = nameComposite.getChildren();
			Control[] typeChildren = typeComposite.getChildren();

			// A column becomes an attribute only when it has a Text name and a recognised combo
			// entry; attNumber counts those columns.
			for (int i = 1; i < nameChildren.length; i++) {
				String attName = null;
				AttributeType attType = null;

				if (nameChildren[i] instanceof Text && !nameChildren[i].isDisposed())
					attName = ((Text) nameChildren[i]).getText();
				if (typeChildren[i] instanceof Combo && !typeChildren[i].isDisposed()) {
					Combo cb = (Combo) typeChildren[i];
					int index = cb.getSelectionIndex();
					String tmp = cb.getItem(index);
					// The combo entries come from m_allowedTypes, so its order fixes this mapping:
					// index 0 is Integer, 1 String, 2 Double, 3 Date and 4 Boolean.
					if (tmp.equals(m_allowedTypes[0]))
						attType = AttributeType.Integer;
					else if (tmp.equals(m_allowedTypes[1]))
						attType = AttributeType.String;
					else if (tmp.equals(m_allowedTypes[2]))
						attType = AttributeType.Double;
					else if (tmp.equals(m_allowedTypes[3]))
						attType = AttributeType.Date;
					else if (tmp.equals(m_allowedTypes[4]))
						attType = AttributeType.Boolean;
				}

				if (attName != null && attType != null) {
					attNumber++;
					attDefList.add(new AttributeDef(attName, attType));
				}
			}

			// Instance rows begin after the header and label rows: at index 3 with a project, and
			// at index 4 when the Column Name row exists.
			int index = 3;
			if (_proj == null)
				index = 4;

			for (int i = index; i < children.length; i++) {
				Control[] rowChildren = ((Composite) children[i]).getChildren();
				Instance instance = classDef.createInstance();

				// Cell j+1 of a row holds the value for attribute j, and the string is parsed with
				// that attribute's type.
				for (int j = 0; j < attNumber; j++) {
					if (!rowChildren[j + 1].isDisposed() && rowChildren[j + 1] instanceof Text) {
						String value = ((Text) rowChildren[j + 1]).getText();
						AttributeDef att = attDefList.getItem(j);
						instance.setValue(att, att.getAttributeType().getObjectFromString(value));
					}
				}
			}
		} else if (_tabFolder.getSelectionIndex() == 0) {
			// With the XSD tab selected, the result is the selected type rather than an edited
			// replica.
			m_replica = null;
			_typeDef = true;
		}
	}

	/**
	 * The grid state is captured before the superclass closes the dialog and disposes its widgets.
	 */
	protected void okPressed() {
		performOkPressed();
		super.okPressed();
	}

	public Replica getEditedReplica() {
		return m_replica;
	}

	/**
	 * Loads only the first class of the replica into the grid.
	 */
	private void initFromReplica() {
		if (m_replica != null) {
			setReplicaClassDef(m_replica.getClasses().getItem(0));
			setInstances(m_replica.getClasses().getItem(0).getInstances());
		}
	}

	/**
	 * Sets the Replica this editor is editing to <tt>replica</tt>.
	 * 
	 * @param replica
	 *            The replica to edit.
	 */
	public void setReplicaToEdit(Replica replica) {
		m_replica = replica;
	}

	/**
	 * Adds one column per attribute, in the list's order, carrying its name and type.
	 */
	private void setReplicaClassDef(ClassDef classDef) {
		AttributeDefList attDefList = classDef.getAttributes();
		for (int i = 0; i < attDefList.getCount(); i++) {
			AttributeDef currentDef = attDefList.getItem(i);
			performAddColumn(currentDef.getName(), currentDef.getAttributeType());
		}
	}

	/**
	 * Pre : setReplicaClassDef is called
	 * 
	 */
	private void setInstances(InstanceSet instances) {
		// Reads the class from the first instance; with no instance there is no row to add.
		if (instances.getCount() == 0)
			return;
		// Each instance becomes one grid row. strValues is refilled in attribute order for every
		// instance before performAddRow copies it into Text cells.
		ClassDef classDef = instances.getItem(0).getClassDef();
		AttributeDefList attDefList = classDef.getAttributes();
		String[] strValues = new String[attDefList.getCount()];

		for (int i = 0; i < instances.getCount(); i++) {

			for (int prop = 0; prop < attDefList.getCount(); prop++) {
				AttributeDef attDef = attDefList.getItem(prop);
				AttributeType attType = attDef.getAttributeType();
				// value
				Object o = getObjectValue(classDef, i, prop);

				// Display multi valuated attributes
				if (!attDef.isMultiValuated()) {
					// A single value uses the type's own string form; a multi-valued one is
					// concatenated, with the separator shown after each element.
					strValues[prop] = attType.getStringFromObject(o);
				} else {
					StringBuffer sb = new StringBuffer();
					String[] values = attType.getStringsFromObject(o);
					for (int j = 0; j < values.length; j++) {
						sb.append(values[j] + "/n");
					}
					strValues[prop] = sb.toString();
				}
			}
			performAddRow(strValues);
		}

	}

	/**
	 * Any failure while reading a value is printed and null is returned, so one bad value does not
	 * stop the remaining cells from loading.
	 */
	private Object getObjectValue(ClassDef def, int i, int prop) {
		try {
			return def.getInstances().getItem(i).getValue(def.getAttributes().getItem(prop));
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	public void performAddRow() {
		performAddRow(null);
	}

	/**
	 * The column count comes from the header row's layout minus its label column; for example, a
	 * header layout of 4 columns gives 3 Text cells. When values is given it must hold at least
	 * that many entries, consumed left to right; a null values array leaves every cell blank.
	 */
	public void performAddRow(String[] values) {
		m_rowNumbers++;
		comp.setRedraw(false);
		int columns = 0;
		Control[] children = comp.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof Composite && !children[i].isDisposed()) {
				Composite tableRow = (Composite) children[i];
				GridLayout grid = (GridLayout) tableRow.getLayout();
				columns = grid.numColumns - 1;
				break;
			}
		}

		Composite row = createRow(comp, columns);
		createButton(row, "Instance " + m_rowNumbers, true);
		int k = 0;
		while (columns-- > 0) {
			if (values == null)
				createText(row, "", false);
			else {
				createText(row, values[k], false);
				k++;
			}
		}

		// Recolors, relays out and resizes while redraw is off, so the new row appears in a single
		// repaint.
		rePaint();
		comp.layout();
		adjustTableSize();
		comp.setRedraw(true);

		// The last call wins, leaving Add Instance as the default button.
		setDefaultButton(addColumnButton);
		setDefaultButton(addRowButton);
		// setFirstVisibleControl
		Control[] c = row.getChildren();
		// Focuses the row's first cell, or the instance button itself when the row has no cells.
		c[java.lang.Math.min(c.length - 1, 1)].setFocus();
	}

	/**
	 * Appends a label row with one Text per existing column. Only the attribute-name row, and only
	 * without a project, gets the syncing listener. At setup the header has a single column, so
	 * these rows hold just their label.
	 */
	protected void createFirstRows(String label, int row) {
		comp.setRedraw(false);
		int columns = 0;
		Control[] children = comp.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof Composite && !children[i].isDisposed()) {
				Composite tableRow = (Composite) children[i];
				GridLayout grid = (GridLayout) tableRow.getLayout();
				columns = grid.numColumns - 1;
				break;
			}
		}

		Composite row1 = createRow(comp, columns);
		createLabel(row1, label);
		while (columns-- > 0)
			createText(row1, "", row == 1 && _proj == null);

		rePaint();
		comp.layout();
		adjustTableSize();
		comp.setRedraw(true);

		setDefaultButton(addColumnButton);
		// setFirstVisibleControl
		Control[] c = row1.getChildren();
		c[java.lang.Math.min(c.length - 1, 1)].setFocus();
	}

	/**
	 * Removes the instance row whose button is selected. A selected header button is ignored
	 * because it is not the first child of its row.
	 */
	public void performDeleteRow() {
		m_rowNumbers--;
		if (currentSelectedButton == null)
			return;
		Composite row = currentSelectedButton.getParent();
		if (row.getChildren()[0] != currentSelectedButton)
			return;

		comp.setRedraw(false);
		row.dispose();
		currentSelectedButton = null;
		deleteRowButton.setEnabled(false);
		// When only the header row remains, its column buttons are removed and it shrinks back to
		// a single column.
		if (comp.getChildren().length == 1) {
			Composite parent = (Composite) comp.getChildren()[0];
			Control[] children = parent.getChildren();
			for (int i = 1; i < children.length; i++) {
				children[i].dispose();
			}
			GridLayout layout = (GridLayout) parent.getLayout();
			layout.numColumns = 1;
			parent.layout();
		}

		comp.layout();
		rePaint();
		adjustTableSize();
		comp.setRedraw(true);
		comp.getParent().redraw();
	}

	public void performAddColumn() {
		performAddColumn("", null);
	}

	/**
	 * Adds one cell to every row, choosing the widget by row index. The rows come in order, so the
	 * name Text made for row 1 is the key under which row 3's column-name Text is linked. For
	 * example, with two columns the header layout grows to 4 columns and the new button is
	 * labelled "3".
	 */
	private void performAddColumn(String name, AttributeType attType) {
		m_colNumbers++;
		comp.setRedraw(false);
		Control[] children = comp.getChildren();
		Text t = null;
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof Composite) {
				Composite tableRow = (Composite) children[i];
				GridLayout grid = (GridLayout) tableRow.getLayout();
				grid.numColumns++;

				// Row 0 gets a numbered button, row 1 a name Text, row 2 a type combo, row 3
				// (without a project) a linked column-name Text, and any other row an empty value
				// Text.
				if (i == 0)
					createButton(tableRow, "" + (grid.numColumns - 1), true);
				else if (i == 1)
					t = createText(tableRow, name, _proj == null);
				else if (i == 2)
					createCombo(tableRow, attType);
				else if (i == 3 && _proj == null)
					_associatedWidgetMap.put(t, createText(tableRow, name, false));
				else
					createText(tableRow, "", false);

				tableRow.layout();
			}
		}

		rePaint();
		adjustTableSize();
		comp.setRedraw(true);
		setDefaultButton(addRowButton);
		setDefaultButton(addColumnButton);
		// Moves focus to the new attribute-name field in row 1, or to the header's new button when
		// row 1 is absent.
		Control[] c = comp.getChildren();
		c = (((Composite) c[java.lang.Math.min(c.length - 1, 1)]).getChildren());
		c[c.length - 1].setFocus();
	}

	/**
	 * Acts only when the selected button sits in a row whose first child is a Label. The button's
	 * position in that row is the column index removed from every row.
	 */
	public void performDeleteColumn() {
		m_colNumbers--;
		if (currentSelectedButton == null)
			return;
		Composite row = currentSelectedButton.getParent();
		Control[] children = row.getChildren();
		if (!(children[0] instanceof Label))
			return;

		int index = -1;
		for (int i = 1; i < children.length; i++) {
			if (children[i] == currentSelectedButton) {
				index = i;
				break;
			}
		}

		comp.setRedraw(false);
		if (index != -1) {
			children = row.getParent().getChildren();
			// Every row is cast to Composite and loses the child at index, which relies on all
			// rows having the same column count.
			for (int i = 0; i < children.length; i++) {
				Composite parent = (Composite) children[i];
				parent.getChildren()[index].dispose();
				GridLayout layout = (GridLayout) parent.getLayout();
				layout.numColumns--;
				parent.layout();
			}
		}
		currentSelectedButton = null;
		deleteColumnButton.setEnabled(false);
		comp.layout();
		rePaint();
		adjustTableSize();
		comp.setRedraw(true);
		comp.getParent().redraw();
	}

	/**
	 * The header row starts with only a blank label; performAddColumn adds the column buttons
	 * later.
	 */
	private void generateTable() {
		Composite row1 = createRow(comp, 0);
		Label l = new Label(row1, SWT.LEFT);
		l.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}

	/**
	 * One layout column per cell, plus one for the leading label or button; equal widths keep the
	 * columns aligned across rows.
	 */
	private Composite createRow(Composite parent, int columns) {
		Composite row = new Composite(parent, SWT.NULL);
		GridLayout grid = new GridLayout();
		grid.numColumns = columns + 1;
		grid.horizontalSpacing = 1;
		grid.marginHeight = 1;
		grid.marginWidth = 1;
		grid.makeColumnsEqualWidth = true;
		row.setLayout(grid);
		row.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return row;
	}

	/**
	 * allowSync marks attribute-name fields: typing in one copies the text into its linked
	 * column-name field and records the pair in _nlsNames. Other fields may be prefilled from
	 * _nlsNames using their initial text. When such a field is a linked column-name field, its
	 * edits are recorded under the current attribute name.
	 */
	private Text createText(Composite tableRow, String text, boolean allowSync) {
		Text t = new Text(tableRow, SWT.NULL);
		t.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER));
		t.setText(text == null ? "" : text);
		t.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				forceVisibility((Control) e.getSource());
			}
		});
		if (allowSync) {
			// Allow to synch Attribute Name and Nls Names
			t.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					Text source = (Text) e.getSource();
					Text correspondingWidget = (Text) _associatedWidgetMap.get(source);
					if (correspondingWidget != null) {
						correspondingWidget.setText(source.getText());
						_nlsNames.put(source.getText(), correspondingWidget.getText());
					}
				}
			});
		} else {
			// The initial text is looked up as an attribute name, so a column-name field created
			// with a name shows the display name stored for it.
			Object previousValue = _nlsNames.get(text);
			if (previousValue != null) {
				t.setText((String) previousValue);
			}
			t.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					Text source = (Text) e.getSource();
					// Reverse lookup that finds the name field this one is linked to; value cells
					// are not in the map, so they record nothing.
					Enumeration keys = _associatedWidgetMap.keys();
					while (keys.hasMoreElements()) {
						Object key = keys.nextElement();
						Object currentValue = _associatedWidgetMap.get(key);
						if (currentValue == source) {
							Text tmp = (Text) key;
							_nlsNames.put(tmp.getText(), source.getText());
							break;
						}
					}
				}
			});
		}
		return t;
	}

	/**
	 * addListener true makes the button toggle the selection through buttonSelected; both callers
	 * in this class pass true.
	 */
	private void createButton(Composite tableRow, String label, boolean addListener) {
		Button b = new Button(tableRow, SWT.FLAT);
		b.setText(label);
		b.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		b.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				forceVisibility((Control) e.getSource());
			}
		});
		if (addListener) {
			b.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					buttonSelected((Button) e.getSource());
				}
			});
		}
	}

	private void createLabel(Composite tableRow, String text) {
		Label l = new Label(tableRow, SWT.BORDER);
		l.setText(text);
		Point p = l.getSize();
		l.setSize(p.x + 10, p.y);
		l.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		l.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				forceVisibility((Control) e.getSource());
			}
		});
	}

	/**
	 * Order matters: createCombo's select indices and performOkPressed's type mapping both follow
	 * it.
	 */
	private static final String[] m_allowedTypes = { "xs:int", "xs:string", "xs:double",
			"xs:dateTime", "xs:boolean" };

	/**
	 * Preselects the entry matching attType's name, or xs:int when attType is null; a name not
	 * listed leaves no entry selected.
	 */
	private void createCombo(Composite tableRow, AttributeType attType) {

		Combo c = new Combo(tableRow, SWT.READ_ONLY);
		c.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// set focus listener
		c.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				forceVisibility((Control) e.getSource());
			}
		});
		c.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				comboSelected((Combo) e.getSource());
			}
		});

		c.setItems(m_allowedTypes);
		// select int type as default
		if (attType == null)
			c.select(0);
		else if (attType.getName().equals("Integer"))
			c.select(0);
		else if (attType.getName().equals("String"))
			c.select(1);
		else if (attType.getName().equals("Double"))
			c.select(2);
		else if (attType.getName().equals("Date"))
			c.select(3);
		else if (attType.getName().equals("Boolean"))
			c.select(4);
	}

	/**
	 * Scrolls the grid so a focused cell is fully visible. The control's origin is shifted by its
	 * row's and the grid's locations into the scrolled composite's frame, and the grid is moved by
	 * the overflow. For example, a cell at y 500 that is 20 high, in a client area 400 high with
	 * the grid at y 0, overflows by 120, so the grid moves to y -120 and the vertical bar to 120.
	 */
	final void forceVisibility(Control c) {
		Composite tableRow = c.getParent();
		Composite parent = tableRow.getParent();
		Composite sParent = parent.getParent();
		// get bounds of the control in its row coordinate system
		Rectangle bounds = c.getBounds();
		Point p = new Point(bounds.x, bounds.y);
		// convert to parent cordinates
		Point offset = tableRow.getLocation();
		p.x += offset.x;
		p.y += offset.y;
		// convert to scrolled composite cordinates
		offset = parent.getLocation();
		p.x += offset.x;
		p.y += offset.y;
		// visible area of the scrolled composite
		Rectangle r = sParent.getClientArea();
		// see if control is outside the visible area and do something about it
		Point location = parent.getLocation();
		Point newLocation = new Point(location.x, location.y);
		if (p.x < r.x) {
			newLocation.x -= p.x - r.x;
		} else if ((p.x + bounds.width) > (r.x + r.width)) {
			newLocation.x -= (p.x + bounds.width) - r.x - r.width;
		}
		if (p.y < r.y) {
			newLocation.y -= p.y - r.y;
		} else if ((p.y + bounds.height) > (r.y + r.height)) {
			newLocation.y -= (p.y + bounds.height) - r.y - r.height;
		}
		// The scroll bars are set to the negated grid offset, matching how ScrolledComposite
		// positions its content.
		if (newLocation.x != location.x || newLocation.y != location.y) {
			parent.setLocation(newLocation);
			// update sliders
			if (newLocation.x != location.x) {
				ScrollBar sb = sParent.getHorizontalBar();
				sb.setSelection(-newLocation.x);
			}
			if (newLocation.y != location.y) {
				ScrollBar sb = sParent.getVerticalBar();
				sb.setSelection(-newLocation.y);
			}
		}
	}

	/**
	 * Clicking the selected button again clears the selection. A different button becomes
	 * selected, enabling Delete Attribute for header buttons (whose row starts with a Label) or
	 * Delete Instance for instance buttons.
	 */
	final void buttonSelected(Button button) {
		if (currentSelectedButton != null)
			currentSelectedButton.redraw();
		if (currentSelectedButton == button) {
			currentSelectedButton = null;
			deleteRowButton.setEnabled(false);
			deleteColumnButton.setEnabled(false);
			setDefaultButton(addRowButton);
		} else {
			currentSelectedButton = button;
			currentSelectedButton.redraw();
			if (currentSelectedButton.getParent().getChildren()[0] instanceof Label) {
				deleteRowButton.setEnabled(false);
				deleteColumnButton.setEnabled(true);
				setDefaultButton(deleteColumnButton);
			} else {
				deleteRowButton.setEnabled(true);
				deleteColumnButton.setEnabled(false);
				setDefaultButton(deleteRowButton);
			}
		}
		rePaint();
	}

	final void comboSelected(Combo combo) {

	}

	/**
	 * Walks up to the nearest Decorations, such as the shell, and makes button its default; if
	 * none is found, nothing happens.
	 */
	public void setDefaultButton(Button button) {
		Composite parent = button.getParent();
		while (parent != null && !(parent instanceof Decorations)) {
			parent = parent.getParent();
		}

		if (parent != null) {
			((Decorations) parent).setDefaultButton(button);
		}
	}

	/*
	 * Automatically color coded table
	 */
	private void rePaint() {
		// The first row after the header takes pair 1, and later rows alternate between pairs 2
		// and 3, starting with 2. Cells whose row button or column header button is selected take
		// pair 4. The header row itself is never colored.
		boolean colorSynch1 = true;
		boolean colorSynch2 = false;
		Control[] children = comp.getChildren();
		Control[] labelChildren = null;
		if (children.length > 0) {
			Composite tableRow = (Composite) children[0];
			labelChildren = tableRow.getChildren();
		}

		for (int i = 1; i < children.length; i++) {
			if (children[i].isDisposed())
				continue;
			Composite tableRow = (Composite) children[i];
			Control[] controlChildren = tableRow.getChildren();
			for (int j = 1; j < controlChildren.length; j++) {
				if (controlChildren[j].isDisposed())
					continue;
				if (controlChildren[j] instanceof Text) {
					Text text = (Text) controlChildren[j];
					boolean selected = false;
					// Header child j sits above column j, so comparing it marks every cell of a
					// selected column.
					selected = controlChildren[0] == currentSelectedButton
							|| labelChildren[j] == currentSelectedButton;
					text.setBackground(selected ? cb4 : colorSynch1 ? cb1 : colorSynch2 ? cb2 : cb3);
					text.setForeground(selected ? cf4 : colorSynch1 ? cf1 : colorSynch2 ? cf2 : cf3);
				} else if (controlChildren[j] instanceof Combo) {
					Combo combo = (Combo) controlChildren[j];
					boolean selected = false;
					selected = controlChildren[0] == currentSelectedButton
							|| labelChildren[j] == currentSelectedButton;
					combo.setBackground(selected ? cb4 : colorSynch1 ? cb1 : colorSynch2 ? cb2 : cb3);
					combo.setForeground(selected ? cf4 : colorSynch1 ? cf1 : colorSynch2 ? cf2 : cf3);
				}
			}

			colorSynch1 = false;
			colorSynch2 = !colorSynch2;
		}
	}

	/**
	 * Width is fixed at 70 pixels per header cell, so a label plus three column buttons gives 280.
	 * Height is at least the visible area. The grid is also placed back at the origin.
	 */
	private void adjustTableSize() {
		Point ps = comp.computeSize(SWT.DEFAULT, SWT.DEFAULT, false);
		Rectangle r = comp.getParent().getClientArea();
		Control children[] = comp.getChildren();
		int width;
		if (children.length > 0) {
			int count = ((Composite) children[0]).getChildren().length;
			width = 70 * count;
		} else {
			width = r.width;
		}
		int height = Math.max(r.height, ps.y);
		Rectangle bounds = new Rectangle(0, 0, width, height);
		comp.setBounds(bounds);
	}

	// Tree Providers
	private static class InnerLabelProvider extends LabelProvider {
		// Labels
		public String getText(Object obj) {
			// Files and classes show their names; any other object shows its toString.
			if (obj instanceof XSDObject) {
				return ((XSDObject) obj).getName();
			} else if (obj instanceof XSDType) {
				return ((XSDType) obj).getName();
			} else {
				return obj.toString();
			}
		}

		private final CATVBTReplicaEditor editor;

		private InnerLabelProvider(CATVBTReplicaEditor editor) {
			this.editor = editor;
		}
	}

	/**
	 * Supplies the tree for the project input: file nodes at the root and class leaves beneath
	 * them.
	 */
	private class ContentProvider implements ITreeContentProvider {

		public void dispose() {
		}

		public boolean isDeleted(Object element) {
			return false;
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			System.out.println("inputChanged");
		}

		/**
		 * Only a project input yields roots, and the list is recomputed on every call.
		 */
		public Object[] getElements(Object input) {
			if (input instanceof IProject) {
				Vector vec = computeXSDList(_proj);
				if (vec != null) {
					Object[] o = new Object[vec.size()];
					vec.copyInto(o);
					return o;
				}
				return null;
			}
			return null;
		}

		/**
		 * File nodes always report children; class leaves never do.
		 */
		public boolean hasChildren(Object element) {
			if (element instanceof XSDObject)
				return true;
			return false;
		}

		public Object getParent(Object element) {
			if (element instanceof XSDType) {
				return ((XSDType) element).getParent();
			} else
				return null;
		}

		public Object[] getChildren(Object parent) {
			if (parent instanceof XSDObject)
				return ((XSDObject) parent).getChildren();
			else
				return null;
		}

		/**
		 * Scans each root's ModelerObject XSD directory for files ending in .xsd. A file name
		 * already seen under an earlier root is skipped, so the first root wins. Each file is
		 * parsed with the schema location set to the computed search path, and files that fail to
		 * parse are left out. For example, "F.xsd" becomes a node named "F".
		 */
		private Vector computeXSDList(IProject project) {
			String[] paths = CATVBTPluginUtilities.getWspAndPrerequisites(project, "intel_a");
			Vector v = new Vector();
			Vector ret = new Vector();
			for (int i = 0; i < paths.length; i++) {

				// XSD Path
				StringBuffer filesPath = new StringBuffer();
				filesPath.append(paths[i]).append(File.separatorChar).append("intel_a").append(
						File.separatorChar).append("resources");
				filesPath.append(File.separatorChar).append(
						"" + "xsd" + File.separatorChar).append("ModelerObject");

				String xsdPath = filesPath.toString();
				System.out.println("Services path: " + xsdPath);

				// XSD
				String[] xsd = null;

				try {
					File f = new File(xsdPath);
					if (f.exists() && f.isDirectory()) {
						// A missing path, or one that is not a directory, leaves xsd null, and
						// that root adds nothing.
						xsd = f.list(new ServiceFileFilter(".xsd"));
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				if (xsd == null || xsd.length == 0) {
					System.out.println("No XSD defined");

				} else {
					System.out.println("Number of XSD: " + xsd.length);

					for (int j = 0; j < xsd.length; j++) {
						String fileName = xsd[j];
						if (v.contains(fileName))
							continue;
						v.addElement(fileName);
						System.out.println("Parse " + fileName);
						String name = fileName.substring(0, fileName.lastIndexOf(".xsd"));
						try {
							Replica.setSchemaLocation(_XsdLocationPath);
							Replica r = Replica.readFromXmlFile(fileName);
							XSDObject xsdObject = new XSDObject(name, r);
							ret.addElement(xsdObject);
						} catch (Exception ignored) {
						}
					}
				}
			}

			return ret;
		}

		public class ServiceFileFilter implements FilenameFilter {

			private String _suffix;

			public ServiceFileFilter(String suffix) {
				_suffix = suffix;
			}

			/**
			 * Case-sensitive suffix match on the file name only; the directory is not checked.
			 */
			public boolean accept(File dir, String name) {
				if (name == null || !name.endsWith(_suffix)) {
					return false;
				} else {
					return true;
				}
			}
		}
	}

	private class InnerSelectionChangedListener implements ISelectionChangedListener {

		/**
		 * Any selection other than a class leaf clears _treeSelection, so OK on the XSD tab then
		 * makes getValue return null.
		 */
		public void selectionChanged(SelectionChangedEvent event) {
			StructuredSelection sel = (StructuredSelection) event.getSelection();
			Object obj = sel.getFirstElement();
			if (obj instanceof XSDType)
				_treeSelection = (XSDType) obj;
			else
				_treeSelection = null;
		}
	}

	/**
	 * One parsed XSD file. Its children, one XSDType per class definition, are built once at
	 * construction.
	 */
	private class XSDObject {

		private Replica _replica;

		private String _name;

		private Object[] _children;

		public XSDObject(String name, Replica replica) {
			_name = name;
			_replica = replica;
			String[] types = getListOfType();
			Vector v = new Vector();
			for (int i = 0; i < types.length; i++) {

				v.addElement(new XSDType(this, types[i]));
			}

			_children = new Object[v.size()];
			v.copyInto(_children);
		}

		public String[] getListOfType() {
			ClassDefSet classes = _replica.getClasses();
			String[] types = new String[classes.getCount()];
			for (int i = 0; i < classes.getCount(); i++) {
				types[i] = classes.getItem(i).getName();
			}
			return types;
		}

		public String getName() {
			return _name;
		}

		/**
		 * Returns the XSD of the whole file; the argument does not select a class.
		 */
		public String getXSDContent(String name) {
			return _replica.getXsd();
		}

		public Object[] getChildren() {
			return _children;
		}
	}

	/**
	 * Tree leaf naming one class inside its parent file node.
	 */
	private class XSDType {

		private String _name;

		private XSDObject _parent;

		public XSDType(XSDObject parent, String name) {
			_name = name;
			_parent = parent;
		}

		public XSDObject getParent() {
			return _parent;
		}

		public String getName() {
			return _name;
		}

		/**
		 * Delegates to the parent file, so every leaf of the same file yields the same XSD.
		 */
		public String getXSDContent() {
			return getParent().getXSDContent(getName());
		}
	}
}
