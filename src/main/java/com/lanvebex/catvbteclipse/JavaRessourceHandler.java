package com.lanvebex.catvbteclipse;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.ISourceReference;
import org.eclipse.jdt.core.jdom.DOMFactory;
import org.eclipse.jdt.core.jdom.IDOMCompilationUnit;
import org.eclipse.jdt.core.jdom.IDOMField;
import org.eclipse.jdt.core.jdom.IDOMMethod;
import org.eclipse.jdt.core.jdom.IDOMNode;
import org.eclipse.jdt.internal.core.CompilationUnit;
import org.eclipse.jdt.internal.core.SourceType;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jdt.internal.ui.javaeditor.EditorUtility;
import org.eclipse.jdt.internal.ui.util.CoreUtility;
import org.eclipse.jdt.ui.IWorkingCopyManager;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;

/**
 *  This class is linked to an IFile.
 *
 *  It allow manipulation of java files.
 *
 */
public class JavaRessourceHandler {

  /**
  *   Default constructor
  */
  public JavaRessourceHandler() {

  }

  /**
   * Load a java file in memory so it can be browsed and modified.
   * When the java file doesn't exists, the boolean parameter defines
   * whether it is created.
   */
  public void loadJava(IFile iFile, boolean iCreate) {
      _javaFile = iFile;

      // Handle null iFile
      if (iFile == null)
          return;

      // Connect to file
      try {

          IWorkingCopyManager manager = JavaPlugin.getDefault().getWorkingCopyManager();

          _javaEditorInput = new FileEditorInput(iFile);

          if (_javaEditorInput.exists() == false) {
              // Need to create it ?
              if (iCreate == true) {
                createJavaFile(iFile);
            }
          }
          manager.connect(_javaEditorInput);

          // Connect to manager .. and put whole stuff in memory
          IDocumentProvider provider = JavaUI.getDocumentProvider();
          IDocument document = provider.getDocument(_javaEditorInput);
          IAnnotationModel model = provider.getAnnotationModel(_javaEditorInput);
          model.connect(document);

      } catch (Exception e) {
      }

      _originalContent =
          JavaUI.getDocumentProvider().getDocument(_javaEditorInput).get();

      IPath lPath = iFile.getFullPath();

      // Search the segment of the .mj or .mjext module
      String[] lSegs = lPath.segments();

      for( int lidx=0; lidx <lSegs.length; lidx++) {
          String lSeg = lSegs[lidx];
          if (lSeg.endsWith(".mj") == true || lSeg.endsWith(".mjext") == true) {
              // It's my module
              _moduleName = lSeg;

              // Framework is the parent folder, or the grandparent one
              // when the module is inside an interfaces folder
              if (lSegs[lidx-1].equals("ProtectedInterfaces") ||
                  lSegs[lidx-1].equals("PrivateInterfaces") ||
                  lSegs[lidx-1].equals("PublicInterfaces") ) {
                  _frameworkName = lSegs[lidx-2];
            }
            else {
                  _frameworkName = lSegs[lidx-1];
            }
            break;
            }
      }
  }

  /**
  *   Load a java file in memory so it can be browsed and modified.
  *   When the java file doesn't exists, it is not created.
  */
  public void loadJava(IFile iFile) {
      loadJava(iFile, false);
  }

  /**
   * Create a .java file with an empty class. The package is built from the
   * folders after the module, "/" being replaced by ".".
   *
   * @param iFile .java file
   */
  private void createJavaFile(IFile iFile) {

      // We remove the extension (.java)
      String className = iFile.getName();
      if (className.endsWith(".java") == true) {
          className = className.substring(0, className.indexOf(".java"));
      }

      // Java file creation
      try {
          String PackageName = "";

          // Extracts the path following the .mj or .mjext folder and the next one
          // in order to build the package.
          IPath location = iFile.getLocation();

          // Reformat the package
          int count = location.segmentCount();

          for( int i=0;i<count;i++) {
              if (location.segment(i).toString().endsWith(".mj")== true || location.segment(i).toString().endsWith(".mjext")== true) {
                  IPath myPackage = location.removeFirstSegments(i+2).removeLastSegments(1);
                  String myPackage2 = myPackage.toString().replace('/','.');
                  PackageName = myPackage2.substring(myPackage2.indexOf(":")+ 1,myPackage2.length());
                  break;
            }
        }

        // Java structure creation
          StringBuffer javaStruct = new StringBuffer();
          if (PackageName.length() > 0)
              javaStruct.append("package "+PackageName+";"+ "\n");
          javaStruct.append("class "+className+""+ "\n" +"{"+ "\n" +"}"+ "\n");
          if (iFile.getParent() instanceof IFolder)
              CoreUtility.createFolder((IFolder) iFile.getParent(), false, true, null);
          iFile.create(new ByteArrayInputStream(javaStruct.toString().getBytes()), false, null);
      }
      catch(Exception e) {
          e.printStackTrace();
      }
  }

  public String getModuleName() {
      return _moduleName;
  }
  public String getFrameworkName() {
      return _frameworkName;
  }
  protected IFile getJavaFile() {
    return _javaFile;
  }
  protected IEditorInput getJavaEditorInput() {
    return _javaEditorInput;
  }
  public void revealInJavaEditor(String iMethodName) {
    if (_javaEditorInput == null)
      return;

    // Delegate open of editor to eclipse API
    IEditorPart editor = null;
    try {
      editor = EditorUtility.openInEditor(_javaFile);
    }
    catch(Exception e) {}

    if (editor == null)
      return;

    // Try to force selection of method by using introspection
    IWorkingCopyManager mgr = JavaPlugin.getDefault().getWorkingCopyManager();
    ICompilationUnit compilUnit = mgr.getWorkingCopy(editor.getEditorInput());
    try {
      if (compilUnit instanceof CompilationUnit)
      {
          CompilationUnit unit = (CompilationUnit) compilUnit;
          IJavaElement[] types = unit.getChildren();
          for (int i=0; i<types.length; i++) {
              if (types[i] instanceof SourceType) {
                  SourceType currentClass = (SourceType)types[i];
                  IMethod[] methods = currentClass.getMethods();
                  for (int j=0; j<methods.length; j++) {
                      if (methods[j] instanceof ISourceReference) {
                          IMethod m = methods[j];
                          if (methods[j].getElementName().equals(iMethodName)) {
                              // Get capacity to access method to force selection
                              Class c = editor.getClass();
                              Method method = c.getMethod("setSelection", new  Class[]{classForName("org.eclipse.jdt.core.ISourceReference")} );
                              method.invoke(editor, new Object[] {m});
                          }
                      }
                  }
              }
          }
      }
    }catch(Exception e) {
    e.printStackTrace(System.out);
    }
  }

  public void createField(String iFieldType, String iFieldName)
  {
    createField(iFieldType, iFieldName, null);
  }


  /**
   * Create a field with a default "public" access modifier
   */
  public void createField(String iFieldType, String iFieldName, String iInitialValue)
  {
      if (_javaEditorInput == null)
      return;

    // Retrieve working copy from the manager
    try {
      IWorkingCopyManager mgr = JavaPlugin.getDefault().getWorkingCopyManager();
      ICompilationUnit compilUnit = mgr.getWorkingCopy(_javaEditorInput);

      // Retrieve an AST tree to edit the java code
      String sourceCode = compilUnit.getSource();
      IDOMCompilationUnit compUnit = null;

      // Now let's work on the AST tree
      DOMFactory domFactory = new DOMFactory();
      compUnit =
          domFactory.createCompilationUnit(
              sourceCode,
              compilUnit.getElementName());

      if (compUnit != null) {
        // Find the first type of the compilation unit
        Enumeration compUnitChildren = compUnit.getChildren();
        IDOMNode    compUnitClass    = null;
        if (compUnitChildren != null)
        {
          while (compUnitChildren.hasMoreElements()) {
            IDOMNode curChild = (IDOMNode) compUnitChildren.nextElement();
            if (curChild.getNodeType() == IDOMNode.TYPE) {
              if (compUnitClass == null) {
                compUnitClass = curChild;
                break;
            }
          }
          }
        }

        if (compUnitClass != null) {
          Enumeration methodNames = compUnitClass.getChildren();

          // Check if the field already exists
          IDOMNode firstMethod = null;

          if (methodNames != null)
          {
            while (methodNames.hasMoreElements()) {
              IDOMNode curChild = (IDOMNode) methodNames.nextElement();
              if (curChild.getNodeType() == IDOMNode.FIELD) {
                IDOMField curField = (IDOMField) curChild;
                String curFieldName = curField.getName();

                // If field is already present, don't re-create it
                if (curFieldName.equals(iFieldName)) {
                  return;
                }
                }
              }
            }


          methodNames = compUnitClass.getChildren();
          if (methodNames != null)
          {
            // Find the first method so the field is inserted before it
            while (methodNames.hasMoreElements()) {
              IDOMNode curChild = (IDOMNode) methodNames.nextElement();
              if (curChild.getNodeType() == IDOMNode.METHOD) {
                firstMethod = curChild;
                break;
              }
            }
          }

          // Create the field
          IDOMField field = new DOMFactory().createField();
          field.setName(iFieldName);
          field.setType(iFieldType);
          field.setFlags(Flags.AccPublic);
          if (iInitialValue != null)
            field.setInitializer(iInitialValue);
          field.setComment("\r\n// Java Field generated: do not remove\r\n\t");

          if (firstMethod == null) {
            compUnitClass.addChild(field);
          } else {
            firstMethod.insertSibling(field);
          }

          // Replace the document content with the updated source
          String    strElements = compUnit.getContents();
          IDocument doc         = JavaUI.getDocumentProvider().getDocument(_javaEditorInput);
          doc.replace(0, sourceCode.length(), strElements);
        }
      }
    }
    catch(Exception e) {
      e.printStackTrace(System.out);
    }
  }

  /**
   * Allows to force the import of some package
   */
  public void addImport(String iImport)
  {
      if (_javaEditorInput == null)
      return;

    IWorkingCopyManager mgr = null;

      try {
      mgr = JavaPlugin.getDefault().getWorkingCopyManager();
          ICompilationUnit javaWorkingCopy = mgr.getWorkingCopy(_javaEditorInput);
      javaWorkingCopy.createImport(iImport, null, null);
      }
      catch (Exception e) {
          e.printStackTrace(System.out);
      }
      }

  /**
  *  Save the java file in memory to physical file.
  */
  public void saveJava() {
      saveJava(null);
  }

  /**
  *  Save the java file in memory to physical file.
  */
  public void saveJava(IProgressMonitor progressMonitor) {
      if (_javaEditorInput != null) {
      // Let the manager live
          JavaPlugin.getDefault().getWorkingCopyManager();

      // Retrieve current document
          IDocumentProvider provider = JavaUI.getDocumentProvider();
          IDocument javaDocument = provider.getDocument(_javaEditorInput);
          String javaDocumentContent = javaDocument.get();

          // Saves only if the content has changed and then updates the content
                // recorded
      if (javaDocumentContent.equals(_originalContent) == false) {
          try {
          provider.saveDocument(progressMonitor, _javaEditorInput, javaDocument, true);
          _originalContent = javaDocumentContent;
          }
          catch(Exception e) {
                      e.printStackTrace(System.out);
                  }
          provider.changed(_javaEditorInput);
              }
      }
  }

  /**
  *  Create a method.
  */
  public void createMethod(String iReturnType,String iMethodName, String[] iParameterTypes, String[] iParameterNames, String[] iExceptions) {
      createMethodInternal(iReturnType, iMethodName, iParameterTypes, iParameterNames, iExceptions);
  }

  /**
  *  Create a method.
  */
  protected void createMethodInternal(String iReturnType,String iMethodName, String[] iParameterTypes, String[] iParameterNames, String[] iExceptions)
  {
    if (_javaEditorInput == null)
      return;

    try {
      // Retreive working copy from the manager
      IWorkingCopyManager mgr = JavaPlugin.getDefault().getWorkingCopyManager();
      ICompilationUnit compilUnit = mgr.getWorkingCopy(_javaEditorInput);

      // Retrieve an AST tree to edit the java code
      String sourceCode = compilUnit.getSource();
      IDOMCompilationUnit compUnit = null;

      // Now let's work on the AST tree
      DOMFactory domFactory = new DOMFactory();
      compUnit =
          domFactory.createCompilationUnit(
              sourceCode,
              compilUnit.getElementName());

      IDOMNode compUnitClass = null;
      if (compUnit != null)
      {
        // Find the first type of the compilation unit
        Enumeration compUnitChildren = compUnit.getChildren();

        if (compUnitChildren != null)
        {
          while (compUnitChildren.hasMoreElements()) {
            IDOMNode curChild = (IDOMNode) compUnitChildren.nextElement();

            if (curChild.getNodeType() == IDOMNode.TYPE) {
              if (compUnitClass == null) {
                compUnitClass = curChild;
                break;
              }
            }
          }
        }
      }

      // Type deduced, let's check the methods already defined
      if (compUnitClass != null) {
        // Check whether the method is already defined
            Enumeration methodNames = compUnitClass.getChildren();
        if (methodNames != null)
        {
          while (methodNames.hasMoreElements())
          {
            IDOMNode node = (IDOMNode) methodNames.nextElement();

            if (node.getNodeType() == IDOMNode.METHOD)
            {
              IDOMMethod curChild = (IDOMMethod) node;
              String curName = curChild.getName();
              if (curName == null)
              {
                continue;
              }
              if (curName.equals(iMethodName))
              {
                // Method parameter
                String[] curParam = curChild.getParameterTypes();
                if (curParam == null)
                {
                  if (iParameterTypes == null)
                  {
                    return;
                  }
                  if (iParameterTypes.length == 0)
                  {
                    return;
                  }
                  // Method doesn't match
                  continue;
                }
                if (curParam.length == 0)
                {
                  if (iParameterTypes == null)
                  {
                    return;
                  }
                  if (iParameterTypes.length == 0)
                  {
                    return;
                  }
                  // Method doesn't match
                  continue;
                }

                if (iParameterTypes == null)
                {
                  // Method doesn't match
                  continue;
                }

                if (iParameterTypes.length == 0)
                {
                  // Method doesn't match
                  continue;
                }

                if (iParameterTypes.length != curParam.length)
                {
                  // Method doesn't match
                  continue;
                }

                boolean  bSame = true;
                for (int i=0; i<curParam.length; i++)
                {
                  if (curParam[i].equals(iParameterTypes[i]) == false)
                  {
                    bSame = false;
                    break;
                  }
                }

                if (bSame == true)
                {
                  // Method already exists, no need to recreate
                  return;
                }
              }
            }
          }
        }

        IDOMMethod newMthd  = new DOMFactory().createMethod();
        newMthd.setName(iMethodName);
        newMthd.setReturnType(iReturnType);
        newMthd.setParameters(iParameterTypes, iParameterNames);
        newMthd.setExceptions(iExceptions);
        newMthd.setComment("//\r\n// Java Method generated: fill body\r\n\t");
        newMthd.setBody ("{\r\n\t}\r\n");
        compUnitClass.addChild(newMthd);

        // Replace the document content with the updated source
        String strElements = compUnit.getContents();
        IDocument doc = JavaUI.getDocumentProvider().getDocument(_javaEditorInput);
        doc.replace(0, sourceCode.length(), strElements);
      }
    }
    catch(Exception e) {
      e.printStackTrace(System.out);
    }
  }

  /**
  *  Set the implementation for a java method.
  *  This method overwrite an existing method
  *  @param iHandler the java handler for method to set
  */
  public void setMethod(JavaMethodHandler iHandler)
  {
      setMethodBody(iHandler.getReturnType(), iHandler.getName(),
                    iHandler.getParameterTypes(), iHandler.getParameterNames(),
                    iHandler.getExceptions(), iHandler.getBody());
  }

  /**
  *  Set the body of a method
  *  @param iReturnType The method return type
  *  @param iMethodName The name of the method
  *  @param iParameterTypes the parameter type as string array
  *  @param iParameterNames the parameter name as string array
  *  @param iExceptions the thrown exceptions
  *  @param iBody the method body
  */
  public void setMethodBody(String iReturnType,String iMethodName, String[] iParameterTypes, String[] iParameterNames, String[] iExceptions, String iBody) {
      if (_javaEditorInput == null) {
          return;
      }
      try {
          // Retrieve working copy from the manager
          IWorkingCopyManager mgr = JavaPlugin.getDefault().getWorkingCopyManager();
          ICompilationUnit compilUnit = mgr.getWorkingCopy(_javaEditorInput);
          // Retrieve an AST tree to edit the java code
          String sourceCode = compilUnit.getSource();
          IDOMCompilationUnit compUnit = null;
          // Now let's work on the AST tree
          DOMFactory domFactory = new DOMFactory();
          compUnit = domFactory.createCompilationUnit(sourceCode, compilUnit.getElementName());
          IDOMNode compUnitClass = null;
          if (compUnit != null) {
          	// Find the first type of the compilation unit
              Enumeration compUnitChildren = compUnit.getChildren();
              if (compUnitChildren != null)
              {
              	while (compUnitChildren.hasMoreElements()) 
              	{
	                IDOMNode curChild = (IDOMNode) compUnitChildren.nextElement();
	                if (curChild.getNodeType() == IDOMNode.TYPE) {
	                	if (compUnitClass == null) {
	                		compUnitClass = curChild;
	                		break;
	                	}
	                }
              	}
              }
          }
          // Type deduced, let's check the methods already defined
          if (compUnitClass != null) {
          	// Look for an existing method with the same signature
          	IDOMMethod newMthd = null;
          	boolean methExists = false;
            Enumeration methodNames = compUnitClass.getChildren();
            if (methodNames != null)
            {
	            while (methodNames.hasMoreElements())
	            {
	            	IDOMNode node = (IDOMNode) methodNames.nextElement();
	
	            	if (node.getNodeType() == IDOMNode.METHOD)
	            	{
	            		IDOMMethod curChild = (IDOMMethod) node;
	            		String curName = curChild.getName();
	                    if (curName == null)
	                    {
	                    	continue;
	                    }
	                    if (curName.equals(iMethodName))
	                    {
	                    	// Method parameter
	                    	String[] curParam = curChild.getParameterTypes();
	
		                    if (curParam == null)
		                    {
		                    	if (iParameterTypes == null) 
		                    	{
		                    		// Method already exists, no need to recreate
		                    		methExists = true;
		                    		newMthd = curChild;
		                    		continue;
		                    	}
		                    	if (iParameterTypes.length == 0)
		                    	{
		                       		// Method already exists, no need to recreate
		                        	methExists = true;
		                        	newMthd = curChild;
		                        	continue;
		                    	}
		                    	// Method doesn't match
		                        continue;
		                    }
		                    if (curParam.length == 0)
		                    {
		                    	if (iParameterTypes == null)
		                    	{
			                    	// Method already exists, no need to recreate
			                        methExists = true;
			                        newMthd = curChild;
		                            continue;
		                    	}
		                    	if (iParameterTypes.length == 0)
			                    {
			                    	// Method already exists, no need to recreate
			                        methExists = true;
			                        newMthd = curChild;
		                            continue;
		                    	}
			                    // Method doesn't match
		                    	continue;
		                    }
		                    
		                    if (iParameterTypes == null)
		                    {
		                        // Method doesn't match
		                        continue;
		                    }
		                    if (iParameterTypes.length != curParam.length)
		                    {
		                    	// Method doesn't match
		                        continue;
		                    }
		
		                    boolean  bSame = true;
		                    for (int i=0; i<curParam.length; i++)
		                    {
		                        if (curParam[i].equals(iParameterTypes[i]) == false)
		                        {
		                        	bSame = false;
		                            break;
		                        }
		                    }
		
		                    if (bSame == true)
		                    {
			                    // Method already exists, no need to recreate
			                    methExists = true;
			                    newMthd = curChild;
		                    }
	                    }
	            	}
	            }
            }

            if (methExists == false)
            {
	            newMthd  = new DOMFactory().createMethod();
	            compUnitClass.addChild(newMthd);
		        newMthd.setComment("//\r\n// Java Method generated: fill body\r\n\t");
	        }
            // The body is wrapped in DO NOT EDIT markers
            String blockDoNotEdit = "\t\t//## DO NOT EDIT\r\n";
            String blockDoNotEditEnd = "\n\t\t//## END DO NOT EDIT\r\n";
            String body = "{\r\n"+blockDoNotEdit+iBody+blockDoNotEditEnd+"\t}\r\n";
            newMthd.setBody(body);
            newMthd.setName(iMethodName);
        	newMthd.setReturnType(iReturnType);
        	newMthd.setParameters(iParameterTypes, iParameterNames);
        	newMthd.setExceptions(iExceptions);
			String strElements = compUnit.getContents();
	        IDocument doc = JavaUI.getDocumentProvider().getDocument(_javaEditorInput);
	        doc.replace(0, sourceCode.length(), strElements);

          }
          
      }
      catch(Exception e) {
          e.printStackTrace(System.out);
      }
  }


  /**
   * Create a method, given a full method signature
   * i.e.
   * public int doSomething(int param1)
   * {
   * }
   * @return false if the method could not be created.
   */
  public boolean createMethod(String iMethodSignature)
  {
      try {
          IWorkingCopyManager mgr = JavaPlugin.getDefault().getWorkingCopyManager();
          ICompilationUnit compilUnit = mgr.getWorkingCopy(_javaEditorInput);
          String sourceCode = compilUnit.getSource();
          IDOMCompilationUnit compUnit = null;

          // Now let's work on the AST tree
          DOMFactory domFactory = new DOMFactory();
          compUnit =
              domFactory.createCompilationUnit(sourceCode, compilUnit.getElementName());

          if (compUnit == null) {
              return false;
          }
          // Searching for the class structure
          Enumeration compUnitChildren = compUnit.getChildren();
          IDOMNode    compUnitClass    = null;
          if (compUnitChildren != null)
          {
              while (compUnitChildren.hasMoreElements()) {
                  IDOMNode curChild = (IDOMNode) compUnitChildren.nextElement();
                  if (curChild.getNodeType() == IDOMNode.TYPE) {
                      compUnitClass = curChild;
                      break;
                  }
              }
          }
          if (compUnitClass == null) {
              return false;
          }
          IDOMMethod m = new DOMFactory().createMethod(iMethodSignature);
          if (m != null)
          {
              compUnitClass.addChild(m);

              // Create the new method in the java file
              String strElements = compUnit.getContents();
              IDocument doc = JavaUI.getDocumentProvider().getDocument(_javaEditorInput);
              doc.replace(0, sourceCode.length(), strElements);
          }
          else
          {
              System.out.println("method not created");
              return false;
          }
      }
      catch(Exception e)
      {
          e.printStackTrace();
          return false;
      }

      return true;
  }

  /**
   * Get java file's path.
   */
  public IPath getJavaPath() {
      return _javaFile.getFullPath();
  }

  /**
   * Check a method exists
   */
  public boolean methodExists(String iMethodName, String[] iParameterTypes)
  {
      try {
          IWorkingCopyManager mgr = JavaPlugin.getDefault().getWorkingCopyManager();
          ICompilationUnit compilUnit = mgr.getWorkingCopy(_javaEditorInput);

          String sourceCode = compilUnit.getSource();
          IDOMCompilationUnit compUnit = new DOMFactory().createCompilationUnit(sourceCode, compilUnit.getElementName());


          IDOMNode compUnitClass = null;
          Enumeration compUnitChildren = compUnit.getChildren();
          if (compUnitChildren != null)
          {
              while (compUnitChildren.hasMoreElements()) {
                      IDOMNode curChild = (IDOMNode) compUnitChildren.nextElement();
                  if (curChild.getNodeType() == IDOMNode.TYPE) {
                      compUnitClass = curChild;
                      break;
        }
            }
        }
          return methodExists(compUnitClass, iMethodName, iParameterTypes);
      }
        catch(Exception e) {
        e.printStackTrace();
        }
        return false;

      }

  private boolean methodExists(IDOMNode iCompUnitClass, String iMethodName, String[] iParameterTypes)
  {
      Enumeration compUnitMethods = iCompUnitClass.getChildren();

      if (compUnitMethods != null)
      {
          while (compUnitMethods.hasMoreElements())
          {
              IDOMNode node = (IDOMNode) compUnitMethods.nextElement();

              if (node.getNodeType() == IDOMNode.METHOD)
              {
                  IDOMMethod curChild = (IDOMMethod) node;

                  String curName = curChild.getName();
                  if (curName == null)
                  {
                      continue;
                  }
                  if (curName.equals(iMethodName))
                  {
                      // Method parameter
                      String[] curParam = curChild.getParameterTypes();

                      if (curParam == null)
                      {
                          if (iParameterTypes == null)
                          {
                          // Method already exists, no need to recreate
                          return true;
                      }
                          if (iParameterTypes.length == 0)
                          {
                              // Method already exists, no need to recreate
                              return true;
                          }
                          // Method doesn't match
                          continue;
                      }
                      if (curParam.length == 0)
                      {
                          if (iParameterTypes == null)
                          {
                              // Method already exists, no need to recreate
                              return true;
                          }
                          if (iParameterTypes.length == 0)
                          {
                              // Method already exists, no need to recreate
                              return true;
        }
                          // Method doesn't match
                          continue;
                      }

                      if (iParameterTypes == null)
        {
                          // Method doesn't match
                          continue;
        }
                      if (iParameterTypes.length != curParam.length)
        {
            // Method doesn't match
            continue;
        }

                      boolean  bSame = true;
                      for (int i=0; i<curParam.length; i++)
        {
                          if (curParam[i].equals(iParameterTypes[i]) == false)
                          {
                              bSame = false;
                              break;
                  }
              }

                      if (bSame == true)
                      {
                          // Method already exists, no need to recreate
                          return true;

          }
      }
          }
      }
      }

      return false;
  }

  // Internal methods.
  // Loads a class by name for the reflexive call
  static Class classForName (String name) {
      try {
          return Class.forName(name);
      } catch(ClassNotFoundException e) {
          throw new NoClassDefFoundError (e.getMessage());
      }
  }


  //
  // Internal data
  //
  private IFile _javaFile = null;                 // Java file associated
  private IEditorInput _javaEditorInput = null;   // Java editor input associated
  private String _originalContent = null;         // Original content (before edition) of java file

  /* Module (.mj) and framework containing the java file.
   */
  private String                _moduleName             ;
  private String                _frameworkName          ;
  private Vector                _methodList             = new Vector(); // Method list for the java file

}
