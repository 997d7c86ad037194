package com.lanvebex.CATVBTUMLPlugin;

import com.lanvebex.catjsystem.CATXMLNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/**
 * The model of one framework of a project, kept in <fw>/PublicInterfaces/<fw>.emx:
 * <pre>
 * &lt;Model name="fw"&gt;
 *   &lt;Package name="com.a"&gt;
 *     &lt;Class name="Order"&gt;
 *       &lt;Attribute name="id" type="String"/&gt;
 *     &lt;/Class&gt;
 *   &lt;/Package&gt;
 * &lt;/Model&gt;
 * </pre>
 * The toolkit exchanges the same Package, Class and Attribute elements through the project's
 * ToolsData/Eclipse folder (&lt;fw&gt;.xml, NewModeler.xml), under a root element whose tag does
 * not matter (ROOT when written here). A class keeps whatever else its element holds.
 */
public class CATVBTUMLNewModel {

	private IProject _project;
	private String _fw;

	public CATVBTUMLNewModel(String projectName, String frameworkName) {
		// getProject gives a handle even when no project of that name exists; the paths below then
		// point into a missing folder.
		_project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		_fw = frameworkName;
	}

	/**
	 * Writes an empty model for the framework, replacing any earlier one.
	 */
	public void CreateBlankModel() throws IOException, CoreException {
		CATXMLNode model = new CATXMLNode("Model");
		model.setAttr("name", _fw);
		save(model);
	}

	/**
	 * Adds to the model the packages it lacks (without their classes). A missing model is
	 * started blank.
	 */
	public void CreateStructure(CATXMLNode data) throws IOException, CoreException {
		// Any existing model is read first, so packages and classes already there are kept.
		CATXMLNode model = load(_fw, true);
		for (Enumeration e = elements(data, "Package"); e.hasMoreElements();) {
			// Only the package name is taken from data. A package without a name attribute is
			// created with the name "".
			getPackage(model, ((CATXMLNode) e.nextElement()).getAttr("name", ""));
		}
		save(model);
	}

	/**
	 * Adds the classes of each package to the model, creating the package when needed; a class
	 * already there under the same name is replaced. A missing model is started blank.
	 */
	public void CreateClass(CATXMLNode data) throws IOException, CoreException {
		CATXMLNode model = load(_fw, true);
		for (Enumeration e = elements(data, "Package"); e.hasMoreElements();) {
			CATXMLNode pack = (CATXMLNode) e.nextElement();
			CATXMLNode target = getPackage(model, pack.getAttr("name", ""));
			for (Enumeration c = elements(pack, "Class"); c.hasMoreElements();) {
				CATXMLNode cls = (CATXMLNode) c.nextElement();
				// Classes are matched by their name attribute only; a class without one matches
				// another nameless class.
				CATXMLNode old = find(target, "Class", cls.getAttr("name", ""));
				// The class is removed and then appended, so a replaced class moves to the end of
				// its package.
				if (old != null) target.removeNode(old);
				// The element of data itself is added, with everything it holds, not a copy of it.
				target.addNode(cls);
			}
		}
		save(model);
	}

	/**
	 * Checks the model of the framework: package names must be dotted Java names, class and
	 * attribute names Java identifiers, each unique within its parent, and every attribute needs a
	 * type.
	 * @return the number of faults found (0 for a valid model), or -1 when the model is missing or
	 * is not well-formed XML.
	 */
	public int CheckXMLModel(String frameworkName) {
		CATXMLNode model;
		try {
			// Without blankIfMissing a missing file fails to open with an IOException, which gives
			// -1 here.
			model = load(frameworkName, false);
		} catch (IOException e) {
			return -1;
		}
		// Duplicate package names count as faults here, even though CreateStructure and
		// CreateClass never make them.
		int faults = checkNames(model, "Package", true);
		for (Enumeration p = elements(model, "Package"); p.hasMoreElements();) {
			CATXMLNode pack = (CATXMLNode) p.nextElement();
			faults += checkNames(pack, "Class", false);
			for (Enumeration c = elements(pack, "Class"); c.hasMoreElements();) {
				CATXMLNode cls = (CATXMLNode) c.nextElement();
				faults += checkNames(cls, "Attribute", false);
				for (Enumeration a = elements(cls, "Attribute"); a.hasMoreElements();) {
					// A missing type attribute reads as "" and so counts the same as an empty one.
					if (((CATXMLNode) a.nextElement()).getAttr("type", "").length() == 0) faults++;
				}
			}
		}
		return faults;
	}

	/**
	 * Puts the elements of the framework's model under root, level levels deep (0 for all of
	 * them: 1 gives the packages, 2 adds their classes, ...), and writes root to
	 * ToolsData/Eclipse/&lt;fw&gt;.xml for the toolkit.
	 */
	public void BuildXMLModel(CATXMLNode root, int level, String frameworkName) throws IOException, CoreException {
		// Unlike the Create methods, a missing model is not started blank; the IOException reaches
		// the caller.
		CATXMLNode model = load(frameworkName, false);
		for (Enumeration e = model.getChildren(); e.hasMoreElements();) {
			CATXMLNode child = (CATXMLNode) e.nextElement();
			// The model's children are packages, so they are pruned one level less. Example: level
			// 2 keeps packages and classes and drops attributes.
			if (level > 0) prune(child, level - 1);
			// The children are moved out of the freshly loaded model, which is then dropped, so
			// the saved file is untouched.
			root.addNode(child);
		}
		File out = new File(_project.getLocation().toFile(), "ToolsData" + File.separator + "Eclipse" + File.separator + frameworkName + ".xml");
		write(out, root);
		// The file is written through java.io, so the workspace only sees it after this refresh.
		_project.getFolder("ToolsData").refreshLocal(IResource.DEPTH_INFINITE, null);
	}

	private File modelFile(String fw) {
		return new File(_project.getLocation().toFile(), fw + File.separator + "PublicInterfaces" + File.separator + fw + ".emx");
	}

	private CATXMLNode load(String fw, boolean blankIfMissing) throws IOException {
		File file = modelFile(fw);
		// A missing file with blankIfMissing false falls through, and FileInputStream then throws
		// FileNotFoundException.
		if (!file.exists() && blankIfMissing) {
			CATXMLNode model = new CATXMLNode("Model");
			model.setAttr("name", fw);
			return model;
		}
		InputStreamReader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
		CATXMLNode model;
		try {
			model = CATXMLNode.createNode(reader);
		} finally {
			reader.close();
		}
		// createNode reports a parse or read failure as null; turning it into an IOException gives
		// every caller a single failure path.
		if (model == null) throw new IOException(file.getPath() + " is not well-formed XML");
		return model;
	}

	private void save(CATXMLNode model) throws IOException, CoreException {
		write(modelFile(_fw), model);
		// A refresh is needed for the same reason as in BuildXMLModel: the write bypasses the
		// workspace.
		_project.getFolder(_fw).refreshLocal(IResource.DEPTH_INFINITE, null);
	}

	private static void write(File file, CATXMLNode node) throws IOException {
		// Creates PublicInterfaces or ToolsData/Eclipse on the first write.
		file.getParentFile().mkdirs();
		Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		try {
			// toString ends without a line break, so one is added to end the file.
			writer.write(node.toString(true, "") + "\n");
		} finally {
			writer.close();
		}
	}

	/**
	 * Returns the first package of that name, or appends a new empty one at the end of the model.
	 */
	private static CATXMLNode getPackage(CATXMLNode model, String name) {
		CATXMLNode pack = find(model, "Package", name);
		if (pack == null) {
			pack = new CATXMLNode("Package");
			pack.setAttr("name", name);
			model.addNode(pack);
		}
		return pack;
	}

	private static CATXMLNode find(CATXMLNode parent, String tag, String name) {
		for (Enumeration e = elements(parent, tag); e.hasMoreElements();) {
			CATXMLNode node = (CATXMLNode) e.nextElement();
			// A missing name attribute reads as "", so a nameless element is found by the name "".
			if (node.getAttr("name", "").equals(name)) return node;
		}
		return null;
	}

	/**
	 * Returns a snapshot, so callers may add or remove children of parent while enumerating.
	 */
	private static Enumeration elements(CATXMLNode parent, String tag) {
		Vector found = new Vector();
		for (Enumeration e = parent.getChildren(); e.hasMoreElements();) {
			CATXMLNode node = (CATXMLNode) e.nextElement();
			if (node.getTag().equals(tag)) found.addElement(node);
		}
		return found.elements();
	}

	/**
	 * Counts the children of the given tag whose name is not a Java name, or repeats an earlier
	 * one.
	 */
	private static int checkNames(CATXMLNode parent, String tag, boolean dotted) {
		int faults = 0;
		Hashtable seen = new Hashtable();
		for (Enumeration e = elements(parent, tag); e.hasMoreElements();) {
			String name = ((CATXMLNode) e.nextElement()).getAttr("name", "");
			// Because of short-circuiting, invalid names are never recorded. Example: "a", "a",
			// "1x" give 2 faults.
			if (!isJavaName(name, dotted) || seen.put(name, name) != null) faults++;
		}
		return faults;
	}

	private static boolean isJavaName(String name, boolean dotted) {
		// The -1 limit keeps empty parts, so "com." and "a..b" fail. "com.a" splits into "com" and
		// "a".
		String[] parts = dotted ? name.split("\\.", -1) : new String[] { name };
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].length() == 0 || !Character.isJavaIdentifierStart(parts[i].charAt(0))) return false;
			for (int j = 1; j < parts[i].length(); j++) {
				if (!Character.isJavaIdentifierPart(parts[i].charAt(j))) return false;
			}
		}
		return true;
	}

	/**
	 * levels 0 removes every child of node. Removing while enumerating works because getChildren
	 * enumerates a copy.
	 */
	private static void prune(CATXMLNode node, int levels) {
		for (Enumeration e = node.getChildren(); e.hasMoreElements();) {
			CATXMLNode child = (CATXMLNode) e.nextElement();
			if (levels == 0) node.removeNode(child);
			else prune(child, levels - 1);
		}
	}
}
