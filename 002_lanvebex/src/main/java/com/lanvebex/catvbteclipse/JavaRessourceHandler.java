package com.lanvebex.catvbteclipse;

import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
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
import org.eclipse.jdt.internal.ui.javaeditor.EditorUtility;
import org.eclipse.jdt.ui.IWorkingCopyManager;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;

public class JavaRessourceHandler {

    public void loadJava(IFile javaFile, boolean iscreateFileIfNotExists) {

        this._javaFile = javaFile;
        try {
            if (javaFile == null)
                return;
            IWorkingCopyManager manager = JavaUI.getWorkingCopyManager();

            this._javaEditorInput = new FileEditorInput(javaFile);
            if (!_javaEditorInput.exists() && iscreateFileIfNotExists) {
                createJavaFile(javaFile);
            }

            manager.connect(_javaEditorInput);

            IDocumentProvider docProvider = JavaUI.getDocumentProvider();
            IDocument document = docProvider.getDocument(_javaEditorInput);
            docProvider.getAnnotationModel(_javaEditorInput).connect(document);
        }
        catch (Exception e) {
        }
        this._originalContent = JavaUI.getDocumentProvider().getDocument(_javaEditorInput).get();

        //sets the moduleName and frameworkName

        final String[] pathSegments = javaFile.getFullPath().segments();

        for (int i = 0; i < pathSegments.length; i++) {
            if (pathSegments[i].endsWith(".mj")) {
                this._moduleName = pathSegments[i];
                if (pathSegments[i - 1].equals("ProtectedInterfaces") ||
                    pathSegments[i - 1].equals("PrivateInterfaces") ||
                    pathSegments[i - 1].equals("PublicInterfaces"))
                    this._frameworkName = pathSegments[i - 2];
                else
                    this._frameworkName = pathSegments[i - 1];

                break;
            }
        }

    }

    public void loadJava(IFile javaFile)
    {
        loadJava(javaFile, false);
    }

    private void createJavaFile(IFile iFile)

    {
        String temp = "";
        String fileName = iFile.getName();
        //removing the ".java" suffix if there
        if (fileName.endsWith(".java"))
            fileName = fileName.substring(0, fileName.indexOf(".java"));

        try {
            String packageName = "";
            IPath filePath = iFile.getLocation();
            int nbFilepathelements = filePath.segmentCount();

            //Looking for .mj directory
            for (int i = 0; i < nbFilepathelements; i++) {
                if (filePath.segment(i).toString().endsWith(".mj")) {
                    IPath relativeFilePath = filePath.removeFirstSegments(i + 2);
                    relativeFilePath = relativeFilePath.removeLastSegments(1);
                    //locating the package name
                    temp = relativeFilePath.toString();
                    temp = temp.replace('/', '.');
                    packageName = temp.substring(temp.indexOf(":") + 1, temp.length());
                    break;
                }
            }
            StringBuffer newFile = new StringBuffer();
            newFile.append("package " + packageName + ";\n");
            newFile.append("class " + fileName + "\n{\n}\n");

            iFile.create(new ByteArrayInputStream(newFile.toString().getBytes()),
                false, null);
        }
        catch (Exception e) {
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

    public void revealInJavaEditor(String methodName) {

        if (_javaEditorInput == null)
            return;

        IEditorPart editor = null;
        try
		{
          editor = EditorUtility.openInEditor(_javaFile);
		}
		catch (Exception e)
		{
		}
        if (editor == null)
            return;
        IWorkingCopyManager manager = JavaUI.getWorkingCopyManager();
        ICompilationUnit unit = manager.getWorkingCopy(editor.getEditorInput());

        CompilationUnit cunit;
        try {
            if (unit instanceof CompilationUnit) {
                cunit = (CompilationUnit)unit;
                IJavaElement[] children = cunit.getChildren();
                for (int i = 0; i < children.length; i++) {
                    if (children[i] instanceof SourceType) {
                        SourceType type = (SourceType)children[i];
                        IMethod[] methods = type.getMethods();

                        for (int j = 0; j < methods.length; j++) {
                            if (methods[j] instanceof ISourceReference) {
                                IMethod method = (IMethod)methods[j];

                                if (methods[j].getElementName().equals(methodName)) {
                                    //Usig reflexion set caret at method

                                	Class[] arguments = new Class[1];
                                    arguments[0] = sourceReferenceClass == null ? (sourceReferenceClass = classForName("org.eclipse.jdt.core.ISourceReference")) : sourceReferenceClass;
                                    java.lang.reflect.Method m1 = editor.getClass().getMethod("setSelection", arguments);
                                    Object[] param1 = new Object[1];
                                    param1[0] = method;
                                    m1.invoke(editor, param1);
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception exception) {
            exception.printStackTrace(System.out);
        }
    }
    /**
     * Creates a new public field in the Java type, unless a field with the same name exists.
     *
     * @param fieldType : the value for loading the field type
     * @param fieldName : the value for loading the field name
     *
     */
    public void createField(String fieldType, String fieldName) {
        createField(fieldType, fieldName, null);
    }

    public void createField(String fieldType, String fieldName, String initialExpr) {
        if (_javaEditorInput == null)
            return;
        try {
            IWorkingCopyManager manager = JavaUI.getWorkingCopyManager();
            ICompilationUnit unit = (ICompilationUnit)manager.getWorkingCopy(_javaEditorInput);

            String sourceCode = unit.getSource();
            IDOMCompilationUnit _javaJDOMCompilationUnit = (new DOMFactory()).createCompilationUnit(sourceCode,unit.getElementName());

            if (_javaJDOMCompilationUnit != null)
            {
                //Retrieving the Java Type
                IDOMNode typenode = null;

                Enumeration javaObjects = _javaJDOMCompilationUnit.getChildren();
                if (javaObjects != null)
                {
                    IDOMNode node;
                    while (javaObjects.hasMoreElements())
                    {
                        node = (IDOMNode) javaObjects.nextElement();
                        if (node.getNodeType() == IDOMNode.TYPE)
                        {
                            typenode = node;
                            break;
                        }
                    }
                }

                if (typenode != null)
                {
                    //Check if the field with the same name exists
                    javaObjects = typenode.getChildren();
                    if(javaObjects != null)
                    {
                        while(javaObjects.hasMoreElements())
                        {
                            IDOMNode node = (IDOMNode) javaObjects.nextElement();
                            if(node.getNodeType() == IDOMNode.FIELD)
                            {
                                IDOMField field = (IDOMField)node;

                                //If  field with the same name exists return
                                if (field.getName().equals(fieldName))
                                    return ;
                            }
                        }
                    }

                    IDOMNode prev = null;
                    javaObjects = typenode.getChildren();
                    if (javaObjects != null)
                    {
                        IDOMNode node;
                        while (javaObjects.hasMoreElements())
                        {
                            node = (IDOMNode) javaObjects.nextElement();
                            if (node.getNodeType() == IDOMNode.METHOD)
                            {
                                prev = node;
                                break;
                            }
                        }
                    }

                    DOMFactory factory = new DOMFactory();
                    IDOMField field = factory.createField();

                    // set the fields name,type and flags
                    field.setName(fieldName);
                    field.setType(fieldType);
                    field.setFlags(java.lang.reflect.Modifier.PUBLIC);
                    if (initialExpr != null)
                        field.setInitializer(initialExpr);
                    field.setComment("\r\n// Java Field generated: do not remove\r\n\t");

                    // add the field before the first method
                    if (prev == null)
                        typenode.addChild(field);
                    else
                        prev.insertSibling(field);

                    //Updating java editor
                    String tmpnewContent;
                    tmpnewContent = _javaJDOMCompilationUnit.getContents();
                    IDocument doc = JavaUI.getDocumentProvider().getDocument(_javaEditorInput);
                    doc.replace(0, sourceCode.length(), tmpnewContent);

                }
            }
        }
        catch (Exception e) {
            e.printStackTrace(System.out);
        }
    }

    public void addImport(String importName)
    {
        String value = importName;
        ICompilationUnit unit;

        if (_javaEditorInput == null)
            return;
        try {
            IWorkingCopyManager manager = JavaUI.getWorkingCopyManager();

            unit = (ICompilationUnit)manager.getWorkingCopy(_javaEditorInput);
            unit.createImport(value, null, null);
        }
        catch (Exception e) {
            e.printStackTrace(System.out);
        }
    }

    /**
     * Saves the _javaEditorInput
     *
     */
    public void saveJava() {
        saveJava(null);
    }

    public void saveJava(IProgressMonitor progressMonitor) {
        if (_javaEditorInput != null) {
            IWorkingCopyManager manager = JavaUI.getWorkingCopyManager();
            IDocumentProvider docProvider = JavaUI.getDocumentProvider();
            IDocument document = docProvider.getDocument(_javaEditorInput);
            final String newDocument = document.get();

            if (!newDocument.equals(_originalContent)) {
                _originalContent = newDocument;

                try {
                    docProvider.saveDocument(progressMonitor, _javaEditorInput, document, true);
                }
                catch (Exception e) {
                    e.printStackTrace(System.out);
                }
                docProvider.changed(_javaEditorInput);
            }
        }
    }

     /**
     * Creates a new method in the Java type, unless a matching method already exists.
     *
     * @param returnType : the value for loading the method return type
     * @param methodName : the value for loading the method name
     * @param parameterTypes : the value for loading the parameter types
     * @param parameterNames : the value for loading the parameter names
     * @param exceptions : the value for loading the thrown exceptions
     *
     */

    public void createMethod(String returnType,
                           String methodName,
                           String[] parameterTypes,
                           String[] parameterNames,
                           String[] exceptions)
    {
        createMethodInternal(returnType, methodName, parameterTypes, parameterNames, exceptions);
    }

    protected void createMethodInternal(String returnType,
        String methodName,
        String[] parameterTypes,
        String[] parameterNames,
        String[] exceptions) {
        ICompilationUnit unit;

        if (_javaEditorInput == null)
            return;
        try {
            //Loading the ICompilation Unit AND Creating the JDOM for the Compilation Unit
            IWorkingCopyManager manager = JavaUI.getWorkingCopyManager();
            unit = (ICompilationUnit)manager.getWorkingCopy(_javaEditorInput);

            String sourceCode = unit.getSource();
            IDOMCompilationUnit _javaJDOMCompilationUnit = (new DOMFactory()).createCompilationUnit(sourceCode,unit.getElementName());

            if (_javaJDOMCompilationUnit != null) {

                //Retrieving the Java Type
                IDOMNode typenode = null;

                Enumeration javaObjects = _javaJDOMCompilationUnit.getChildren();
                if (javaObjects != null) {
                    IDOMNode node;
                    while (javaObjects.hasMoreElements()) {
                        node = (IDOMNode)javaObjects.nextElement();
                        if (node.getNodeType() == IDOMNode.TYPE) {
                            typenode = node;
                            break;
                        }
                    }
                }

                if (typenode != null) {

                    //Start searching for the method cartesian product of names and signature

                    javaObjects = typenode.getChildren();
                    if (javaObjects != null) {

                        while (javaObjects.hasMoreElements()) {
                            IDOMNode node = (IDOMNode)javaObjects.nextElement();
                            if (node.getNodeType() != IDOMNode.METHOD)
                                continue;

                            //Check if match
                            IDOMMethod method = (IDOMMethod)node;

                            String tmp = method.getName();

                            if ((tmp == null) || (!tmp.equals(methodName)))
                                continue;

                            String types[] = method.getParameterTypes();

                            if (types == null) {
                                //Method found
                                if (parameterTypes == null || parameterTypes.length == 0) {
                                    return;
                                }
                                else
                                    continue;
                            }
                            else if (types.length == 0) {
                                 //Method found
                                if (parameterTypes == null || parameterTypes.length == 0) {
                                    return;
                                }
                                else
                                    continue;
                            }
                            else if (parameterTypes == null || parameterTypes.length == 0) {
                                return;
                            }
                            else if (parameterTypes.length != types.length) {
                                continue;
                            }

                            boolean match = true;
                            for (int i = 0; i < types.length; i++) {
                                if (!types[i].equals(parameterTypes[i])) {
                                    match = false;
                                }
                            }
                            // Method found
                            if (match)
                                return;
                        }
                    }


                    //instantiate a method node
                    DOMFactory factory = new DOMFactory();
                    IDOMMethod method = factory.createMethod();

                    method.setName(methodName);

                    method.setReturnType(returnType);

                    method.setParameters(parameterTypes, parameterNames);

                    method.setExceptions(exceptions);

                    method.setComment("//\r\n// Java Method generated: fill body\r\n\t");

                    method.setBody("{\r\n\t}\r\n");

                    //Appending the new method on the Java type
                    typenode.addChild(method);

                    //setting the new content back in the java editor
                    String tmpnewContent;
                    tmpnewContent = _javaJDOMCompilationUnit.getContents();
                    IDocument doc = JavaUI.getDocumentProvider().getDocument(_javaEditorInput);
                    doc.replace(0, sourceCode.length(), tmpnewContent);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace(System.out);
        }
    }

    public void setMethod(JavaMethodHandler method)
    {
        setMethodBody(method.getReturnType(),
                      method.getName(),
                      method.getParameterTypes(),
                      method.getParameterNames(),
                      method.getExceptions(),
                      method.getBody());

    }

    /**
     * Sets the body of the method with the given signature, creating the method if it does not exist.
     *
     * @param methodBody : the value for loading the method body
     *
     */
    public void setMethodBody(String returnType,
        String methodName,
        String[] parameterTypes,
        String[] parameterNames,
        String[] exceptions,
        String methodBody) {
        ICompilationUnit unit;

        if (_javaEditorInput == null)
            return;
        try {
            //Loading the ICompilation Unit AND Creating the JDOM for the Compilation Unit
            IWorkingCopyManager manager = JavaUI.getWorkingCopyManager();
            unit = (ICompilationUnit)manager.getWorkingCopy(_javaEditorInput);

            String sourceCode = unit.getSource();
            IDOMCompilationUnit _javaJDOMCompilationUnit = (new DOMFactory()).createCompilationUnit(sourceCode,unit.getElementName());
            if (_javaJDOMCompilationUnit != null) {

                //Retrieving the Java Type
                IDOMNode typenode = null;

                Enumeration javaObjects = _javaJDOMCompilationUnit.getChildren();
                if (javaObjects != null) {
                    IDOMNode node;
                    while (javaObjects.hasMoreElements()) {
                        node = (IDOMNode)javaObjects.nextElement();
                        if (node.getNodeType() == IDOMNode.TYPE) {
                            typenode = node;
                            break;
                        }
                    }
                }

                if (typenode != null) {
                    //Start searching for the method cartesian product of names and signature
                    IDOMMethod method = null;
                    boolean found = false;

                    javaObjects = typenode.getChildren();
                    if (javaObjects != null) {

                        while (javaObjects.hasMoreElements()) {
                            IDOMNode node = (IDOMNode)javaObjects.nextElement();
                            if (node.getNodeType() != IDOMNode.METHOD)
                                continue;

                            //Check if match
                            IDOMMethod tmpMethod = (IDOMMethod)node;

                            String tmp = tmpMethod.getName();

                            if ((tmp == null) || (!tmp.equals(methodName)))
                                continue;

                            String types[] = tmpMethod.getParameterTypes();

                            if (types == null) {
                                //Method found
                                if (parameterTypes == null || parameterTypes.length == 0) {
                                    method = tmpMethod;
                                    found = true;
                                }
                                continue;
                            }
                            else if (types.length == 0) {
                                 //Method found
                                if (parameterTypes == null || parameterTypes.length == 0) {
                                    method = tmpMethod;
                                    found = true;
                                }
                                continue;
                            }
                            else if (parameterTypes == null || parameterTypes.length == 0) {
                                continue;
                            }
                            else if (parameterTypes.length != types.length) {
                                continue;
                            }

                            boolean match = true;
                            for (int i = 0; i < types.length; i++) {
                                if (!types[i].equals(parameterTypes[i])) {
                                    match = false;
                                }
                            }
                            // Method found
                            if (match) {
                                found = true;
                                method = tmpMethod;
                            }

                        }
                    }

                    if (!found) {
                        DOMFactory factory = new DOMFactory();
                        method = factory.createMethod();
                        typenode.addChild(method);
                        method.setComment("//\r\n// Java Method generated: fill body\r\n\t");
                    }

                    String toto = "{\r\n" +
                        "\t\t//## DO NOT EDIT\r\n" +
                        methodBody +
                        "\n" +
                        "\t\t//## END DO NOT EDIT\r\n" +
                        "\t}\r\n";
                    method.setBody(toto);

                    method.setName(methodName);

                    method.setReturnType(returnType);

                    method.setParameters(parameterTypes, parameterNames);

                    method.setExceptions(exceptions);

                    //setting the new content back in the java editor
                    String tmpnewContent;
                    tmpnewContent = _javaJDOMCompilationUnit.getContents();
                    IDocument doc = JavaUI.getDocumentProvider().getDocument(_javaEditorInput);
                    doc.replace(0, sourceCode.length(), tmpnewContent);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace(System.out);
        }
    }

    /**
     * Create the  new method which is using factory object create method with <methodSourceCode> parameter
     * and appends it to the Java type
     *
     * @param methodSourceCode for loading the Java method source in Java format
     */
    public boolean createMethod(String methodSourceCode)
    {
        try
        {
            //Loading the ICompilation Unit AND Creating the JDOM for the Compilation Unit
            IWorkingCopyManager manager = JavaUI.getWorkingCopyManager();
            ICompilationUnit unit = (ICompilationUnit)manager.getWorkingCopy(_javaEditorInput);

            String sourceCode1 = unit.getSource();
            IDOMCompilationUnit _javaJDOMCompilationUnit1 = (new DOMFactory()).createCompilationUnit(sourceCode1,unit.getElementName());
            if(_javaJDOMCompilationUnit1 == null)
                return true;

            //Retrieving the Java Type
            IDOMNode typenode = null;
            Enumeration javaObjects = _javaJDOMCompilationUnit1.getChildren();
            if(javaObjects != null)
            {
                IDOMNode node;
                while(javaObjects.hasMoreElements())
                {
                    node = (IDOMNode) javaObjects.nextElement();
                    if(node.getNodeType() == IDOMNode.TYPE)
                    {
                        typenode = node;
                        break;
                    }
                }
            }

            //if there's no  Java type return
            if(typenode == null)
                return true;

            DOMFactory factory = new DOMFactory();
            IDOMMethod method = factory.createMethod(methodSourceCode);
            if (method == null) {
                System.out.println("method not created");
                return false;
            }
            //Appending the new method on the Java type
            typenode.addChild(method);

            //Updating java editor with the method
            String newContent;
            newContent = _javaJDOMCompilationUnit1.getContents();
            IDocument doc = JavaUI.getDocumentProvider().getDocument(_javaEditorInput);
            doc.replace(0,sourceCode1.length(),newContent);
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;

    }

    public IPath getJavaPath() {
       return _javaFile.getFullPath();
    }

    public boolean methodExists(String methodName, String[] types)
    {
        try
        {
            //Loading the ICompilation Unit AND Creating the JDOM for the Compilation Unit
            IWorkingCopyManager manager = JavaUI.getWorkingCopyManager();
            ICompilationUnit unit = (ICompilationUnit)manager.getWorkingCopy(_javaEditorInput);

            String sourceCode = unit.getSource();
            IDOMCompilationUnit _javaJDOMCompilationUnit = (new DOMFactory()).createCompilationUnit(sourceCode,unit.getElementName());

            //Retrieving the Java Type
            IDOMNode typenode = null;
            Enumeration javaObjects = _javaJDOMCompilationUnit.getChildren();
            if(javaObjects != null)
            {
                IDOMNode node;
                while(javaObjects.hasMoreElements())
                {
                    node = (IDOMNode) javaObjects.nextElement();
                    if(node.getNodeType() == IDOMNode.TYPE)
                    {
                        typenode = node;
                        break;
                    }
                }
            }

            return methodExists(typenode, methodName, types);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    private boolean methodExists(IDOMNode typenode, String methodName, String[] types)
    {
            //Start searching for the method cartesian product of names and signature

            Enumeration javaObjects = typenode.getChildren();
            if(javaObjects != null)
            {

                while(javaObjects.hasMoreElements())
                {
                    IDOMNode node = (IDOMNode) javaObjects.nextElement();
                    if(node.getNodeType() != IDOMNode.METHOD)
                        continue;

                    //Check if match
                    IDOMMethod method = (IDOMMethod) node;

                    String tmp = method.getName();

                    if((tmp == null) || (! tmp.equals(methodName)))
                        continue;

                    String meth_types[] = method.getParameterTypes();

                    if(meth_types == null)
                    {
                        //Method found
                        if(types == null || types.length == 0)
                        {
                            return true;
                        }
                        else
                            continue;
                    }
                    else if(meth_types.length == 0)
                    {
                         //Method found
                        if(types == null || types.length == 0)
                        {
                            return true;
                        }
                        else
                            continue;
                    }
                    else if(types == null || types.length == 0)
                    {
                        continue;
                    }
                    else if(types.length != meth_types.length)
                    {
                        continue;
                    }
                    boolean match = true;
                    for(int i = 0; i< meth_types.length; i++)
                    {
                        if(! meth_types[i].equals(types[i]))
                        {
                            match = false;
                        }
                    }

                    // Method found
                    if(match)
                        return true;
                }
            }
        return false;
    }


	private String _moduleName;
	private String _frameworkName;

	private IFile 		 _javaFile 		    = null;
	private IEditorInput _javaEditorInput  	= null;
	private Vector		 _methodList 		= new Vector();
	private String		 _originalContent 	= null;

	static Class sourceReferenceClass;

	static final Class classForName(String className) {
		try
		{
			return Class.forName(className);
		}
		catch(ClassNotFoundException e)
		{
	        throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
