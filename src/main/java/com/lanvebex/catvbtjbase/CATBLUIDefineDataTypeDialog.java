package com.lanvebex.catvbtjbase;

import com.lanvebex.catjsystem.catjsyreplica.AttributeDef;
import com.lanvebex.catjsystem.catjsyreplica.AttributeDefList;
import com.lanvebex.catjsystem.catjsyreplica.AttributeType;
import com.lanvebex.catjsystem.catjsyreplica.ClassDef;
import com.lanvebex.catjsystem.catjsyreplica.Property;
import com.lanvebex.catjsystem.catjsyreplica.PropertyField;
import com.lanvebex.catjsystem.catjsyreplica.Replica;
import com.lanvebex.catjsystem.catjsyreplica.ValueType;
import com.lanvebex.catvbteclipse.CATVBTFileTreeStructure;
import com.lanvebex.catvbtjbase.exception.CATVBTInvalidPrerequisitesException;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The dialog to create a new Data Type
 */
public class CATBLUIDefineDataTypeDialog extends Dialog {
	/**
	 * Type names that rows can pick from: five built-in XML schema types, which always fill the
	 * first five combo slots.
	 */
	Vector ExistingSimpleTypes=new Vector();
	/**
	 * Fully qualified names of the custom beans, filled from the bean library when the dialog is
	 * constructed.
	 */
	Vector ExistingComplexTypes=null;

	private Composite _dialogArea=null;
	//The build buttons
	private Button _insertAttributeButton=null;
	private Button _removeAttributeButton=null;
    //The last button that has been clicked
	private Button currentSelectedButton = null;
    //The button to create a new data type
	private Button _createNewType=null;

    // The Main Composite created into the Composite DialogArea
	private Composite comp = null;
    // The Text for the name of the new type
	private Text _typeName = null;
    //The Combo displaying the existing packages
	private Combo _typePackage=null;

	//The Combo for the Existing data types
	private Combo _existingTypes=null;
	//The name of the selected Data Types (either new or existing)
	private String _beanName=null;
	//The Combo for the Repository dialog box
	private Combo _FwCombo=null;
	//The Combo for the Repository dialog box
	private Combo _ModuleCombo=null;
	private CATVBTFileTreeStructure fileTreeStructure = null;
	/**
	 * Source of the custom bean names; a newly created type is added to it after a successful
	 * build so the list stays in sync.
	 */
	private CATBLUICustomBeansLibrary beanLibrary=null;
	private IProject _project=null;
	//The Framework and Module currently selected
	private String _currentFw=null;
	private String _currentMod=null;
	private String _selectedType=null;
	//The Colors used for the table
	private static final Color cb1=new Color(null, 53,58,144);
	private static final Color cf1=new Color(null, 255,255,255);
	private static final Color cb2=new Color(null, 186, 188, 244);
	private static final Color cf2=new Color(null, 0,0,0);
	private static final Color cb3=new Color(null, 207, 207, 255);
	private static final Color cf3=new Color(null, 0,0,0);
	private static final Color cb4=new Color(null, 222,98,113);
	private static final Color cf4=new Color(null, 255,255,255);
	/**
	 * Counts the attribute rows added since the last reset and gives each new row its "Attribute
	 * N" label. It goes back to zero in removeAllRows.
	 */
	private int m_rowNumbers = 0;
	
	/**
	 * The bean library and type lists are filled before any widget exists, because
	 * createDialogArea reads them.
	 */
	public CATBLUIDefineDataTypeDialog(Shell shell, IProject project) {
		super(shell);
		_project=project;
		beanLibrary = new CATBLUICustomBeansLibrary(project);
		computeExistingTypes();
		setShellStyle(getShellStyle() | SWT.RESIZE);
		String projectPath = CATVBTPluginUtilities.getProjectPath(project);
		try {
			// Stays null when the project folder is missing. The framework, module and package
			// combos all read from this structure, and stay empty without it.
			fileTreeStructure = new CATVBTFileTreeStructure(new File(projectPath));
		} catch (FileNotFoundException e) {
			fileTreeStructure = null;
		}
	}
	
	public void setCurrentFwModule(String Fw, String module) {
		_currentFw=Fw;
		_currentMod=module;
	}
	/**
	 * Fill all the data types that are existing to create the new one
	 */
	private void computeExistingTypes() {
		
		// Retrieve the already existing simple types
        ExistingSimpleTypes.add("xs:int");
        ExistingSimpleTypes.add("xs:string");
        ExistingSimpleTypes.add("xs:double");
        ExistingSimpleTypes.add("xs:dateTime");
        ExistingSimpleTypes.add("xs:boolean");
        //Retrieve the existing complexTypes
        ExistingComplexTypes=beanLibrary.getCustomBeans();
	}
	
	/**
	 * Get the list of allowed types to be displayed in the Combo
	 * 
	 * @return list of String
	 */
	private String[] getAllowedTypes() {
		// The combo shows simple types first, then beans, so an index below 5 is always a simple
		// type.
		int number=ExistingSimpleTypes.size()+ExistingComplexTypes.size();
		int i=0;
		String[] stringArray = new String[number];
		
		Enumeration enumz = ExistingSimpleTypes.elements();
		while (enumz.hasMoreElements()) {
			stringArray[i]=(String)enumz.nextElement();
			i++;
		}
		Enumeration enumz2 = ExistingComplexTypes.elements();
		while (enumz2.hasMoreElements()) {
			String cURI=(String)enumz2.nextElement();
			// A bean "com.a.Bean" is shown as "Bean (com.a)". A name with no dot is shown
			// unchanged.
			int pos=cURI.lastIndexOf('.');
			   if (pos!=-1) {
			       cURI=cURI.substring(pos+1)+" ("+cURI.substring(0,pos)+")";
			   }
			stringArray[i]=cURI;
			i++;
		}
		return stringArray;
	}

	/**
	 * Builds the area only once; later calls return the composite already built.
	 */
	public Control getDialogArea(Composite parent) {
		if (_dialogArea!=null)
			return _dialogArea;
		
		return createDialogArea(parent);
	}
	/**
	 * Creates additional dialog area controls.
	 *
	 * @param parent
	 *            the parent composite
	 * @return the control
	 */
	protected Control createDialogArea(Composite parent) {
		Composite result = (Composite) super.createDialogArea(parent);
		// Keeps the scrolled table sized to the dialog whenever the dialog is resized.
		result.addListener(SWT.Resize, new Listener() {
			public void handleEvent(Event event) {
				if (event.type == SWT.Resize) {
					adjustTableSize();
				}
			}
		});
		internalCreateDialogArea(result);
		return result;
	}
	/**
	 * Generate the code for all the elements from the dialog box
	 * 
	 * @param result the parent composite
	 */
	private void internalCreateDialogArea(Composite result) {
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		result.setLayout(layout);
		Group group1 = new Group(result, SWT.NONE);
		GridData groupData1 = new GridData();
		groupData1.horizontalAlignment = GridData.FILL;
		groupData1.grabExcessHorizontalSpace=true;
		group1.setLayoutData(groupData1);
		GridLayout ntLayout1 = new GridLayout();
		ntLayout1.numColumns = 4;
		group1.setLayout(ntLayout1);
		
		// The two radio buttons pick between editing a new type and editing an existing bean. Each
		// switch rebuilds the attribute table.
		_createNewType = new Button(group1, SWT.RADIO);
		_createNewType.setText(CATVBTMsg.get("DATASTRUCTURE.NEW_DATA_TYPE"));
		_createNewType.setSelection(true);
		_createNewType.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				initDataTypeEditor();
			}
		});
		
		//Retrieve the existing packages to select the one to be used
		_typePackage = new Combo(group1, SWT.BORDER);
		GridData data2 = new GridData();
		data2.widthHint = 200;
		data2.horizontalAlignment = GridData.FILL;
		data2.grabExcessHorizontalSpace=true;
		_typePackage.setLayoutData(data2);
		
		//The Label to split the 2 fields
		Label labelPoint=new Label(group1,SWT.SHADOW_NONE);
		labelPoint.setText(".");
		_typeName = new Text(group1, SWT.BORDER);
		GridData data3 = new GridData();
		data3.widthHint = 100;
		data3.horizontalAlignment = GridData.FILL;
		data3.grabExcessHorizontalSpace=true;
		_typeName.setLayoutData(data3);
		
		Button ExistingType = new Button(group1, SWT.RADIO);
		ExistingType.setText(CATVBTMsg.get("DATASTRUCTURE.EXISTING_DATA_TYPE"));
		ExistingType.setSelection(false);
		ExistingType.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				initDataTypeEditor();
			}
		});
		
		_existingTypes = new Combo(group1, SWT.BORDER);
		GridData data4 = new GridData();
		data4.horizontalAlignment = GridData.FILL;
		data4.horizontalSpan = 3;
		data4.grabExcessHorizontalSpace=true;
		_existingTypes.setLayoutData(data4);
		//For the service operation, return all the existing beans to be used.
		Enumeration enumz2 = ExistingComplexTypes.elements();
		while (enumz2.hasMoreElements()) {
			_existingTypes.add((String)enumz2.nextElement());
		}

		// With no beans the combo stays empty and nothing is selected.
		if (ExistingComplexTypes.size()>0)
			_existingTypes.select(0);
		_existingTypes.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				initDataTypeEditor();
			}
		});
		
		Group group2 = new Group(result, SWT.NONE);
		GridData groupData = new GridData();
		groupData.horizontalAlignment = GridData.FILL;
		group2.setLayoutData(groupData);
		GridLayout ntLayout2 = new GridLayout();
		ntLayout2.numColumns = 2;
		group2.setLayout(ntLayout2);

		// Create the repository label
		Label labelR = new Label(group2, SWT.SHADOW_NONE);
		labelR.setText(CATVBTMsg.get("DATASTRUCTURE.REPOSITORYFRAMEWORK"));
		
		// Create the combo box for the Framework selection
		_FwCombo =  new Combo(group2, SWT.BORDER | SWT.READ_ONLY);
		_FwCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fillModulesFromFw();
			}
		});
		GridData groupData2 = new GridData();
		groupData2.horizontalAlignment = GridData.FILL;
		groupData2.grabExcessHorizontalSpace = true;
		_FwCombo.setLayoutData(groupData2);
		
		// Create the repository label
		Label labelR2 = new Label(group2, SWT.SHADOW_NONE);
		labelR2.setText(CATVBTMsg.get("DATASTRUCTURE.REPOSITORYMODULE"));
		
		// Create the combo box for the Module selection
		_ModuleCombo = new Combo(group2, SWT.BORDER | SWT.READ_ONLY);
		_ModuleCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fillPackagesFromFwAndModule();
			}
		});
		GridData groupData3 = new GridData();
		groupData3.horizontalAlignment = GridData.FILL;
		groupData3.grabExcessHorizontalSpace = true;
		_ModuleCombo.setLayoutData(groupData3);
		
		// Order matters: modules depend on the selected framework, and packages depend on both.
		fillFw();
		fillModulesFromFw();
		fillPackagesFromFwAndModule();
		
		//Create the Parent for the Table composite
		Composite parent = new Composite(result, SWT.NONE);
		GridData dialogAreaData = new GridData();
		dialogAreaData.horizontalAlignment = GridData.FILL;
		dialogAreaData.horizontalSpan = 2;
		dialogAreaData.grabExcessHorizontalSpace=true;
		dialogAreaData.verticalAlignment = GridData.FILL;
		dialogAreaData.grabExcessVerticalSpace=true;
		parent.setLayoutData(dialogAreaData);
		GridLayout areaLayout = new GridLayout();
		areaLayout.numColumns = 1;
		parent.setLayout(areaLayout);
		
		//Create the editor
		createNewDatatTypeEditor(parent);
		initDataTypeEditor();
	}

	    /**
	     * Fill the Combo boxe for Fw
	     */
		private void fillFw() {
			_FwCombo.removeAll();
			Vector Fw=(fileTreeStructure!=null) ? fileTreeStructure.GetFrameworks() : new Vector();
			Iterator iter = Fw.iterator();
			while (iter.hasNext()) {
				String mod=(String)iter.next();
				_FwCombo.add(mod);
			}
			if (_currentFw!=null)
				_FwCombo.select(_FwCombo.indexOf(_currentFw));
			else
				_FwCombo.select(0);
		}
	    /**
	     * Fill the Combo boxe for Modules
	     */
		final void fillModulesFromFw() {
			_ModuleCombo.removeAll();
			//Get the Java modules of the currently selected Fw
			String SelectedFw=_FwCombo.getText();
			try {
				Vector javaModules = (fileTreeStructure!=null) ? fileTreeStructure.GetJavaModules(SelectedFw) : new Vector();
				Iterator iter = javaModules.iterator();
				while (iter.hasNext()) {
					String mod=(String)iter.next();
					_ModuleCombo.add(mod);
				}
			} catch (FileNotFoundException fnfe) {
			}
			// The remembered module is restored only while its own framework is still selected;
			// otherwise the first module is chosen.
			if (_currentFw!=null && SelectedFw.equals(_currentFw) && _currentMod!=null)
				_ModuleCombo.select(_ModuleCombo.indexOf(_currentMod));
			else
				_ModuleCombo.select(0);
		}
		
		/**
		 * Init the bottom table for the Data Type creation
		 */
		 final void initDataTypeEditor() {
			 
			 // Keeps the header row (child 0) and disposes every attribute row before the table is
			 // refilled.
			 removeAllRows();
			 //Init the type name to either an existing type or a new one
			 if (!_createNewType.getSelection()) {
				 //Using an existing type, retrieve the data and display the table correctly
				 int index=_existingTypes.getSelectionIndex();
				 // With no bean selected (an empty library) there is no type to load.
				 String selectedType=(index>=0) ? _existingTypes.getItem(index) : "";
				 ClassDef classDef=CATVBTBeanReplicaUtilities.buildReplicaFromBean(selectedType, new Replica("Replica"), _project,true);
				 if (classDef!=null)
					 initDataTypeEditor(classDef);
				 //Here we set the Fw and module which match the currently existing data Type
				 CATVBTClassLoader catvbtClassLoader = null; 
				 try {
					 catvbtClassLoader = CATVBTClassLoader.getClassLoader(_project);
					 catvbtClassLoader.loadClass(selectedType);
					 //From the class name, get the Jar Name
					 String Jar=catvbtClassLoader.getJarNameFromClassname(selectedType);
					 String ModName=catvbtClassLoader.getModuleNameforJarName(_project,Jar,"/");
					 String Fw=catvbtClassLoader.getFrameWorkNameForModuleName(_project, ModName);
					 //Set the Fw and Module from the module name
					 int pos=_FwCombo.indexOf(Fw);
					 // A programmatic select fires no listener, so the modules and packages are
					 // refilled here.
					 if (pos>=0) {
						 _FwCombo.select(pos);
						 fillModulesFromFw();
					 }
					 // The module is searched first with the ".mj" suffix, then with ".mjext".
					 pos=_ModuleCombo.indexOf(ModName+".mj");
					 if (pos>=0) {
						 _ModuleCombo.select(pos);
					 } else {
						 pos=_ModuleCombo.indexOf(ModName+".mjext");
						 if (pos>=0) {
							 _ModuleCombo.select(pos);
						 }
					 }
					 fillPackagesFromFwAndModule();
				 } catch (ClassNotFoundException e) {
					 //Unable to load the new class
					 e.printStackTrace();
				 } catch (CATVBTInvalidPrerequisitesException e) {
					 //The class loader has not been correctly set
					 e.printStackTrace();
				 }
				// An existing type keeps its repository location, so only the bean choice stays
				// editable; when its class cannot be loaded, the user picks the repository.
				_FwCombo.setEnabled(classDef==null);
				_ModuleCombo.setEnabled(classDef==null);
				_typeName.setEnabled(false);
				_typePackage.setEnabled(false);
				_existingTypes.setEnabled(true);
			 } else {
				_FwCombo.setEnabled(true);
				_ModuleCombo.setEnabled(true);
				_typeName.setEnabled(true);
				_typePackage.setEnabled(true);
				_existingTypes.setEnabled(false);
			 }
			 //Display a new empty attribute
			 performAddRow("",AttributeType.String,"",true);
		 }
		 
		 /**
		  * Initialize the UI from the Replica
		  * 
		  * @param classDef the class definition built from the replica
		  */
		 private void initDataTypeEditor(ClassDef classDef) {
			 AttributeDefList attrList=classDef.getAttributes();
			 for (int i=0;i<attrList.getCount();++i) {
				 AttributeDef value=attrList.getItem(i);
			     String trueTarget="";
				 // For a relationship, the target class is the first value of the "Tgts" field of
				 // the "Targets" property. It stays "" when that property or field is absent.
				 if (value.getAttributeType()==AttributeType.Relationship) {
				     Property[] properties = value.getProperties();
				     boolean Ok=false;
				     for (int j=0;!Ok && j<properties.length;++j) {
						 if (properties[j].getPropertyName().equals("Targets")) {
							 Ok=true;
							 PropertyField[] propField=properties[j].getPropertyFields();
							 if (propField.length==1 && propField[0].getName().equals("Tgts")) {
								 String[] targets=(String[])propField[0].getValue();
								 trueTarget=targets[0];
							 }
						 }
				     }
				}
				// Rows loaded from an existing type are read-only.
				performAddRow(value.getName(), value.getAttributeType(), trueTarget,false);
			 }
		 }
		 
			final void fillPackagesFromFwAndModule() {
				//Save the current value
				String newPackage=_typePackage.getText();
				if (newPackage.length()==0 || _typePackage.indexOf(newPackage)==-1) {
					newPackage=null;
				}
				_typePackage.removeAll();
				String fw = _FwCombo.getText();
				String module = _ModuleCombo.getText();
				try {
					Vector javaPackages = (fileTreeStructure!=null) ? fileTreeStructure.GetJavaPackages(fw, module,false) : new Vector();
					for (Iterator iter = javaPackages.iterator(); iter.hasNext();) {
						String pack=((String) iter.next());
						// Package folders come back with backslashes: "com\a" becomes "com.a".
						String newPack=pack.replace('\\', '.');
						_typePackage.add(newPack);
					}
				} catch (FileNotFoundException fnfe) {
				}
				if (newPackage!=null)
					_typePackage.setText(newPackage);
				else if (_typePackage.getItemCount()>0)
					_typePackage.select(0);
				else
					_typePackage.setText("");
			}
		 
		 /**
		  * The Main UI display area for the attribute edition
		  * 
		  * @param parent the parent composite
		  */
		 private void createNewDatatTypeEditor(Composite parent) {
			 //Create the parent composite with the Scrolling properties
			 ScrolledComposite scrolledItem = new ScrolledComposite(parent,SWT.BORDER | SWT.V_SCROLL);
			 GridData data = new GridData();
			 data.horizontalAlignment = GridData.FILL;
			 data.verticalAlignment = GridData.FILL;
			 data.grabExcessHorizontalSpace=true;
			 data.grabExcessVerticalSpace=true;
			 scrolledItem.setLayoutData(data);
			//Create the main composite which will contain all the table rows
			 comp = new Composite(scrolledItem, SWT.NONE);
			 //layout of the table: a single column, each row being its own composite
			 GridLayout tabLayout = new GridLayout();
			 tabLayout.numColumns = 1;
			 tabLayout.marginHeight=0;
			 tabLayout.marginWidth=0;
			 tabLayout.verticalSpacing=1;
			 comp.setLayout(tabLayout);
			 GridData tabData = new GridData(GridData.FILL_BOTH);
			 comp.setLayoutData(tabData);
			 //Link the composites for the scrolling bars
			 scrolledItem.setExpandHorizontal(true);
			 scrolledItem.setContent(comp);
			 
			 //Create the button zone
			 Composite bComp = new Composite(parent, SWT.NONE);
			 GridLayout bLayout = new GridLayout();
			 bLayout.numColumns = 2;
			 bLayout.makeColumnsEqualWidth=true;
			 bLayout.marginHeight=0;
			 bLayout.marginWidth=0;
			 bComp.setLayout(bLayout);
			 GridData bGridData = new GridData();
			 bGridData.horizontalAlignment=GridData.END;
			 bGridData.verticalAlignment=GridData.END;
			 bComp.setLayoutData(bGridData);
			 
			 //The button for the insertion of a new attribute (row)
			 _insertAttributeButton=new Button(bComp,SWT.PUSH);
			 _insertAttributeButton.setText(CATVBTMsg.get("DATASTRUCTURE.INSERT_ATTRIBUTE"));
			 GridData insertData=new GridData(SWT.HORIZONTAL);
			 insertData.heightHint=25;
			 _insertAttributeButton.setLayoutData(insertData);
			 _insertAttributeButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					 performAddRow("",AttributeType.String,"",true);
				}
				});
			 //The button for the attribute (row) deletion
			 _removeAttributeButton=new Button(bComp,SWT.PUSH);
			 _removeAttributeButton.setText(CATVBTMsg.get("DATASTRUCTURE.DELETE_ATTRIBUTE"));
			 GridData bData=new GridData(SWT.HORIZONTAL);
			 bData.heightHint=25;
			 _removeAttributeButton.setLayoutData(bData);
			 _removeAttributeButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					performDeleteRow();
				}
				});
			 // Stays disabled until a row button is selected.
			 _removeAttributeButton.setEnabled(false);
			 generateTable();
			 rePaint();
		 }
		
		/**
		 * Creation of the New / existing type or the classname in case of beans
		 * @return true if the corresponding bean has been created
		 */
		public boolean performOkPressed()
		{
			// Becomes true only when at least one row has both a name and a type.
			boolean OK = false;
			if (validateSelectedObject()) {
				//Collect the attributes entered in the table
				Control[] children = comp.getChildren();
				if (children.length>0) {
					Replica repObj = new Replica("Toto");
					// The replica is created empty here, so the lookup finds no class and a new
					// ClassDef is made.
					ClassDef classDef = repObj.getClasses().getItem(_beanName);//Get the class for the bean
					if (classDef ==null)
						classDef = repObj.createClassDef(_beanName);
					// Starts at 1 to skip the header row. In each row, child 1 is the name Text
					// and child 2 is the type Combo.
					for (int k=1;k<children.length;++k) {
						if (children[k] instanceof Composite) {
							Composite childComp = (Composite) children[k];
							//Get the attribute Name from the Row
							 Control[] childL = childComp.getChildren();
							 String name=null;
							 AttributeType attrType=null;
						     Property relProp=null;
							 if (childL[1] instanceof Text && !childL[1].isDisposed()) {
								 Text nameText=(Text) childL[1];
								 name=nameText.getText();
							 }
							 // Rows with an empty name, or with no type selected (a loaded row whose type is
							 // not listed, its field left as it is), are skipped without an error.
							 if (name!=null && name.length()>0) {
								 if (childL[2] instanceof Combo && !childL[2].isDisposed() && ((Combo) childL[2]).getSelectionIndex()!=-1) {
									 Combo attr=(Combo) childL[2];
									 /*The current type selected in the parameters */
									 String type=attr.getItem(attr.getSelectionIndex());
									 // These strings must match the simple types added in
									 // computeExistingTypes; any other entry is handled as a
									 // relationship to a bean.
									 if (type.equals("xs:int"))
										 attrType=AttributeType.Integer;
									 else if (type.equals("xs:string"))
										 attrType=AttributeType.String;
									 else if (type.equals("xs:double"))
										 attrType=AttributeType.Double;
									 else if (type.equals("xs:dateTime"))
										 attrType=AttributeType.Date;
									 else if (type.equals("xs:boolean"))
										 attrType=AttributeType.Boolean;
									 else {
										 attrType=AttributeType.Relationship;
										 // Turns the "Name (package)" form from getAllowedTypes
										 // back into a target: it takes the package inside the
										 // brackets and then appends the name before " (".
										 int pos = type.indexOf('(');
										 //We have found the "Family" element, thus one relationship
										 if (pos!=-1) {
											 String family = type.substring(pos+1, type.length()-1);
											 family+= "."+type.substring(0,pos).trim();
											 relProp=new Property("Targets");
											 PropertyField field = new PropertyField("Tgts", ValueType.String,true);
											 field.setValue(new String [] {family});
											 relProp.addField(field);
										 }
									 }
								 } 
							}
							if (name!=null && attrType!=null) {
								OK=true;
								AttributeDef attrDef=new AttributeDef(name, attrType);
								if (attrType==AttributeType.Relationship && relProp!=null) {
									// Relationships to beans are stored as references, not
									// compositions.
									attrDef.setCompositionMode(false);
									attrDef.addProperty(relProp);
								}
								classDef.getAttributes().add(attrDef);
							}
						}
					}
					//For a successful completion, create the corresponding bean
					if (OK) {
						String Fw=_FwCombo.getText();
						String mod=_ModuleCombo.getText();
						String pkg="";
						if (_createNewType.getSelection())
							pkg=_typePackage.getText();
						else {
							//Retrieve the package from the existing bean name
							int pos=_beanName.lastIndexOf('.');
							if (pos>0) {
								pkg=_beanName.substring(0, pos);
							}
						}
						if (Fw.length() == 0 || mod.length() == 0 || pkg.length() == 0)
						{
							onError("CreateDataType.Error.InvalidBean", "CreateDataType.Error.NoRepositoryEntered");
							OK = false;
						} else {
							// The bean sources are written first, then the project is built so the
							// new class can be loaded. A build failure is ignored.
							CATVBTBeanReplicaUtilities.buildBeanFromReplica(_project, Fw, mod, pkg, _beanName, repObj);
						
							try {
								_project.build(IncrementalProjectBuilder.INCREMENTAL_BUILD,null);
							} catch (CoreException e) {
							}
							
							// Only new types are added to the library; existing ones are already
							// in it.
							if (_createNewType.getSelection())
								beanLibrary.addBean(_beanName);		/* keeps the beans library in sync */
							OK = true;
						}
					} else {
						onError("CreateDataType.Error.InvalidBean", "CreateDataType.Error.NoAttributesEntered");
					}
				} else {
					onError("CreateDataType.Error.InvalidBean", "CreateDataType.Error.NoAttributesEntered");
				}
			}
			
			return OK;
		}
		
		protected void okPressed()
		{
			// The dialog closes only when the bean was created; on any error it stays open with
			// the user's input.
			if (performOkPressed()) {
				super.okPressed();
			}
		}
		
		/**
		 * @return the selected type
		 */
		public String getSelectedType() {
			return _selectedType;
		}
		
		
		
		/**
		 * Make the selected data coherent
		 * 
		 * @return true if the data has been correctly validated, false otherwise
		 */
		private boolean validateSelectedObject() {
			//Finally check/get the name of the new type
			if (_createNewType.getSelection()) {
				// For a new type the bean name becomes "package.Name". Only an empty name is
				// rejected; an empty package still gives ".Name".
				_beanName=_typeName.getText();
				if (_beanName.length() == 0) {
					onError("CreateDataType.Error.InvalidBean", "CreateDataType.Error.NoNameEntered");
					return false;
				}
				_beanName=_typePackage.getText()+"."+_beanName;
			} else {
				// With no existing type selected, OK is refused.
				int pos = _existingTypes.getSelectionIndex();
				if (pos<0) {
					onError("CreateDataType.Error.InvalidBean", "CreateDataType.Error.NoNameEntered");
					return false;
				}
				_beanName=_existingTypes.getItem(pos);
			}
			return true;
		}

		/**
		 * Displays an error dialog with the specified messages.
		 *
		 * @param header
		 *            the key of the message shown at the top of the dialog
		 * @param message
		 *            the key of the detailed message to display on the dialog
		 */
		private void onError(String header, String message) {
			// All three arguments are message keys, resolved through CATVBTMsg.
			String dataTypeError = CATVBTMsg.get("CreateDataType.Error.Title");
			String headerMessage = CATVBTMsg.get(header);
			String errorMessage = CATVBTMsg.get(message);
			IStatus status = new Status(IStatus.ERROR, "DataType",
					1, errorMessage, null);
			ErrorDialog dialog = new ErrorDialog(null, dataTypeError,
												 headerMessage, status, IStatus.ERROR);
			dialog.open();
		}
		
		private void renumber() {
			Control childrenArray[] = comp.getChildren();
			int row=1;
			// Only rows whose first child is a Button are numbered, so the header row (a Label) is
			// skipped and the numbers stay in order after a delete.
			for (int k=0;k<childrenArray.length;++k) {
				Composite childComp=(Composite) childrenArray[k];
				Control[] childL = childComp.getChildren();
				if (childL.length>0 && childL[0]!=null && (childL[0] instanceof Button)) {
					((Button)childL[0]).setText(CATVBTMsg.get("DATASTRUCTURE.ATTRIBUTE")+row);
					row++;	
				}
			}
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.window.Window#getInitialSize()
		 */
		protected Point getInitialSize() {
			return new Point(800,600);
		}
		
		/**
		 * Create the static area for the display of the table
		 *
		 */
		private void generateTable()
		{
			//////////////Label part
			Composite labComp = createRow(comp, null, 2);
			Label tlabel;
			 tlabel = new Label(labComp, SWT.LEFT);
			GridData tlabelData=new GridData();
			tlabelData.horizontalAlignment=GridData.FILL;
			tlabelData.widthHint=100;
			tlabel.setLayoutData(tlabelData);
			Label label=createLabel(labComp,CATVBTMsg.get("DATASTRUCTURE.ATTRIBUTE_NAME"),SWT.CENTER | SWT.SHADOW_IN);
			GridData labelData= new GridData(GridData.FILL_HORIZONTAL);
			label.setLayoutData(labelData);

			label=createLabel(labComp,CATVBTMsg.get("DATASTRUCTURE.ATTRIBUTE_TYPE"),SWT.CENTER | SWT.SHADOW_IN);
			GridData attData= new GridData();
			attData.horizontalAlignment=GridData.FILL;
			attData.widthHint=160;
			label.setLayoutData(attData);
		}

		/**
		 * Create a new row in the table
		 * 
		 * @param name the name of the row
		 * @param attrType the type of the row
		 * @param relPropValue the target of the relationship, if any
		 * @param editable whether the element is editable or not
		 */
		public void performAddRow(String name, AttributeType attrType, String relPropValue,boolean editable)
		{
		    // The counter goes up before the label is built, so the first row after a reset is
		    // "Attribute 1".
		    m_rowNumbers++;
		    /*disable redraw*/
			comp.setRedraw(false);

			Composite last = null;
			if (currentSelectedButton!=null)
				last=currentSelectedButton.getParent();
		    // New rows are always added at the end.
		    Composite currentLine = createRow(comp, last, 2);
		    Button button;
		    button = createButton(currentLine, CATVBTMsg.get("DATASTRUCTURE.ATTRIBUTE")+m_rowNumbers, editable);
			GridData tabData = new GridData();
			tabData.widthHint=100;
			tabData.horizontalAlignment=GridData.FILL;
		    button.setLayoutData(tabData);
		    Text text = createText(currentLine, name);
		    text.setEnabled(editable);
			GridData textData = new GridData(GridData.FILL_HORIZONTAL);
		    text.setLayoutData(textData);
		    Combo combo = createCombo(currentLine, attrType, relPropValue);
		    GridData comboData = new GridData();
		    comboData.widthHint=140;
		    comboData.horizontalAlignment=GridData.FILL;
		    combo.setLayoutData(comboData);
		    combo.setEnabled(editable);
		    /*repaint the current line*/
			rePaint();
		    
		    comp.layout();
			adjustTableSize();
			/*re-enable redraw*/
		    comp.setRedraw(true);
			// Enter then inserts another row, unless a row is selected, in which case
			// buttonSelected makes Delete the default.
			if (_insertAttributeButton!=null) {
				setDefaultButton(_insertAttributeButton);
			}
			text.setFocus();
		}
		
		/**
		 * Remove all the different rows from the table
		 */
		private void removeAllRows() {
			Control[] children = comp.getChildren();
			for (int i = 1; i < children.length; i++) {
				children[i].dispose();
			}
			/* reset our row counter and the selection, whose button is disposed */
			m_rowNumbers = 0;
			currentSelectedButton = null;
			_removeAttributeButton.setEnabled(false);
		}

		/**
		 * Remove the selected Row from the table
		 */
		public void performDeleteRow()
		{
			// The counter goes down even when nothing is deleted. renumber relabels the remaining
			// rows by position.
			m_rowNumbers--;
			if (currentSelectedButton==null)
				return;
			/*remove the current line,check that the current selected object is the row's button*/
			if (currentSelectedButton.getParent().getChildren()[0]!=currentSelectedButton)
				return;

			/*disable redraw*/
			comp.setRedraw(false);

			Composite last=currentSelectedButton.getParent();
			// Disposing the row composite disposes its button, text and combo together.
			last.dispose();

			currentSelectedButton=null;
			_removeAttributeButton.setEnabled(false);
			
			/*renumber the attributes*/
			renumber();
		    comp.layout();

			/*repaint the grid*/
			rePaint();

			adjustTableSize();
			comp.setRedraw(true);
			comp.getParent().redraw();
		}
		
		/**
		 * Creation of a new Row in the table
		 * 
		 * @param parent the parent composite where to append the new row (ALL the different rows against the single table)
		 * @param selectedRow the last selected row
		 * @param cols the number of columns in the table
		 * @return the new row
		 */
		private Composite createRow(Composite parent, Composite selectedRow, int cols) {

			Composite currentLine = new Composite(parent, SWT.NONE);
			GridLayout layout = new GridLayout();
			// One column more than cols, for the row button: 2 gives button, name and type.
			layout.numColumns = cols+1;
			layout.horizontalSpacing=1;
			layout.marginHeight=1;
			layout.marginWidth=1;
			layout.makeColumnsEqualWidth=false;
			currentLine.setLayout(layout);
			GridData data = new GridData(GridData.FILL_HORIZONTAL);
			currentLine.setLayoutData(data);
		    return currentLine;
		}

		/**
		 * Creation of a new TextField in a row
		 * 
		 * @param parent the parent composite where to append the new Text
		 * @param name the name of the text
		 * @return the new text box
		 */
		private Text createText(Composite parent, String name)
		{
		    Text textArea = new Text(parent, SWT.NONE);
		    if (name==null)
		    	textArea.setText("");
		    else
		    	textArea.setText(name);
		    
			// Tabbing into a field scrolls the table so the field is visible.
			textArea.addFocusListener(new FocusAdapter() {
				public void focusGained(FocusEvent e) {
					forceVisibility((Control) e.getSource());
				}
			});
		    return textArea;
		}
		/**
		 * Creation of a new button in a row
		 * 
		 * @param parent the parent composite where to append the new button
		 * @param name the name of the button
		 * @param editable whether the element is editable or not
		 * @return the new button
		 */
	private Button createButton(Composite parent, String name, boolean editable)
	{
	   Button button = new Button(parent, SWT.FLAT);
	   button.setText(name);
	   button.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

	   button.addFocusListener(new FocusAdapter() {
		 public void focusGained(FocusEvent e) {
		    forceVisibility((Control) e.getSource());
		 }
	   });

	   // Read-only rows get no selection listener, so they can never be selected or deleted.
	   if (editable) 
	       button.addSelectionListener(new SelectionAdapter() {
	              public void widgetSelected(SelectionEvent e)
	              {
	            	  buttonSelected((Button) e.getSource());
	              }
	       });

	   return button;
	}
		/**
		 * Creation of a label  in a row
		 * 
		 * @param parent the parent composite where to append the new label
		 * @param name the name of the label
		 * @param flags additional global properties to be set over the label
		 * @return the new label
		 */
	private Label createLabel(Composite parent, String name,int flags)
	{
		Label label = new Label(parent, flags | SWT.BORDER);
		label.setText(name);
		Point size=label.getSize();
		label.setSize(size.x+10,size.y);
		label.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				forceVisibility((Control) e.getSource());
			}
		});
		return label;
	}
		/**
		 * Creation of a new Combo in a row
		 * 
		 * @param parent the parent composite where to append the new Combo
		 * @param value the type to be selected in the combo
		 * @param relPropValue the real value of the target in case of relationship
		 * @return the new combo creation
		 */
	private Combo createCombo(Composite parent, AttributeType value, String relPropValue) {
	  Combo combo = new Combo(parent, SWT.READ_ONLY);
	  combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	  combo.addFocusListener(new FocusAdapter() {
		 public void focusGained(FocusEvent e) {
			 forceVisibility((Control) e.getSource());
		 }
	  });
	  combo.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
		   comboSelected((Combo) e.getSource());
		}
	  });
	  // The combo items follow the order of getAllowedTypes, so indexes 0 to 4 are int, string,
	  // double, dateTime and boolean.
	  combo.setItems(getAllowedTypes());
	  
	  	if (value==null) {
	      combo.select(0);
	  	} else if (value==AttributeType.Relationship) {
	  		// Rebuilds the display form "Name (package)" to find the target; a target not in the
	  		// list leaves nothing selected.
	  		int pos=relPropValue.lastIndexOf('.');
	  		String title=relPropValue;
	  		if (pos!=-1)
	  			title=relPropValue.substring(pos+1)+" ("+relPropValue.substring(0,pos)+")";
	  		pos=combo.indexOf(title);
	  		if (pos!=-1)
	  			combo.select(pos);
	  	} else if (value.getName().equals("Integer")) {
	  		combo.select(0);
	  	} else if (value.getName().equals("String")) {
			combo.select(1);
	  	} else if (value.getName().equals("Double")) {
			combo.select(2);
	  	} else if (value.getName().equals("Date")) {
			combo.select(3);
	  	} else if (value.getName().equals("Boolean")) {
			combo.select(4);
	  	}
	  return combo;
	}

	/* move the content of the scrolledComposite so that the given child becomes visible */
	final void forceVisibility(Control elem) {
		Composite parent = elem.getParent();
		Composite grandParent = parent.getParent();
		Composite greatGrandParent = grandParent.getParent();
		Rectangle bounds = elem.getBounds();
		Point elemPos=new Point(bounds.x,bounds.y);

		Point pos1=parent.getLocation();
		Point pos2=grandParent.getLocation();
		// Converts the control's position into table coordinates by adding the offsets of the row
		// and of the table.
		elemPos.x+=pos1.x+pos2.x;
		elemPos.y+=pos1.y+pos2.y;
		
		/* let's try and get the control's location-within the scrolledComposite's viewport*/
		Rectangle viewport = greatGrandParent.getClientArea();

		// compute the new scrolledComposite's location; if the child is outside the viewport, the
		// content is moved just enough to show it, else the composite should not move.
		final Point position = new Point(pos2.x, pos2.y);
		// Example: viewport height 200, control at y=250 with height 20 and table at y=0. The
		// table moves to y=-70, and the vertical bar is set to 70.
		if (elemPos.x < viewport.x) {
			position.x-=(elemPos.x-viewport.x);
		} else if (elemPos.x + bounds.width > viewport.x + viewport.width) {
			position.x-=(elemPos.x + bounds.width-viewport.x-viewport.width);
		}
		if (elemPos.y <viewport.y) {
			position.y -= (elemPos.y - viewport.y);
		} else if (elemPos.y + bounds.height > viewport.y + viewport.height) {
			position.y -= elemPos.y + bounds.height - viewport.y - viewport.height;
		}
		// Nothing moves when the control is already fully visible.
		if ((position.x != pos2.x) || (position.y != pos2.y)) {
			grandParent.setLocation(position);
			if (position.y != pos2.y)
				greatGrandParent.getVerticalBar().setSelection(-position.y);
		}
	}


	final void buttonSelected(Button arg) {
		if (currentSelectedButton!=null) {
			/*remove the previous selection color*/
			currentSelectedButton.redraw();
		}
		
		// Clicking the selected button again clears the selection and makes Insert the default
		// button again.
		if (currentSelectedButton==arg) {
			currentSelectedButton=null;
			_removeAttributeButton.setEnabled(false);
			setDefaultButton(_insertAttributeButton);
		} else {
			currentSelectedButton=arg;
			currentSelectedButton.redraw();
			
			
			if (currentSelectedButton.getParent().getChildren()[0] instanceof Button) {
				_removeAttributeButton.setEnabled(true);
				setDefaultButton(_removeAttributeButton);
			} else {
				_removeAttributeButton.setEnabled(false);
				setDefaultButton(_insertAttributeButton);
			}
		}
		/*repaint the grid*/
		rePaint();
	}

	// Nothing to do when a type is selected in a row combo
	final void comboSelected(Combo arg) {
	}

		public void setDefaultButton(Button defButton) {
			 // Walks up to the nearest Decorations (the shell), which holds the default button.
			 Composite chainBack = defButton.getParent();
			 while (chainBack != null && !(chainBack instanceof Decorations))
			    chainBack = chainBack.getParent();
			 if (chainBack != null) ((Decorations) chainBack).setDefaultButton(defButton);
		}
		/**
	     * Repaint the table with the row colors
		 */
		private void rePaint() {
			boolean firstLine=true;
			boolean evenLine=false;
			Control[] textComboDown = comp.getChildren();
			Control[] textComboUp = null;
			if (textComboDown.length>0)
				textComboUp=((Composite)textComboDown[0]).getChildren();
			// Starts at 1 to skip the header row. Row 1 gets cb1; later rows alternate cb2 and
			// cb3; the selected row gets cb4.
			for (int i=1;i<textComboDown.length;++i) {
				if (textComboDown[i].isDisposed())
					continue;
				Control[] textCombo = ((Composite)textComboDown[i]).getChildren();
				for (int k=1;k<textCombo.length;++k)
				{
					if (textCombo[k].isDisposed())
						continue;
				   if (textCombo[k] instanceof Text) {
					   Text cur=(Text)textCombo[k];
					   // The header row's children are checked too, so textComboUp has to line up
					   // column by column with each data row.
					   boolean selected=(textCombo[0]==currentSelectedButton || textComboUp[k]==currentSelectedButton); 
					   cur.setBackground((selected) ? cb4 : ((firstLine)? cb1 : ((evenLine)? cb2 : cb3)));
					   cur.setForeground((selected) ? cf4 : ((firstLine)? cf1 : ((evenLine)? cf2 : cf3)));
				   } else if (textCombo[k] instanceof Combo) {
					   Combo cur=(Combo)textCombo[k];
					   //Check whether the Combo is the currently selected element
					   boolean selected=(textCombo[0]==currentSelectedButton || textComboUp[k]==currentSelectedButton); 
					   cur.setBackground((selected) ? cb4 : ((firstLine)? cb1 : ((evenLine)? cb2 : cb3)));
					   cur.setForeground((selected) ? cf4 : ((firstLine)? cf1 : ((evenLine)? cf2 : cf3)));
				   }
				}
				firstLine=false;
				evenLine=!evenLine;
			}
		}

		private void adjustTableSize() {
			/*Get The required size of the composite view*/
			Point newPoint = comp.computeSize(SWT.DEFAULT, SWT.DEFAULT, false);
			Rectangle viewport = comp.getParent().getClientArea();
			
			Control[] childrenS = comp.getChildren();
			int h=viewport.height;
			int w=0;
			if (childrenS.length>0) {
				// The width comes from the header row's three columns: 3*70 = 210. The
				// ScrolledComposite then stretches this because horizontal expansion is on.
				int nbrCol=((Composite)childrenS[0]).getChildren().length;
				//Compute the width from the number of columns to get proper scrolling behaviour
				w=nbrCol*(70); 
			} else
				w=viewport.width;
			
			// The table is at least as tall as the viewport, and it grows past it once the rows
			// need more room, which turns on the vertical bar.
			h=Math.max(viewport.height,newPoint.y);
			comp.setBounds(new Rectangle(0, 0, w, h));
		}
}
